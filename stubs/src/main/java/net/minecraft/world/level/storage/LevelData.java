// Stand-in for the host (Minecraft): level data; here only the respawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    record RespawnData(BlockPos pos, float yaw, float pitch) {
    }
}
