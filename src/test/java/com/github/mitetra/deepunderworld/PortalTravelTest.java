/*
 * Drives portal trips from end to end. Each test builds an obsidian frame with TestHost.build,
 * which lights it with flint and steel, then drops a player entity into the opening's lowest block
 * and ticks it so that the server's portal handling moves it. The server is started once for the
 * whole class, so every test shares one world and uses coordinates far apart from the others. A
 * trip is judged by the entity's level, the block it stands in and on, its yaw, and its horizontal
 * distance from an expected point. The last test reaches the PortalForcerMixin injector by
 * reflection and hands it a callback of its own.
 */
package com.github.mitetra.deepunderworld;

import static com.github.mitetra.deepunderworld.TestHost.build;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.mixin.PortalForcerMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Going through the portals: the host moves an entity standing in a portal block through it. */
class PortalTravelTest {
    private static final Direction.Axis X = Direction.Axis.X;
    @TempDir
    static Path runDir;
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // TestHost.start loads the mods if they are not loaded yet, then starts a server on
        // runDir/world.
        server = TestHost.start(runDir);
    }

    private static ServerLevel level(net.minecraft.resources.ResourceKey<Level> key) {
        return server.getLevel(key);
    }

    /** An entity put in the portal's lowest block, ticked once by the host. */
    private static Entity through(ServerLevel level, BlockPos opening) {
        Entity entity = new Entity(EntityType.PLAYER, level);
        // Centres the entity on the block in x and z while y stays at the block's floor, so
        // blockPosition() is the opening itself.
        entity.setPos(opening.getX() + 0.5, opening.getY(), opening.getZ() + 0.5);
        // The yaw of 30 is what assertInPortal later checks, to show that a trip keeps the
        // entity's rotation.
        entity.setRot(30.0F, 10.0F);
        // One tick is expected to carry the entity through; tests that check the way back tick the
        // same entity again.
        entity.tick();
        return entity;
    }

    /**
     * Passes only when the entity stands inside a portal block of the given kind, on an obsidian
     * bottom row, in the given level, with the yaw that through set.
     */
    private static void assertInPortal(Entity entity, Level level, Block portal) {
        assertSame(level, entity.level());
        assertTrue(level.getBlockState(entity.blockPosition()).is(portal));
        assertTrue(level.getBlockState(entity.blockPosition().below()).is(Blocks.OBSIDIAN));
        assertEquals(30.0F, entity.getYRot());
    }

    private static double horizontal(Vec3 to, BlockPos from) {
        // Measures in x and z only, so an exit built at any height still counts as near.
        return Math.hypot(to.x - from.getX(), to.z - from.getZ());
    }

    private static int portalBlocks(ServerLevel level, Block portal, BlockPos near) {
        int n = 0;
        // Counts over a 41 by 41 by 41 cube, from -20 to +20 on each axis; one lit 2 by 3 opening
        // gives 6.
        for (BlockPos pos : BlockPos.betweenClosed(near.offset(-20, -20, -20), near.offset(20, 20, 20))) {
            n += level.getBlockState(pos).is(portal) ? 1 : 0;
        }
        return n;
    }

    @Test
    void underworldPortalBuildsItsExitAndReusesIt() {
        ServerLevel overworld = level(Level.OVERWORLD);
        ServerLevel deep = level(DeepUnderWorld.DEEP_UNDERWORLD);
        BlockPos opening = new BlockPos(100, 70, 200);
        build(overworld, opening, X, Blocks.BEDROCK);

        Entity entity = through(overworld, opening);
        // The first trip lands in the deep underworld within 3 blocks of the opening's own x and
        // z, so that level uses a 1:1 scale.
        assertInPortal(entity, deep, ModBlocks.UNDERWORLD_PORTAL_BLOCK);
        assertTrue(horizontal(entity.position(), opening) < 3);
        BlockPos built = entity.blockPosition();

        // Ticking again inside the exit sends the entity back to the exact opening it left.
        entity.tick();
        assertInPortal(entity, overworld, ModBlocks.UNDERWORLD_PORTAL_BLOCK);
        assertEquals(opening, entity.blockPosition());

        // A third tick must reuse the exit built on the first trip: the same block, and still only
        // one 6-block portal near it.
        entity.tick();
        assertEquals(built, entity.blockPosition());
        assertEquals(6, portalBlocks(deep, ModBlocks.UNDERWORLD_PORTAL_BLOCK, built));
    }

    @Test
    void inTheDeepUnderworldAnExitAtY160OrAboveWinsOverACloserOne() {
        ServerLevel overworld = level(Level.OVERWORLD);
        ServerLevel deep = level(DeepUnderWorld.DEEP_UNDERWORLD);
        BlockPos low = new BlockPos(3000, 70, 0);
        BlockPos high = new BlockPos(3100, 170, 0);
        // Both exits are built in the deep level with no ground under them; low sits at the
        // opening's own position, while high is 100 blocks east and at y 170.
        for (BlockPos exit : new BlockPos[]{low, high}) {
            build(deep, exit, X, null);
        }
        BlockPos opening = new BlockPos(3000, 70, 0);
        build(overworld, opening, X, Blocks.BEDROCK);
        // The trip picks high even though low lies directly at the opening's coordinates, 100
        // blocks closer.
        assertEquals(high, through(overworld, opening).blockPosition());
    }

    @Test
    void netherPortalScalesByEight() {
        ServerLevel deep = level(DeepUnderWorld.DEEP_UNDERWORLD);
        BlockPos opening = new BlockPos(800, 70, 1600);
        build(deep, opening, X, ModBlocks.MANTLE_BLOCK);

        Entity entity = through(deep, opening);
        assertInPortal(entity, level(Level.NETHER), ModBlocks.NETHER_PORTAL_BLOCK);
        // 800 / 8 = 100 and 1600 / 8 = 200, so the Nether exit must lie within 3 blocks of x 100,
        // z 200.
        assertTrue(horizontal(entity.position(), new BlockPos(100, 0, 200)) < 3);
        entity.tick();
        assertInPortal(entity, deep, ModBlocks.NETHER_PORTAL_BLOCK);
        // The way back multiplies by eight again and lands within 3 blocks of the deep opening.
        assertTrue(horizontal(entity.position(), opening) < 3);
    }

    @Test
    void spawnpointPortalFindsASafeSpotAtTheSpawn() {
        ServerLevel overworld = level(Level.OVERWORLD);
        overworld.setRespawnData(new LevelData.RespawnData(new BlockPos(10, 70, 20), 0.0F, 0.0F));
        // Lays a 9 by 9 stone floor at y 69, from x 6 to 14 and z 16 to 24, so the spawn and every
        // block up to 4 away from it have solid ground.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(6, 69, 16), new BlockPos(14, 69, 24))) {
            overworld.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        BlockPos opening = new BlockPos(-300, 70, 0);
        build(overworld, opening, X, null);

        Entity entity = through(overworld, opening);
        // Compared as strings, so the landing point must be exactly x 10.5, y 70.1, z 20.5:
        // centred on the spawn block and 0.1 above its floor.
        assertEquals(new Vec3(10.5, 70.1, 20.5).toString(), entity.position().toString());

        // Lava under the spawn block rules that block out, so the next trip must land on another
        // stone-floored block at y 70 no more than 4 blocks away on each axis.
        overworld.setBlock(new BlockPos(10, 69, 20), Blocks.LAVA.defaultBlockState(), 3);
        entity = through(overworld, opening);
        BlockPos landed = entity.blockPosition();
        assertNotEquals(new BlockPos(10, 70, 20), landed);
        assertEquals(70, landed.getY());
        assertTrue(Math.abs(landed.getX() - 10) <= 4 && Math.abs(landed.getZ() - 20) <= 4);
        assertTrue(overworld.getBlockState(landed.below()).is(Blocks.STONE));
    }

    @Test
    void randomPortalsJumpByTheirBandAndRememberAcrossARestart() throws Exception {
        ServerLevel overworld = level(Level.OVERWORLD);
        BlockPos mithril = new BlockPos(-1000, 70, 0);
        Block[] runes = {ModBlocks.MITHRIL_RUNE_JIA_BLOCK, ModBlocks.MITHRIL_RUNE_YI_BLOCK, ModBlocks.MITHRIL_RUNE_BING_BLOCK, ModBlocks.MITHRIL_RUNE_DING_BLOCK};
        // The four mithril runes go on the corners in TestHost's order: bottom left, bottom right,
        // top left, top right.
        build(overworld, mithril, X, null, runes);
        Vec3 first = through(overworld, mithril).position();
        double distance = horizontal(first, mithril);
        // The bounds leave 2 blocks of slack around a band of 5000 to 10000 blocks.
        assertTrue(distance > 4998 && distance < 10002, "mithril distance " + distance);
        // A second trip through the same portal must repeat the first trip's x and z rather than
        // roll a new point.
        Vec3 second = through(overworld, mithril).position();
        assertEquals(first.x, second.x);
        assertEquals(first.z, second.z);

        // With stone placed at y 100 in the landing column, the next trip must stand the entity on
        // top of it at exactly y 101.0.
        BlockPos ground = BlockPos.containing(first.x, 100, first.z);
        overworld.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        Entity standing = through(overworld, mithril);
        assertEquals(ground.above(), standing.blockPosition());
        assertEquals(101.0, standing.getY());

        BlockPos adamantium = new BlockPos(-1100, 70, 0);
        build(overworld, adamantium, X, null, ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK, ModBlocks.ADAMANTIUM_RUNE_YI_BLOCK, ModBlocks.ADAMANTIUM_RUNE_BING_BLOCK, ModBlocks.ADAMANTIUM_RUNE_DING_BLOCK);
        distance = horizontal(through(overworld, adamantium).position(), adamantium);
        // Adamantium runes give a farther band of 20000 to 30000 blocks, with the same 2 blocks of
        // slack.
        assertTrue(distance > 19998 && distance < 30002, "adamantium distance " + distance);

        // After saving, a second server starts on the same world folder through startServer, which
        // skips loading the mods; the portal is rebuilt there and must still lead to the first
        // mithril x and z.
        server.saveAll();
        MinecraftServer restarted = Launcher.startServer(runDir.resolve("world"));
        ServerLevel again = restarted.getLevel(Level.OVERWORLD);
        build(again, mithril, X, null, runes);
        Vec3 remembered = through(again, mithril).position();
        assertEquals(first.x, remembered.x);
        assertEquals(first.z, remembered.z);
    }

    @Test
    void portalForcerMixinFindsTheModPortalsFirst() throws Exception {
        ServerLevel deep = level(DeepUnderWorld.DEEP_UNDERWORLD);
        ServerLevel nether = level(Level.NETHER);
        BlockPos underworldPortal = new BlockPos(5000, 70, 5000);
        // The two portal blocks share the coordinates 5000, 70, 5000 but lie in different levels.
        deep.setBlock(underworldPortal, ModBlocks.UNDERWORLD_PORTAL_BLOCK.defaultBlockState(), 3);
        BlockPos netherPortal = new BlockPos(5000, 70, 5000);
        nether.setBlock(netherPortal, ModBlocks.NETHER_PORTAL_BLOCK.defaultBlockState(), 3);
        // The search point is 10 blocks off in x, 20 in z and 6 lower than the placed portals.
        BlockPos exit = new BlockPos(5010, 64, 5020);

        // From the deep level with toNether false, the injector must cancel and return the
        // underworld portal; with toNether true in the Nether, it must return the mod's Nether
        // portal block.
        assertEquals(Optional.of(underworldPortal), search(deep, exit, false));
        assertEquals(Optional.of(netherPortal), search(nether, exit, true));
        // a trip from the Nether to the Overworld keeps to vanilla's search, even beside an underworld portal
        ServerLevel overworld = level(Level.OVERWORLD);
        overworld.setBlock(underworldPortal, ModBlocks.UNDERWORLD_PORTAL_BLOCK.defaultBlockState(), 3);
        assertFalse(searchResult(overworld, exit, false).isCancelled());
    }

    private static Object search(ServerLevel level, BlockPos exit, boolean toNether) throws Exception {
        // Fails unless the injector cancelled, and then gives back the value that the injector
        // set.
        CallbackInfoReturnable<Optional<BlockPos>> cir = searchResult(level, exit, toNether);
        assertTrue(cir.isCancelled());
        return cir.getReturnValue();
    }

    /** Plays Mixin's part: the mixin's level is the forcer's, and its HEAD injector gets a cancellable callback. */
    private static CallbackInfoReturnable<Optional<BlockPos>> searchResult(ServerLevel level, BlockPos exit, boolean toNether) throws Exception {
        PortalForcerMixin mixin = new PortalForcerMixin() {
        };
        // The mixin's private level field is set by reflection, so the injector searches the level
        // under test.
        Field field = PortalForcerMixin.class.getDeclaredField("level");
        field.setAccessible(true);
        field.set(mixin, level);
        // Looked up by its exact parameter list: the exit position, the direction flag, the world
        // border and the callback.
        Method injector = PortalForcerMixin.class.getDeclaredMethod("findCustomPortal", BlockPos.class, boolean.class, WorldBorder.class, CallbackInfoReturnable.class);
        injector.setAccessible(true);
        // The second argument marks the callback as cancellable, which the injector needs before
        // it can cancel and set a return value.
        CallbackInfoReturnable<Optional<BlockPos>> cir = new CallbackInfoReturnable<>("findClosestPortalPosition", true);
        injector.invoke(mixin, exit, toNether, level.getWorldBorder(), cir);
        return cir;
    }
}
