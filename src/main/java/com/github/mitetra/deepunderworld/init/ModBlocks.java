/*
 * Creates one instance per block and registers it in static field initialisers, so loading the
 * class registers everything in declaration order and each public field is the exact object the
 * registry holds. The five portal blocks get no BlockItem, so they have no item form and stay out
 * of the creative tab. The twenty runes are separate registered instances of two shared classes,
 * which the lighting tests rely on when they require four different runes of one metal.
 */
package com.github.mitetra.deepunderworld.init;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.block.BaseAdamantiumRuneBlock;
import com.github.mitetra.deepunderworld.block.BaseMithrilRuneBlock;
import com.github.mitetra.deepunderworld.block.MantleBlock;
import com.github.mitetra.deepunderworld.portal.protals.NetherWorldPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.RandomPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.SpawnpointPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.UnderWorldPortalBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every block this mod adds, registered when the class loads. The id is the field name in lower
 * case without "_block"; the mantle and the runes also get an item for the creative tab.
 */
public class ModBlocks {
    // 地幔
    public static final Block MANTLE_BLOCK = registerWithItem("mantle", new MantleBlock(BlockBehaviour.Properties.of().strength(3.0F)));

    // 传送门方块
    public static final Block UNDERWORLD_PORTAL_BLOCK = register("underworld_portal", new UnderWorldPortalBlock(BlockBehaviour.Properties.of().strength(-1.0F)));
    /**
     * A strength of -1 makes this and the other portal blocks unbreakable by mining, as with
     * bedrock. This is the mod's own NetherWorldPortalBlock instance, separate from the vanilla
     * Blocks.NETHER_PORTAL.
     */
    public static final Block NETHER_PORTAL_BLOCK = register("nether_portal", new NetherWorldPortalBlock(BlockBehaviour.Properties.of().strength(-1.0F)));
    /**
     * This is the portal the tests get in the overworld over plain ground, and the one a random
     * portal there falls back to when a rune is lost.
     */
    public static final Block SPAWNPOINT_PORTAL_BLOCK = register("spawnpoint_portal", new SpawnpointPortalBlock(BlockBehaviour.Properties.of().strength(-1.0F)));
    /**
     * The two random portals share the RandomPortalBlock class but are separate instances. Four
     * different mithril runes light this one and four adamantium runes light the next, while a mix
     * of the two metals lights neither.
     */
    public static final Block RANDOM_MITHRIL_PORTAL_BLOCK = register("random_mithril_portal", new RandomPortalBlock(BlockBehaviour.Properties.of().strength(-1.0F)));
    public static final Block RANDOM_ADAMANTIUM_PORTAL_BLOCK = register("random_adamantium_portal", new RandomPortalBlock(BlockBehaviour.Properties.of().strength(-1.0F)));

    // 秘银符文方块（10种）
    public static final Block MITHRIL_RUNE_JIA_BLOCK = registerWithItem("mithril_rune_jia", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    /**
     * Each rune is its own registered block with its own id and item even though all ten share one
     * class. A random portal needs four different ones, so two copies of the same rune do not
     * count.
     */
    public static final Block MITHRIL_RUNE_YI_BLOCK = registerWithItem("mithril_rune_yi", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_BING_BLOCK = registerWithItem("mithril_rune_bing", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_DING_BLOCK = registerWithItem("mithril_rune_ding", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_WU_BLOCK = registerWithItem("mithril_rune_wu", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_JI_BLOCK = registerWithItem("mithril_rune_ji", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_GENG_BLOCK = registerWithItem("mithril_rune_geng", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_XIN_BLOCK = registerWithItem("mithril_rune_xin", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_REN_BLOCK = registerWithItem("mithril_rune_ren", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block MITHRIL_RUNE_GUI_BLOCK = registerWithItem("mithril_rune_gui", new BaseMithrilRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));

    // 精金符文方块（10种）
    public static final Block ADAMANTIUM_RUNE_JIA_BLOCK = registerWithItem("adamantium_rune_jia", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    /**
     * These use the same ten names as the mithril runes. Any four different ones, such as xin,
     * ren, gui and jia in the lighting test, make an adamantium random portal.
     */
    public static final Block ADAMANTIUM_RUNE_YI_BLOCK = registerWithItem("adamantium_rune_yi", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_BING_BLOCK = registerWithItem("adamantium_rune_bing", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_DING_BLOCK = registerWithItem("adamantium_rune_ding", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_WU_BLOCK = registerWithItem("adamantium_rune_wu", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_JI_BLOCK = registerWithItem("adamantium_rune_ji", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_GENG_BLOCK = registerWithItem("adamantium_rune_geng", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_XIN_BLOCK = registerWithItem("adamantium_rune_xin", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_REN_BLOCK = registerWithItem("adamantium_rune_ren", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block ADAMANTIUM_RUNE_GUI_BLOCK = registerWithItem("adamantium_rune_gui", new BaseAdamantiumRuneBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    /**
     * Registers under DeepUnderWorld.id(name) and returns the same instance, so the field and the
     * registry entry are one object.
     */
    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, DeepUnderWorld.id(name), block);
    }

    /**
     * Registers the block first, then a BlockItem with the same id that places it. It returns the
     * block rather than the item, and asItem() on that block then gives the new item.
     */
    private static Block registerWithItem(String name, Block block) {
        register(name, block);
        Registry.register(BuiltInRegistries.ITEM, DeepUnderWorld.id(name), new BlockItem(block, new Item.Properties()));
        return block;
    }

    /**
     * Loads this class, which registers every block above; DeepUnderWorld calls it before reading
     * the fields.
     */
    public static void init() {
        // The log line is a side effect. What matters is that calling any static method runs the
        // field initialisers above exactly once; later calls register nothing again.
        DeepUnderWorld.LOGGER.info("✅ 方块注册完成！");
    }
}
