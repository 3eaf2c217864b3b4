// Stand-in for the host (Minecraft): what every block has, its properties and the state base with its hooks.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Called by the level after this block's state was placed. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Called by the level after this block's state was replaced by another block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    /** Called by the host while an entity stands inside this block. */
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        private float destroyTime;
        private boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        /**
         * This sets only the destroy time, while Minecraft's one-argument strength sets the
         * explosion resistance to the same value as well.
         */
        public Properties strength(float strength) {
            this.destroyTime = strength;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        protected final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        private float destroySpeed;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = Map.copyOf(values);
            this.destroySpeed = owner.properties.destroyTime;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return tag.contains(owner);
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public float getDestroySpeed() {
            return destroySpeed;
        }

        public FluidState getFluidState() {
            // The block is asked again on each call, while Minecraft caches each state's fluid
            // state once.
            return owner.getFluidState(asState());
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            return property.getValueClass().cast(value);
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            }
            Map<Property<?>, Comparable<?>> wanted = new HashMap<>(values);
            wanted.put(property, value);
            return owner.getStateDefinition().getPossibleStates().stream()
                    .filter(state -> ((BlockStateBase) state).values.equals(wanted))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner));
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            owner.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity) {
            owner.entityInside(asState(), level, pos, entity);
        }

        @Override
        public String toString() {
            // This prints the map's own form in braces, while Minecraft prints name=value pairs
            // joined by commas in square brackets.
            return owner + (values.isEmpty() ? "" : values.toString());
        }
    }
}
