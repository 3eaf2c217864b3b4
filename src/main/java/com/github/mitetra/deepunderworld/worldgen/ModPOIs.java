/*
 * Registers point-of-interest types for five portal blocks under the deepunderworld namespace
 * through a DeferredRegister. register must be given the mod event bus so the deferred entries are
 * created during registration. Each type covers every block state of its block. A RegisterEvent
 * listener logs a message when the point-of-interest registry is being registered.
 */
package com.github.mitetra.deepunderworld.worldgen;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModPOIs {

    public static final DeferredRegister<PoiType> POIS = DeferredRegister.create(
        Registries.POINT_OF_INTEREST_TYPE,
        "deepunderworld"
    );

    /**
     * The block is resolved inside the supplier, so it is read at registration time rather than at
     * class load; all five types share ticket count 0 and valid range 1.
     */
    public static final DeferredHolder<PoiType, PoiType> UNDERWORLD_PORTAL = POIS.register("underworld_portal",
        () -> new PoiType(
            statesOf(ModBlocks.UNDERWORLD_PORTAL_BLOCK.get()),
            0,   // 最大票数
            1    // 有效范围
        )
    );

    public static final DeferredHolder<PoiType, PoiType> NETHER_PORTAL = POIS.register("nether_portal",
        () -> new PoiType(
            statesOf(ModBlocks.NETHER_PORTAL_BLOCK.get()),
            0,   // 最大票数
            1    // 有效范围
        )
    );

    public static final DeferredHolder<PoiType, PoiType> SPAWNPOINT_PORTAL = POIS.register("spawnpoint_portal",
        () -> new PoiType(
            statesOf(ModBlocks.SPAWNPOINT_PORTAL_BLOCK.get()),
            0,   // 最大票数
            1    // 有效范围
        )
    );

    public static final DeferredHolder<PoiType, PoiType> RANDOM_MITHRIL_PORTAL = POIS.register("random_mithril_portal",
        () -> new PoiType(
            statesOf(ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK.get()),
            0,   // 最大票数
            1    // 有效范围
        )
    );

    public static final DeferredHolder<PoiType, PoiType> RANDOM_ADAMANTIUM_PORTAL = POIS.register("random_adamantium_portal",
        () -> new PoiType(
            statesOf(ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK.get()),
            0,   // 最大票数
            1    // 有效范围
        )
    );

    /**
     * Every possible state is included, so the block counts as this point of interest whatever its
     * property values are.
     */
    private static Set<BlockState> statesOf(Block block) {
        // 包含方块的所有可能状态
        return ImmutableSet.copyOf(block.getStateDefinition().getPossibleStates());
    }

    public static void register(IEventBus modBus) {
        POIS.register(modBus);
        modBus.addListener(RegisterEvent.class, ModPOIs::onRegister);
    }

    /**
     * RegisterEvent fires once for each registry, so without the key check the message would be
     * printed for every registry.
     */
    private static void onRegister(RegisterEvent event) {
        // 仅在 poi 注册阶段执行
        if (!event.getRegistryKey().equals(Registries.POINT_OF_INTEREST_TYPE)) return;
        DeepUnderWorld.LOGGER.info("✅ 传送门 POI 注册完成！");
    }

}
