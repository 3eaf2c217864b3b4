// Stand-in for the host (Minecraft): which POI type each block state stands for.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    private PoiTypes() {}

    public static void registerBlockStates(Holder<PoiType> poi, Set<BlockState> states) {
        for (BlockState state : states) {
            Holder<PoiType> previous = TYPE_BY_STATE.put(state, poi);
            if (previous != null) {
                throw new IllegalStateException("Point of interest " + poi + " is defined for a state already used by " + previous + ": " + state);
            }
        }
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }
}
