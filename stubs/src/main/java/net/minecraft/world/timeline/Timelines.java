// Stand-in for the host (Minecraft): the vanilla timelines the mod names.
package net.minecraft.world.timeline;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Timelines {
    public static final ResourceKey<Timeline> OVERWORLD_DAY = ResourceKey.create(Registries.TIMELINE, Identifier.withDefaultNamespace("overworld_day"));

    private Timelines() {}
}
