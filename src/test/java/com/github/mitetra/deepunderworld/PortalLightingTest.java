/*
 * All tests share one host and the three levels fetched in start, and each test builds at its own
 * x so that frames never overlap. Which portal appears depends on the level, the block under the
 * frame and any runes at its corners. assertLit checks the kind, the count and the axis.
 * DeepUnderWorld.CONFIG is shared static state, so the test that changes the unlock day restores
 * it afterwards.
 */
package com.github.mitetra.deepunderworld;

import static com.github.mitetra.deepunderworld.TestHost.at;
import static com.github.mitetra.deepunderworld.TestHost.build;
import static com.github.mitetra.deepunderworld.TestHost.count;
import static com.github.mitetra.deepunderworld.TestHost.frame;
import static com.github.mitetra.deepunderworld.TestHost.light;
import static com.github.mitetra.deepunderworld.TestHost.under;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.portal.protals.BasePortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.NetherWorldPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.SpawnpointPortalBlock;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lighting with flint and steel through the registered handler, and runes at the corners. */
class PortalLightingTest {
    private static final Direction.Axis X = Direction.Axis.X;
    private static final Direction.Axis Z = Direction.Axis.Z;
    private static ServerLevel overworld;
    private static ServerLevel deep;
    private static ServerLevel nether;

    @BeforeAll
    static void start(@TempDir Path runDir) throws Exception {
        TestHost.start(runDir);
        overworld = TestHost.server.getLevel(Level.OVERWORLD);
        deep = TestHost.server.getLevel(DeepUnderWorld.DEEP_UNDERWORLD);
        nether = TestHost.server.getLevel(Level.NETHER);
    }

    private static void assertLit(Level level, BlockPos opening, Direction.Axis axis, Block portal) {
        // Six is the whole 2 by 3 opening. The axis is read from the opening position itself, so
        // that block must be a portal block.
        assertEquals(6, count(level, opening, axis, portal), "portal blocks of " + portal);
        assertEquals(axis, level.getBlockState(opening).getValue(BasePortalBlock.AXIS));
    }

    @Test
    void underworldPortalOverBedrockOnBothAxes() {
        for (Direction.Axis axis : new Direction.Axis[]{X, Z}) {
            // The Z frame is built 50 blocks away so the two frames do not overlap.
            BlockPos opening = new BlockPos(axis == X ? 0 : 50, 70, 0);
            assertEquals(InteractionResult.SUCCESS, build(overworld, opening, axis, Blocks.BEDROCK));
            assertLit(overworld, opening, axis, ModBlocks.UNDERWORLD_PORTAL_BLOCK);
            // Successful lighting also plays the flint-and-steel sound in that level.
            assertTrue(overworld.playedSounds.contains(net.minecraft.sounds.SoundEvents.FLINTANDSTEEL_USE));
        }
    }

    @Test
    void underworldPortalWaitsForItsUnlockDay() {
        BlockPos opening = new BlockPos(100, 70, 0);
        // CONFIG is shared by every test, so the finally block puts 1 back even when an assertion
        // fails.
        DeepUnderWorld.CONFIG.getCommonConfig().underworld_portal_unlock_day = 3;
        try {
            frame(overworld, opening, X);
            under(overworld, opening, X, 2, Blocks.BEDROCK);
            Player player = new Player(overworld);
            // Before the unlock day, flint and steel returns PASS, leaves the frame empty and
            // sends the player a message naming the day.
            assertEquals(InteractionResult.PASS, TestHost.use(overworld, opening.below(), new ItemStack(Items.FLINT_AND_STEEL), player));
            assertEquals(0, count(overworld, opening, X, ModBlocks.UNDERWORLD_PORTAL_BLOCK));
            assertEquals("The Deep Underworld portal can only be lit from day 3.", player.getSystemMessages().get(0).getString());

            // Two days of 24000 ticks move the day count from 1 to 3, the first day on which
            // lighting is allowed.
            TestHost.server.clockManager().advance(2 * 24000);
            assertEquals(3, DeepUnderWorld.getCurrentDay(overworld));
            assertEquals(InteractionResult.SUCCESS, light(overworld, opening));
            assertLit(overworld, opening, X, ModBlocks.UNDERWORLD_PORTAL_BLOCK);
        } finally {
            DeepUnderWorld.CONFIG.getCommonConfig().underworld_portal_unlock_day = 1;
        }
    }

