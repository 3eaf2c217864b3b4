/*
 * Links the Deep Underworld with the Overworld: entering from the Deep Underworld targets the
 * Overworld, and from any other dimension it targets the Deep Underworld. getPortalDestination
 * turns the entity's position into an estimated exit point and hands it to the inherited
 * getExitPortal with this mod's underworld portal block and obsidian. It sets toUnder when the
 * target is the Deep Underworld and sets toNether to false. The findClosestPortalPosition override
 * searches the point-of-interest index for existing underworld portals near that estimate. The
 * static tryLightPortal fills an obsidian frame with these portal blocks anywhere but the Nether,
 * from a configured day on.
 */
package com.github.mitetra.deepunderworld.portal.protals;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.portal.ModPortalShape;
import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.portal.TeleportTransition;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public class UnderWorldPortalBlock extends BasePortalBlock {
    private static final Logger LOGGER = LogUtils.getLogger();

    public UnderWorldPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Only X and Z are scaled before the border clamp; a scale of 8 would turn X 100, Z -25 into
     * 800, -200, while Y stays as it is.
     */
    @Override
    public @Nullable TeleportTransition getPortalDestination(ServerLevel currentLevel, @NonNull Entity entity, @NonNull BlockPos portalEntryPos) {
        // 1. 目标维度：如果不是Underword，则前往 Underword；否则回到 Overworld
        ResourceKey<Level> newDimension = currentLevel.dimension() == DeepUnderWorld.DEEP_UNDERWORLD ? Level.OVERWORLD : DeepUnderWorld.DEEP_UNDERWORLD;
        // A missing target level makes the method return null instead of a transition.
        ServerLevel newLevel = currentLevel.getServer().getLevel(newDimension);

        if (newLevel == null) {
            return null;
        }

        // Passed to getExitPortal as toUnder, which picks the search radius.
        boolean toUnderWorld = newLevel.dimension() == DeepUnderWorld.DEEP_UNDERWORLD;

        // 2. 世界边界和尺寸缩放
        WorldBorder newWorldBorder = newLevel.getWorldBorder();

        // 根据维度类型（如主世界与下界的比例8:1）计算坐标缩放
        double teleportationScale = DimensionType.getTeleportationScale(currentLevel.dimensionType(), newLevel.dimensionType());

        // 3. 计算传送门“大概”要在的位置
        BlockPos approximateExitPos = newWorldBorder.clampToBounds(
                entity.getX() * teleportationScale,
                entity.getY(),
                entity.getZ() * teleportationScale
        );


        // 4. 调用 BasePortalBlock 里定义的 getExitPortal 逻辑
        // 注意：这里传入的是自定义的传送门方块
        return getExitPortal(
                newLevel,
                entity,
                portalEntryPos,
                approximateExitPos,
                toUnderWorld,
                false,
                newWorldBorder,
                ModBlocks.UNDERWORLD_PORTAL_BLOCK,
                Blocks.OBSIDIAN
        );
    }


    /**
     * Keeps underworld portal POIs inside the border whose block still has a horizontal axis,
     * dropping stale records. Returns the best one by the comparator below, or an empty Optional
     * if none remains.
     */
    @Override
    public Optional<BlockPos> findClosestPortalPosition(ServerLevel newLevel, BlockPos approximateExitPos, boolean toUnder, boolean toNether, WorldBorder worldBorder) {
        PoiManager poiManager = newLevel.getPoiManager();
        // toUnder is true only when the target is the Deep Underworld, so the square is 160 blocks
        // there and 128 in the Overworld; toNether is not read.
        int radius = toUnder ? 160 : 128;
        // Loads POI data for the area first, so portals in sections that were not loaded yet are
        // seen.
        poiManager.ensureLoadedAndValid(newLevel, approximateExitPos, radius);

        return poiManager.getInSquare(
                        p -> p.is(DeepUnderWorld.UNDERWORLD_PORTAL_POI),
                        approximateExitPos,
                        radius,
                        PoiManager.Occupancy.ANY
                )
                .map(PoiRecord::getPos)
                .filter(worldBorder::isWithinBounds)
                .filter(pos -> newLevel.getBlockState(pos).hasProperty(BlockStateProperties.HORIZONTAL_AXIS))
                .sorted((p1, p2) -> {
                    // 维度专用排序：地下世界（Under World）中的传送门优先靠上
                    boolean toUnderWorld = newLevel.dimension() == DeepUnderWorld.DEEP_UNDERWORLD;

                    // The dimension test gives the same answer for every comparison in one call.
                    // In the Deep Underworld, a portal at Y 160 beats one at Y 159 however far
                    // away it is within the square.
                    if (toUnderWorld) {
                        // 如果是前往地下世界，优先选择 Y >= 160 的位置
                        boolean p1High = p1.getY() >= 160;
                        boolean p2High = p2.getY() >= 160;
                        if (p1High != p2High) {
                            return p1High ? -1 : 1; // 高度优先排序
                        }
                    }

                    // 最终基础判定：距离近
                    double d1 = p1.distSqr(approximateExitPos);
                    double d2 = p2.distSqr(approximateExitPos);
                    // Equal squared distances compare as 0, leaving neither candidate preferred.
                    return Double.compare(d1, d2);
                })
                .findFirst();
    }

    public static boolean tryLightPortal(Level level, BlockPos pos, Direction clickedFace, @Nullable Player player) {
        // Passed on as the frame block; once the obsidian check passes, it is obsidian.
        Block clickedBlock = level.getBlockState(pos).getBlock();

        // Only the Nether is refused here, so this portal can be lit in the Overworld, the Deep
        // Underworld or any other dimension.
        if (level.dimension() == Level.NETHER) {
            return false;
        }


        // 确保点击的是黑曜石
        if (!level.getBlockState(pos).is(Blocks.OBSIDIAN)) {
            return false;
        }

        // With an unlock day of 10, day 9 is refused and day 10 passes; the log line is written on
        // client and server alike.
        int currentDay = DeepUnderWorld.getCurrentDay(level);
        int unlockDay = DeepUnderWorld.CONFIG.getCommonConfig().underworld_portal_unlock_day;
        if (currentDay < unlockDay) {
            LOGGER.info("⏳ 地下世界传送门需第 {} 天才能激活，当前第 {} 天", unlockDay, currentDay);
            // Only the server sends the chat message, and only when a player is given, so callers
            // may pass null.
            if (!level.isClientSide() && player != null) {
                player.sendSystemMessage(Component.translatable("deepunderworld.underworld.daylimit", unlockDay));
            }
            return false;
        }

        // 定义搜索方向：优选点击的那一侧，然后是四个水平方向
        Direction[] searchDirections = new Direction[]{
                clickedFace,
                Direction.NORTH,
                Direction.SOUTH,
                Direction.EAST,
                Direction.WEST
        };

        // clickedFace may be vertical or may repeat a horizontal direction, so the same neighbour
        // can be tried twice.
        for (Direction dir : searchDirections) {
            // 在当前尝试的方向上取一个相邻点
            BlockPos innerPos = pos.relative(dir);

            // 调用底层寻形逻辑
            Optional<ModPortalShape> shape = ModPortalShape.findEmptyPortalShape(
                    level,
                    innerPos,
                    clickedBlock,
                    ModBlocks.UNDERWORLD_PORTAL_BLOCK,
                    false,
                    false
            );

            // The first direction that yields a shape wins; the sound pitch is random in the range
            // 0.8 to 1.2.
            if (shape.isPresent()) {
                // 放置传送门方块
                shape.get().placePortalBlocks(
                        level,
                        ModBlocks.UNDERWORLD_PORTAL_BLOCK
                );

                // 播放音效
                level.playSound(null, innerPos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0f, level.getRandom().nextFloat() * 0.4f + 0.8f);
                return true;
            }
        }

        // 如果尝试了所有方向都没找到合规的空间，则返回失败
        return false;
    }
}
