/*
 * A block that sets any living entity standing on it on fire for 8 seconds each time stepOn is
 * called. It then passes the call to the default Block behaviour.
 */
package com.github.mitetra.deepunderworld.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 地幔方块类
 * 当生物站上去时会点燃生物
 */
public class MantleBlock extends Block {
    /**
     * simpleCodec builds the block from its properties alone; codec() returns this instance.
     */
    public static final MapCodec<MantleBlock> CODEC = simpleCodec(MantleBlock::new);

    @Override
    public MapCodec<MantleBlock> codec() {
        return CODEC;
    }

    public MantleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * 生物站上方块时会被点燃
     */
    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Entities that are not living, such as dropped items, are not set on fire.
        if (entity instanceof LivingEntity) {
            entity.igniteForSeconds(8.0f); // 点燃8秒
        }
        // The super call keeps the default step-on behaviour after the ignite.
        super.stepOn(level, pos, state, entity);
    }
}