    @Test
    void eachDimensionAndGroundLightsItsPortal() {
        // With no ground block (null), the overworld gives a spawnpoint portal, the deep
        // underworld an underworld portal and the nether a nether portal. Mantle ground in the
        // deep underworld gives a nether portal instead.
        build(overworld, new BlockPos(200, 70, 0), X, null);
        assertLit(overworld, new BlockPos(200, 70, 0), X, ModBlocks.SPAWNPOINT_PORTAL_BLOCK);
        build(deep, new BlockPos(0, 70, 0), Z, ModBlocks.MANTLE_BLOCK);
        assertLit(deep, new BlockPos(0, 70, 0), Z, ModBlocks.NETHER_PORTAL_BLOCK);
        build(deep, new BlockPos(50, 70, 0), X, null);
        assertLit(deep, new BlockPos(50, 70, 0), X, ModBlocks.UNDERWORLD_PORTAL_BLOCK);
        build(nether, new BlockPos(0, 70, 0), X, null);
        assertLit(nether, new BlockPos(0, 70, 0), X, ModBlocks.NETHER_PORTAL_BLOCK);
    }

    @Test
    void fourDifferentRunesOfOneMetalLightARandomPortal() {
        // Any four distinct runes of one metal work, on either axis: jia-yi-bing-ding,
        // wu-ji-geng-gui and xin-ren-gui-jia each light that metal's random portal.
        build(overworld, new BlockPos(300, 70, 0), X, null, ModBlocks.MITHRIL_RUNE_JIA_BLOCK, ModBlocks.MITHRIL_RUNE_YI_BLOCK, ModBlocks.MITHRIL_RUNE_BING_BLOCK, ModBlocks.MITHRIL_RUNE_DING_BLOCK);
        assertLit(overworld, new BlockPos(300, 70, 0), X, ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK);
        build(overworld, new BlockPos(350, 70, 0), Z, null, ModBlocks.MITHRIL_RUNE_WU_BLOCK, ModBlocks.MITHRIL_RUNE_JI_BLOCK, ModBlocks.MITHRIL_RUNE_GENG_BLOCK, ModBlocks.MITHRIL_RUNE_GUI_BLOCK);
        assertLit(overworld, new BlockPos(350, 70, 0), Z, ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK);
        build(overworld, new BlockPos(400, 70, 0), X, null, ModBlocks.ADAMANTIUM_RUNE_XIN_BLOCK, ModBlocks.ADAMANTIUM_RUNE_REN_BLOCK, ModBlocks.ADAMANTIUM_RUNE_GUI_BLOCK, ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK);
        assertLit(overworld, new BlockPos(400, 70, 0), X, ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK);
    }

