// Stand-in for the host (Minecraft): where and how an entity is moved.
package net.minecraft.world.level.portal;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 boolean missingRespawnBlock, boolean asPassenger, Set<Relative> relatives,
                                 PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = entity ->
            entity.level().playSound(null, entity.blockPosition(), SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.0F, 1.0F);

    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
