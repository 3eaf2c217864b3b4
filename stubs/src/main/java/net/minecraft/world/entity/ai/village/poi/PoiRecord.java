// Stand-in for the host (Minecraft): one point of interest in a level.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public record PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
    public BlockPos getPos() {
        return pos;
    }

    public Holder<PoiType> getPoiType() {
        return poiType;
    }
}