    @Test
    void refusals() {
        BlockPos opening = new BlockPos(500, 70, 0);
        frame(overworld, opening, X);
        // Nether wart does not light anything, so the result is PASS and the frame stays empty.
        assertEquals(InteractionResult.PASS, TestHost.use(overworld, opening.below(), new ItemStack(Items.NETHER_WART), new Player(overworld)));
        assertEquals(0, count(overworld, opening, X, ModBlocks.SPAWNPOINT_PORTAL_BLOCK));
        // NetherWorldPortalBlock refuses a bare frame over plain overworld ground.
        assertFalse(NetherWorldPortalBlock.tryLightPortal(overworld, opening.below(), Direction.UP, null));

        under(overworld, opening, X, 2, Blocks.BEDROCK);
        // Once bedrock is under the frame, the spawnpoint portal refuses it as well.
        assertFalse(SpawnpointPortalBlock.tryLightPortal(overworld, opening.below(), Direction.UP));

        // Two jia runes leave only three distinct runes, and one adamantium rune among mithril
        // ones breaks the set, so neither case gives a random portal of either metal.
        build(overworld, new BlockPos(550, 70, 0), X, null, ModBlocks.MITHRIL_RUNE_JIA_BLOCK, ModBlocks.MITHRIL_RUNE_JIA_BLOCK, ModBlocks.MITHRIL_RUNE_BING_BLOCK, ModBlocks.MITHRIL_RUNE_DING_BLOCK);
        assertEquals(0, count(overworld, new BlockPos(550, 70, 0), X, ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK));
        build(overworld, new BlockPos(600, 70, 0), Z, null, ModBlocks.MITHRIL_RUNE_JIA_BLOCK, ModBlocks.ADAMANTIUM_RUNE_YI_BLOCK, ModBlocks.MITHRIL_RUNE_BING_BLOCK, ModBlocks.MITHRIL_RUNE_DING_BLOCK);
        assertEquals(0, count(overworld, new BlockPos(600, 70, 0), Z, ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK));
        assertEquals(0, count(overworld, new BlockPos(600, 70, 0), Z, ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK));
    }

    @Test
    void runesUpgradeAndBreakingOneDowngrades() {
        BlockPos opening = new BlockPos(700, 70, 0);
        build(overworld, opening, Z, Blocks.BEDROCK);
        Block[] runes = {ModBlocks.MITHRIL_RUNE_JIA_BLOCK, ModBlocks.MITHRIL_RUNE_YI_BLOCK, ModBlocks.MITHRIL_RUNE_BING_BLOCK, ModBlocks.MITHRIL_RUNE_DING_BLOCK};
        // These are the offsets of the frame's four corners, matching the w = -1 or 2 and h = -1
        // or 3 edges of the frame that BasePortalBlock builds.
        int[][] cornerAt = {{-1, -1}, {2, -1}, {-1, 3}, {2, 3}};
        for (int i = 0; i < 4; i++) {
            // This is checked before each placement, so the portal stays an underworld portal with
            // zero to three runes placed; only the fourth rune upgrades it.
            assertLit(overworld, opening, Z, ModBlocks.UNDERWORLD_PORTAL_BLOCK);
            // Setting a rune runs its onPlace, which calls RandomPortalBlock.tryUpgradeBesideRune.
            overworld.setBlock(at(opening, Z, cornerAt[i][0], cornerAt[i][1]), runes[i].defaultBlockState(), 3);
        }
        assertLit(overworld, opening, Z, ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK);
        // Removing one corner runs the rune's onRemove, and the portal drops back to the kind its
        // bedrock ground gives.
        overworld.setBlock(at(opening, Z, 2, 3), Blocks.AIR.defaultBlockState(), 3);
        assertLit(overworld, opening, Z, ModBlocks.UNDERWORLD_PORTAL_BLOCK);

        Block[] downgradedTo = {ModBlocks.SPAWNPOINT_PORTAL_BLOCK, ModBlocks.UNDERWORLD_PORTAL_BLOCK, ModBlocks.NETHER_PORTAL_BLOCK};
        ServerLevel[] levels = {overworld, deep, nether};
        // With no ground block, losing a rune downgrades the portal to each level's default:
        // spawnpoint in the overworld, underworld in the deep underworld and nether in the nether.
        // The same position is reused because the levels are separate.
        for (int i = 0; i < 3; i++) {
            BlockPos there = new BlockPos(800, 70, 0);
            build(levels[i], there, X, null, runes);
            assertLit(levels[i], there, X, ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK);
            levels[i].setBlock(at(there, X, -1, -1), Blocks.OBSIDIAN.defaultBlockState(), 3);
            assertLit(levels[i], there, X, downgradedTo[i]);
        }
    }
}
