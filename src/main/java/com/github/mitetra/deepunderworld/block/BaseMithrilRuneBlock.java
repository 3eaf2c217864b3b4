package com.github.mitetra.deepunderworld.block;

import com.github.mitetra.deepunderworld.portal.protals.BasePortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.RandomPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 秘银符文方块
 * 放在传送门框架四角时升级为随机传送门，移除时降级
 */
public class BaseMithrilRuneBlock extends Block {

    public BaseMithrilRuneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        BlockPos portalPos = findPortalBesideCorner(level, pos);
        if (portalPos != null && !level.isClientSide()) {
            RandomPortalBlock.tryUpgradePortal(level, portalPos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        BlockPos portalPos = findPortalBesideCorner(level, pos);
        if (portalPos != null && !level.isClientSide()) {
            RandomPortalBlock.tryDowngradePortal(level, portalPos, pos);
        }
    }

    /**
     * 找到与框架角对角相邻的传送门列，返回该列最底部的传送门方块
     * （determineTargetPortal 从这里向下统计基岩或地幔）
     */
    @Nullable
    static BlockPos findPortalBesideCorner(Level level, BlockPos corner) {
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            for (int dy : new int[]{1, -1}) {
                BlockPos pos = corner.relative(dir).above(dy);
                if (level.getBlockState(pos).getBlock() instanceof BasePortalBlock) {
                    while (level.getBlockState(pos.below()).getBlock() instanceof BasePortalBlock) {
                        pos = pos.below();
                    }
                    return pos;
                }
            }
        }
        return null;
    }
}
