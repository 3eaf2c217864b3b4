// Stand-in for the host (Minecraft): entity poses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
