// Stand-in for the host (Minecraft): an entity type with its mob category and size.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player", MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Entity> WITCH = register("witch", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Entity> ITEM = register("item", MobCategory.MISC, 0.25F, 0.25F);
    private final MobCategory category;
    private final EntityDimensions dimensions;

    private EntityType(MobCategory category, EntityDimensions dimensions) {
        this.category = category;
        this.dimensions = dimensions;
    }

    private static EntityType<Entity> register(String name, MobCategory category, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(category, EntityDimensions.scalable(width, height)));
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
