/*
 * Writes a replacement BiomeInfo into the private modifiedBiomeInfo field of a ModifiableBiomeInfo
 * by reflection. The Field is looked up once and cached for later calls. A missing or inaccessible
 * field is logged and swallowed, so callers carry on without the change.
 */
package com.github.mitetra.deepunderworld.worldgen;

import com.github.mitetra.deepunderworld.DeepUnderWorld;

import java.lang.reflect.Field;

import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * 通过反射修改 {@link ModifiableBiomeInfo} 中的 modifiedBiomeInfo 字段
 */
public final class BiomeMutationHelper {

    private static Field modifiedBiomeInfoField;
    /**
     * Becomes true only after getDeclaredField and setAccessible have both returned; if the lookup
     * throws, it stays false and the next call tries again.
     */
    private static boolean lookedUp = false;

    private BiomeMutationHelper() {}

    /**
     * 将修改后的 {@link ModifiableBiomeInfo.BiomeInfo} 写回 {@link ModifiableBiomeInfo}
     *
     * @param modifiable 目标生物群系信息
     * @param newInfo    修改后的 BiomeInfo
     */
    public static void writeBack(ModifiableBiomeInfo modifiable, ModifiableBiomeInfo.BiomeInfo newInfo) {
        try {
            if (!lookedUp) {
                modifiedBiomeInfoField = ModifiableBiomeInfo.class.getDeclaredField("modifiedBiomeInfo");
                modifiedBiomeInfoField.setAccessible(true);
                lookedUp = true;
            }
            modifiedBiomeInfoField.set(modifiable, newInfo);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            DeepUnderWorld.LOGGER.error("❌ 无法回写生物群系修改（字段访问失败）", e);
        }
    }
}
