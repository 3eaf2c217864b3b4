/*
 * Builds the mod's creative-mode tab and registers it under deepunderworld:deep_under_world. The
 * tab's icon is the mantle block. Its item list is the mantle block, then ten mithril rune blocks,
 * then ten adamantium rune blocks. The tab only appears once register has run. The icon and the
 * item list are both lambdas, so ModBlocks fields are read when the tab is drawn or filled, not
 * when this class loads.
 */
package com.github.mitetra.deepunderworld.init;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class ModItemGroups {

    /**
     * The order of the output.accept calls below is the order the items appear in the tab.
     */
    public static final CreativeModeTab DEEP_UNDER_WORLD_TAB = FabricCreativeModeTab.builder()
            .icon(() -> new ItemStack(ModBlocks.MANTLE_BLOCK))
            .title(Component.translatable("itemGroup.deepunderworld.deep_under_world"))
            .displayItems((parameters, output) -> {
                // 母岩
                output.accept(ModBlocks.MANTLE_BLOCK);

                // 秘银符文方块（10种）
                output.accept(ModBlocks.MITHRIL_RUNE_JIA_BLOCK);
                // Any new rune block must also be accepted here, or it will not appear in this
                // tab.
                output.accept(ModBlocks.MITHRIL_RUNE_YI_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_BING_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_DING_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_WU_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_JI_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_GENG_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_XIN_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_REN_BLOCK);
                output.accept(ModBlocks.MITHRIL_RUNE_GUI_BLOCK);

                // 精金符文方块（10种）
                output.accept(ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_YI_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_BING_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_DING_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_WU_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_JI_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_GENG_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_XIN_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_REN_BLOCK);
                output.accept(ModBlocks.ADAMANTIUM_RUNE_GUI_BLOCK);
            })
            .build();

    /**
     * Building the tab does not add it to the game. It becomes visible only after this
     * registration, under an identifier separate from the translation key used for its title.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
                Identifier.fromNamespaceAndPath("deepunderworld", "deep_under_world"),
                DEEP_UNDER_WORLD_TAB);
    }
}
