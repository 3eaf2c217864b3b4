// Stand-in for the host (Minecraft): a loot condition that holds where its location predicate matches.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.advancements.predicates.LocationPredicate;
import net.minecraft.server.level.ServerLevel;

public record LocationCheck(LocationPredicate predicate) {
    public static LocationCheck checkLocation(LocationPredicate.Builder predicate) {
        return new LocationCheck(predicate.build());
    }

    public boolean test(ServerLevel level) {
        return predicate.matches(level);
    }
}
