/*
 * Adamantium rune: on the server, placing it calls RandomPortalBlock.tryUpgradeBesideRune and
 * removing it calls tryDowngradeBesideRune. The lighting tests show that four different adamantium
 * runes at a frame's corners turn its portal into the adamantium random portal, and losing one of
 * them turns it back.
 */
package com.github.mitetra.deepunderworld.block;

import com.github.mitetra.deepunderworld.portal.protals.RandomPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 精金符文方块
 * 放在传送门框架四角时升级为随机传送门，移除时降级
 */
public class BaseAdamantiumRuneBlock extends Block {

    public BaseAdamantiumRuneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Client-side worlds skip this, so portal blocks change only on the server.
        if (!level.isClientSide()) {
            RandomPortalBlock.tryUpgradeBesideRune(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide()) {
            RandomPortalBlock.tryDowngradeBesideRune(level, pos);
        }
    }
}
