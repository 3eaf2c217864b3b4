// Stand-in for the host (Minecraft): what a use did.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    FAIL,
    PASS
}
