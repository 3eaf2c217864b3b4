/*
 * Injects at the head of PortalForcer.findClosestPortalPosition so that portals registered under
 * this mod's POI types are searched before the vanilla lookup. The shadowed level supplies both
 * the dimension test and the POI manager. If a search finds a portal, setting the return value on
 * the cancellable callback ends the vanilla method with that result. If nothing is found, the
 * callback is left untouched and the vanilla search runs as usual.
 */
package com.github.mitetra.deepunderworld.mixin;

import com.github.mitetra.deepunderworld.DeepUnderWorld;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.PortalForcer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在原版查找最近传送门之前，先按自定义传送门 POI 查找：
 * 1. 当前在深渊且 toNether=false 时，按深渊传送门 POI 查找
 * 2. 当前在地狱或 toNether=true 时，按地狱传送门 POI 查找
 * 3. 均未找到时走原版查找
 */
@Mixin(PortalForcer.class)
public abstract class PortalForcerMixin {

    /**
     * Shadowed from PortalForcer, so this is the level the forcer is searching in; its dimension
     * decides which POI type is used.
     */
    @Final
    @Shadow
    private ServerLevel level;

    @Inject(
            method = "findClosestPortalPosition",
            at = @At("HEAD"),
            cancellable = true
    )
    private void findCustomPortal(
            BlockPos approximateExitPos,
            boolean toNether,
            WorldBorder worldBorder,
            CallbackInfoReturnable<Optional<BlockPos>> cir
    ) {

        // ====================================================
        // 情况 1：按深渊传送门 POI 查找
        // 条件：当前维度 == 深渊 && 传入 toNether=false
        // ====================================================
        if (this.level.dimension() == DeepUnderWorld.DEEP_UNDERWORLD && !toNether) {
            // Passes toUnder=true, which gives the 160-block radius. An empty result leaves cir
            // unset, so the vanilla search still runs.
            Optional<BlockPos> customPortal = findClosestCustomPortal(
                    approximateExitPos, true, false, worldBorder, DeepUnderWorld.UNDERWORLD_PORTAL_POI);
            if (customPortal.isPresent()) {
                // 直接返回结果，跳过原版寻找
                cir.setReturnValue(customPortal);
            }
        }

        // ====================================================
        // 情况 2：按地狱传送门 POI 查找
        // 条件：当前维度 == 地狱 || 传入 toNether=true
        // ====================================================
        if (this.level.dimension() == Level.NETHER || toNether) {
            // Passes toNether=true, which gives the 56-block radius. This block runs after case 1,
            // so if both conditions held and both searches found a portal, this result would
            // replace the earlier one.
            Optional<BlockPos> customPortal = findClosestCustomPortal(
                    approximateExitPos, false, true, worldBorder, DeepUnderWorld.NETHER_PORTAL_POI);
            if (customPortal.isPresent()) {
                // 直接返回结果，跳过原版寻找
                cir.setReturnValue(customPortal);
            }
        }
    }

    /**
     * 通用：自定义传送门查找逻辑
     *
     * @param approximateExitPos 出口位置
     * @param toUnder            是否前往深渊（决定搜索半径）
     * @param toNether           是否前往地狱（决定搜索半径）
     * @param worldBorder        世界边界
     * @param poi                要查找的POI
     * @return 最近的传送门POI位置 Optional
     */
    @Unique
    public Optional<BlockPos> findClosestCustomPortal(
            BlockPos approximateExitPos,
            boolean toUnder,
            boolean toNether,
            WorldBorder worldBorder,
            ResourceKey<PoiType> poi) {
        PoiManager poiManager = this.level.getPoiManager();
        // 搜索半径
        int radius = toUnder ? 160 : toNether ? 56 : 128;
        // Loads and validates the POI sections around the exit within the radius before querying,
        // so getInSquare works on current data.
        poiManager.ensureLoadedAndValid(this.level, approximateExitPos, radius);

        // Takes all POIs of the requested type regardless of occupancy, keeps those inside the
        // border whose block still has a horizontal axis, and picks the smallest squared distance,
        // with the lower Y breaking ties. Example: hits at distSqr 25 with Y 64 and Y 70 give the
        // Y 64 one.
        return poiManager.getInSquare(type -> type.is(poi), approximateExitPos, radius, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .filter(worldBorder::isWithinBounds)
                .filter(pos -> this.level.getBlockState(pos).hasProperty(BlockStateProperties.HORIZONTAL_AXIS))
                .min(
                        Comparator.<BlockPos>comparingDouble(p -> p.distSqr(approximateExitPos))
                                .thenComparingInt(Vec3i::getY)
                );
    }
}
