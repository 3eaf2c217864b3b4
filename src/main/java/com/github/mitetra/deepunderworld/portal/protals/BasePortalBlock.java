/*
 * Shared base for the mod's portal blocks. Each carries a horizontal AXIS state, and an entity
 * inside one is handed to the game's portal handling, which asks the subclass's
 * getPortalDestination where to go. Subclasses can build that answer with getExitPortal: it asks
 * their own findClosestPortalPosition for an existing exit, otherwise builds a framed one facing
 * the same way as the entry portal, and always aims at the lowest portal block.
 * findSafeTeleportPosition is a separate static helper that raises a point until an entity's box
 * fits in air.
 */
package com.github.mitetra.deepunderworld.portal.protals;

import com.github.mitetra.deepunderworld.DeepUnderWorld;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * 四种传送门方块的公共基类：轴向属性、传送入口、出口传送门的查找与生成
 */
public abstract class BasePortalBlock extends Block implements Portal {
    /**
     * Holds only X or Z. An X portal's opening runs east and a Z portal's runs south.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /**
     * 不能把实体传送进去的方块（岩浆、火、岩浆块等），见 data/deepunderworld/tags/block
     */
    public static final TagKey<Block> DANGEROUS_FOR_TELEPORTATION =
            TagKey.create(Registries.BLOCK, DeepUnderWorld.id("dangerous_for_teleportation"));

    protected BasePortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // stateDefinition is filled from createBlockStateDefinition during the super constructor,
        // so AXIS already exists here.
        this.registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    /**
     * 实体进入传送门后交给宿主的传送门处理，由它调用 getPortalDestination
     */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        entity.setAsInsidePortal(this, pos);
    }

    @Override
    public abstract @Nullable TeleportTransition getPortalDestination(ServerLevel currentLevel, Entity entity, BlockPos portalEntryPos);

    public abstract Optional<BlockPos> findClosestPortalPosition(ServerLevel newLevel, BlockPos approximateExitPos, boolean toUnder, boolean toNether, WorldBorder worldBorder);

    /**
     * 实体碰撞箱所占的方块都空着时返回原位置，否则返回其上方最近的空位
     */
    public static Vec3 findSafeTeleportPosition(ServerLevel level, Vec3 target, EntityDimensions dimensions) {
        // Steps up one block at a time while the top of the box stays at or below getMaxY() + 1.
        // For example, a height of 1.8 from y 64 with a max of 319 tries dy 0 to 254. If no step
        // fits, the original target is returned, and x and z never change.
        for (int dy = 0; target.y + dy + dimensions.height() <= level.getMaxY() + 1; dy++) {
            Vec3 candidate = target.add(0.0, dy, 0.0);
            if (isBoxFree(level, candidate, dimensions)) {
                return candidate;
            }
        }
        return target;
    }

    private static boolean isBoxFree(ServerLevel level, Vec3 pos, EntityDimensions dimensions) {
        double half = dimensions.width() / 2.0;
        BlockPos from = BlockPos.containing(pos.x - half, pos.y, pos.z - half);
        // The 1.0E-7 pulls the far edges just inside, so a box that ends exactly on a block
        // boundary does not count the next block. Width 0.6 at x 0.5 spans block 0 only, and
        // height 2.0 from y 64 covers blocks 64 and 65, not 66.
        BlockPos to = BlockPos.containing(pos.x + half - 1.0E-7, pos.y + dimensions.height() - 1.0E-7, pos.z + half - 1.0E-7);
        for (BlockPos blockPos : BlockPos.betweenClosed(from, to)) {
            // Any block that is not air blocks the spot, liquids included.
            if (!level.getBlockState(blockPos).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在目标维度找到（或新建）出口传送门，返回把实体放到其最底部方块底面中心的传送
     */
    protected TeleportTransition getExitPortal(ServerLevel newLevel, Entity entity, BlockPos portalEntryPos, BlockPos approximateExitPos,
                                               boolean toUnder, boolean toNether, WorldBorder worldBorder, Block portalBlock, Block frameBlock) {
        Optional<BlockPos> existing = findClosestPortalPosition(newLevel, approximateExitPos, toUnder, toNether, worldBorder);
        BlockPos portalPos;
        if (existing.isPresent()) {
            portalPos = existing.get();
        } else {
            BlockState entryState = entity.level().getBlockState(portalEntryPos);
            // The exit copies the entry block's axis, falling back to X if the block at the entry
            // position no longer has AXIS.
            Direction.Axis axis = entryState.hasProperty(AXIS) ? entryState.getValue(AXIS) : Direction.Axis.X;
            portalPos = buildExitPortal(newLevel, approximateExitPos, axis, portalBlock, frameBlock);
        }
        // A found portal position can be any block of the opening, so this walks down to the
        // lowest portal block. A freshly built portal is already at its lowest block, because the
        // frame sits below it.
        while (newLevel.getBlockState(portalPos.below()).is(portalBlock)) {
            portalPos = portalPos.below();
        }
        // The entity lands at the block's bottom centre (x + 0.5, y, z + 0.5) with zero velocity
        // and keeps its own facing.
        return new TeleportTransition(newLevel, Vec3.atBottomCenterOf(portalPos), Vec3.ZERO, entity.getYRot(), entity.getXRot(),
                false, false, Set.of(), TeleportTransition.PLAY_PORTAL_SOUND);
    }

    /**
     * 在大致出口处搭建框架（2 宽 3 高的开口），保持在世界高度内；返回开口最底部的一格
     */
    private static BlockPos buildExitPortal(ServerLevel level, BlockPos approximateExitPos, Direction.Axis axis, Block portalBlock, Block frameBlock) {
        // Clamps y so the frame rows below (h = -1) and above (h = 3) stay inside the world. With
        // a min of -64 and a max of 319, a request at y 400 becomes 316, putting the top frame row
        // at 319.
        int y = Math.max(level.getMinY() + 1, Math.min(approximateExitPos.getY(), level.getMaxY() - 3));
        BlockPos bottom = new BlockPos(approximateExitPos.getX(), y, approximateExitPos.getZ());
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockState portalState = portalBlock.defaultBlockState().setValue(AXIS, axis);
        for (int w = -1; w <= 2; w++) {
            for (int h = -1; h <= 3; h++) {
                boolean frame = w == -1 || w == 2 || h == -1 || h == 3;
                // Overwrites a 4 by 5 area: the 14 edge blocks become frame and the 6 inner ones
                // become portal with the given axis. Flag 3 updates neighbours and notifies
                // clients.
                level.setBlock(bottom.relative(right, w).above(h), frame ? frameBlock.defaultBlockState() : portalState, 3);
            }
        }
        DeepUnderWorld.LOGGER.info("✅ 已在 {} 生成出口传送门", bottom);
        return bottom;
    }
}
