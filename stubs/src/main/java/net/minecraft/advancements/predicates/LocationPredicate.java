// Stand-in for the host (Minecraft): a location check; here only the dimension.
package net.minecraft.advancements.predicates;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public record LocationPredicate(ResourceKey<Level> dimension) {
    /**
     * Only the dimension is checked here, while Minecraft's check also takes a position.
     */
    public boolean matches(ServerLevel level) {
        return dimension == null || level.dimension() == dimension;
    }

    public static class Builder {
        private ResourceKey<Level> dimension;

        public static Builder location() {
            return new Builder();
        }

        public Builder setDimension(ResourceKey<Level> dimension) {
            this.dimension = dimension;
            return this;
        }

        public LocationPredicate build() {
            return new LocationPredicate(dimension);
        }
    }
}
