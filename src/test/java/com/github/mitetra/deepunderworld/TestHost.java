package com.github.mitetra.deepunderworld;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the mod as the launcher does and builds frames round a 2-wide, 3-high opening whose
 * lowest block at the west (X axis) or north (Z axis) end is {@code opening}.
 */
final class TestHost {
    static MinecraftServer server;

    private TestHost() {}

    static MinecraftServer start(Path runDir) throws Exception {
        server = Launcher.launch(runDir);
        return server;
    }

    /**
     * w counts east on the X axis and south on the Z axis, from the west or north end.
     */
    static Direction right(Direction.Axis axis) {
        return axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
    }

    /** A frame position: w from -1 to 2 across, h from -1 to 3 up. */
    static BlockPos at(BlockPos opening, Direction.Axis axis, int w, int h) {
        // E.g. opening (100, 70, 200), X, w 2, h 3 gives (102, 73, 200), the top right corner.
        return opening.relative(right(axis), w).above(h);
    }

    static void frame(Level level, BlockPos opening, Direction.Axis axis) {
        for (int w = -1; w <= 2; w++) {
            for (int h = -1; h <= 3; h++) {
                // Only the ring is filled: 4 by 5 is 20 cells, minus the 6 of the opening, which
                // gives 14 obsidian blocks.
                if (w == -1 || w == 2 || h == -1 || h == 3) {
                    level.setBlock(at(opening, axis, w, h), Blocks.OBSIDIAN.defaultBlockState(), 3);
                }
            }
        }
    }

    /** Fills the rows from h = -2 down to h = -1 - layers under the whole frame. */
    static void under(Level level, BlockPos opening, Direction.Axis axis, int layers, Block block) {
        for (int w = -1; w <= 2; w++) {
            // With layers 2 these are rows -2 and -3, 8 blocks in all.
            for (int h = -2; h >= -1 - layers; h--) {
                level.setBlock(at(opening, axis, w, h), block.defaultBlockState(), 3);
            }
        }
    }

    /** Four corner blocks: bottom left, bottom right, top left, top right. */
    static void corners(Level level, BlockPos opening, Direction.Axis axis, Block... runes) {
        // runes needs at least 4 entries; any more are ignored.
        int[][] corners = {{-1, -1}, {2, -1}, {-1, 3}, {2, 3}};
        for (int i = 0; i < 4; i++) {
            level.setBlock(at(opening, axis, corners[i][0], corners[i][1]), runes[i].defaultBlockState(), 3);
        }
    }

    static InteractionResult use(Level level, BlockPos clicked, ItemStack held, Player player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit is on the top face, at the bottom centre of the clicked block.
        return player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atBottomCenterOf(clicked), Direction.UP, clicked, false));
    }

    /** Uses flint and steel on the bottom frame block under the opening. */
    static InteractionResult light(Level level, BlockPos opening) {
        // A new player is made each time; opening.below() is the bottom frame block at w 0.
        return use(level, opening.below(), new ItemStack(Items.FLINT_AND_STEEL), new Player(level));
    }

    /** Builds a frame with the given ground (null for none) and runes (null for obsidian corners), then lights it. */
    static InteractionResult build(Level level, BlockPos opening, Direction.Axis axis, Block ground, Block... runes) {
        frame(level, opening, axis);
        if (ground != null) {
            under(level, opening, axis, 2, ground);
        }
        if (runes.length > 0) {
            corners(level, opening, axis, runes);
        }
        return light(level, opening);
    }

    /** How many of the opening's six blocks are the block. */
    static int count(Level level, BlockPos opening, Direction.Axis axis, Block block) {
        int n = 0;
        for (int w = 0; w <= 1; w++) {
            for (int h = 0; h <= 2; h++) {
                n += level.getBlockState(at(opening, axis, w, h)).is(block) ? 1 : 0;
            }
        }
        return n;
    }
}
