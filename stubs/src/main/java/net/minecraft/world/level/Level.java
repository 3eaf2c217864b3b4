// Stand-in for the host (Minecraft): a dimension's blocks, kept sparse (air elsewhere) between its min Y and height.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    /** The sounds played here, recorded instead of heard. */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public int getMinY() {
        return dimensionType.minY();
    }

    public int getMaxY() {
        return dimensionType.minY() + dimensionType.height() - 1;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, while Minecraft gives void air there.
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags argument is ignored, so no neighbour updates or client notifications follow;
     * Minecraft's setBlock drives those from these flags.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(at.asLong());
        } else {
            blocks.put(at.asLong(), state);
        }
        onBlockStateChange(at, old, state);
        if (!old.is(state.getBlock())) {
            old.onRemove(this, at, state, false);
        }
        state.onPlace(this, at, old, false);
        return true;
    }

    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public boolean isClientSide() {
        // This is always false here, while Minecraft returns true on a client level.
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public abstract RegistryAccess registryAccess();

    public abstract ClockManager clockManager();
}
