// Stand-in for the host (Minecraft): a level's points of interest, kept in step with its blocks.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new HashMap<>();

    /** Called by the level whenever a block changes. */
    public void update(BlockPos pos, BlockState state) {
        records.remove(pos);
        PoiTypes.forState(state).ifPresent(type -> records.put(pos, new PoiRecord(pos, type)));
    }

    /** Every record is kept in memory, so there is nothing to load. */
    public void ensureLoadedAndValid(Level level, BlockPos pos, int radius) {
    }

    /**
     * Occupancy is ignored here, unlike the host, which filters records by it.
     */
    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int radius, Occupancy occupancy) {
        return records.values().stream()
                .filter(record -> Math.abs(record.getPos().getX() - pos.getX()) <= radius && Math.abs(record.getPos().getZ() - pos.getZ()) <= radius)
                .filter(record -> typePredicate.test(record.getPoiType()));
    }

    public enum Occupancy {
        HAS_SPACE,
        IS_OCCUPIED,
        ANY
    }
}
