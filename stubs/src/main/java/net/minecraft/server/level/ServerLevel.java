// Stand-in for the host (Minecraft): a level on the server, with its POI index, world border and respawn data.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();
    private final WorldBorder worldBorder = new WorldBorder();
    private LevelData.RespawnData respawnData = new LevelData.RespawnData(new BlockPos(0, 64, 0), 0.0F, 0.0F);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    /** The Y above the highest block that is not air in the column, or the min Y when there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type argument is ignored, so every type counts any non-air block, while in Minecraft
        // types such as MOTION_BLOCKING skip blocks like flowers.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return getMinY();
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        poiManager.update(pos, newState);
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public ClockManager clockManager() {
        return server.clockManager();
    }
}
