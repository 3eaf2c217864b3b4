// Stand-in for the host (Minecraft): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent FLINTANDSTEEL_USE = new SoundEvent(Identifier.withDefaultNamespace("item.flintandsteel.use"));
    public static final SoundEvent GLASS_BREAK = new SoundEvent(Identifier.withDefaultNamespace("block.glass.break"));
    public static final SoundEvent PORTAL_TRAVEL = new SoundEvent(Identifier.withDefaultNamespace("block.portal.travel"));

    private SoundEvents() {}
}
