/*
 * Keeps a per-world record that maps a portal's identity to the block position it leads to. The
 * identity is the dimension plus the block id and position of four corner rune blocks. get has the
 * server's data storage load or create the one instance through TYPE. TYPE pairs the no-argument
 * constructor with CODEC, which writes the map as a "portals" list of PortalEntry records and
 * reads it back through the list constructor; a missing list reads as empty. Callers build a key
 * with PortalKey.fromCorners, then use hasTarget/getTarget to look up and setTarget to store.
 */
package com.github.mitetra.deepunderworld.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

public class RandomPortalSavedData extends SavedData {

    /**
     * Name under which the server's data storage files this record; changing it makes previously
     * stored targets unreachable.
     */
    private static final Identifier DATA_NAME = Identifier.fromNamespaceAndPath(
            "deepunderworld",
            "random_portal_memory"
    );

    // 存储映射，key 是门的标识 PortalKey，value 是目标 BlockPos
    private final Map<PortalKey, BlockPos> portalTargets = new HashMap<>();

    // Codec：将整个 Map 编码为条目列表
    public static final Codec<RandomPortalSavedData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    PortalEntry.CODEC.listOf().optionalFieldOf("portals", List.of())
                            .forGetter(data -> data.portalTargets.entrySet().stream()
                                    .map(entry -> new PortalEntry(entry.getKey(), entry.getValue()))
                                    .toList())
            ).apply(instance, RandomPortalSavedData::new)
    );

    /**
     * computeIfAbsent in get uses the constructor reference when nothing is stored yet and CODEC
     * when saved data exists.
     */
    public static final SavedDataType<RandomPortalSavedData> TYPE = new SavedDataType<>(
            DATA_NAME,
            RandomPortalSavedData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    // 无参构造
    public RandomPortalSavedData() {
        // Marking a fresh, empty instance dirty means it is written on the next save even if no
        // target is ever set.
        this.setDirty();
    }

    // 从列表构造
    private RandomPortalSavedData(List<PortalEntry> entries) {
        // If the stored list holds the same key twice, the later entry overwrites the earlier one.
        for (PortalEntry entry : entries) {
            portalTargets.put(entry.key, entry.target);
        }
        // Loaded data is also marked dirty, so it is written back on the next save.
        this.setDirty();
    }

    /**
     * computeIfAbsent returns the instance already held by the storage, loading or creating it on
     * first use.
     */
    public static RandomPortalSavedData get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    @Nullable
    public BlockPos getTarget(PortalKey key) {
        // Returns null when no target has been recorded for this key.
        return portalTargets.get(key);
    }

    public void setTarget(PortalKey key, BlockPos target) {
        // Replaces any earlier target for the same key; without setDirty the change would not be
        // saved.
        portalTargets.put(key, target);
        this.setDirty();
    }

    public boolean hasTarget(PortalKey key) {
        return portalTargets.containsKey(key);
    }

    /**
     * 门的唯一标识（不包含朝向）
     */
    public record PortalKey(ResourceKey<Level> dimension, List<RuneInfo> runes) {
        /**
         * The runes list is encoded in its stored (sorted) order, so a reloaded key still equals
         * one rebuilt by fromCorners.
         */
        public static final Codec<PortalKey> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(PortalKey::dimension),
                        RuneInfo.CODEC.listOf().fieldOf("runes").forGetter(PortalKey::runes)
                ).apply(instance, PortalKey::new)
        );

        /**
         * 从四个棋子位置构建 PortalKey（内部排序）
         */
        public static PortalKey fromCorners(Level level, BlockPos bl, BlockPos br, BlockPos tl, BlockPos tr) {
            // The corners are read in a fixed argument order, but that order is discarded by the
            // sort below.
            List<RuneInfo> runes = new ArrayList<>();
            runes.add(RuneInfo.fromBlock(level, bl));
            runes.add(RuneInfo.fromBlock(level, br));
            runes.add(RuneInfo.fromBlock(level, tl));
            runes.add(RuneInfo.fromBlock(level, tr));
            // 按位置排序，确保一致性
            runes.sort(Comparator.comparingLong(r -> r.pos().asLong()));
            // Because of the sort, passing the same four positions in any argument order yields
            // equal keys; the dimension makes identical layouts in different worlds distinct.
            return new PortalKey(level.dimension(), runes);
        }
    }

    /**
     * 单个棋子信息：方块类型 + 位置
     */
    public record RuneInfo(String blockId, BlockPos pos) {
        public static final Codec<RuneInfo> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.STRING.fieldOf("block").forGetter(RuneInfo::blockId),
                        BlockPos.CODEC.fieldOf("pos").forGetter(RuneInfo::pos)
                ).apply(instance, RuneInfo::new)
        );

        public static RuneInfo fromBlock(Level level, BlockPos pos) {
            // Only the block type is recorded, not its state properties.
            Block block = level.getBlockState(pos).getBlock();
            // The registry key as a string in namespace:path form, such as "minecraft:stone".
            String blockId = BuiltInRegistries.BLOCK.getKey(block).toString();
            return new RuneInfo(blockId, pos);
        }
    }

    /**
     * 序列化辅助类：包含 PortalKey 和 目标位置
     */
    public record PortalEntry(PortalKey key, BlockPos target) {
        /**
         * PortalEntry only exists to turn one map entry into a codec-friendly record for the
         * "portals" list.
         */
        public static final Codec<PortalEntry> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        PortalKey.CODEC.fieldOf("key").forGetter(PortalEntry::key),
                        BlockPos.CODEC.fieldOf("target").forGetter(PortalEntry::target)
                ).apply(instance, PortalEntry::new)
        );
    }
}
