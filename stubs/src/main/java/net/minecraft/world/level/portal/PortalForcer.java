// Stand-in for the host (Minecraft): the vanilla exit-portal search, which PortalForcerMixin runs ahead of.
package net.minecraft.world.level.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;

public class PortalForcer {
    private final ServerLevel level;

    public PortalForcer(ServerLevel level) {
        this.level = level;
    }

    /** The stand-in has no vanilla nether portal block, so the vanilla search finds nothing. */
    public Optional<BlockPos> findClosestPortalPosition(BlockPos exitPos, boolean toNether, WorldBorder worldBorder) {
        return Optional.empty();
    }
}
