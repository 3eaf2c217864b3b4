/*
 * Sends its user to the Overworld's respawn point rather than to a matching portal, and can be lit
 * only in the Overworld. getPortalDestination reads the respawn position and rotation, moves the
 * position to a nearby standing spot via findSafeSpawnPos, and builds the teleport transition
 * itself. findClosestPortalPosition returns an empty Optional for every input. Each search stage
 * tests candidates with isSafePosition, which relies on isLava. tryLightPortal fills an obsidian
 * frame with spawn-point portal blocks but skips a frame whose bottom row touches bedrock, as
 * reported by hasBedrockBelow.
 */
package com.github.mitetra.deepunderworld.portal.protals;

import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.portal.ModPortalShape;
import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public class SpawnpointPortalBlock extends BasePortalBlock {
    private static final Logger LOGGER = LogUtils.getLogger();


    public SpawnpointPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns null when there is no Overworld level. Otherwise the transition uses zero velocity,
     * the respawn yaw and pitch, and an empty relative set, so position and rotation are applied
     * as absolute values.
     */
    @Override
    public @Nullable TeleportTransition getPortalDestination(ServerLevel currentLevel, @NonNull Entity entity, @NonNull BlockPos portalEntryPos) {
        // 1. 目标维度：主世界
        ServerLevel serverLevel = currentLevel.getServer().getLevel(Level.OVERWORLD);
        if (serverLevel == null) {
            return null;
        }

        // 2. 从世界中获取主世界当前的出生点数据
        LevelData.RespawnData respawnData = serverLevel.getRespawnData();
        BlockPos spawnPos = respawnData.pos();
        float spawnYaw = respawnData.yaw();
        float spawnPitch = respawnData.pitch();

        // 3. 目标位置：寻找安全的出生点
        BlockPos safePos = findSafeSpawnPos(serverLevel, spawnPos);
        // A safe spot at (10, 70, -5) becomes (10.5, 70.1, -4.5): centred on the block and lifted
        // 0.1 above its floor.
        Vec3 spawnVec = Vec3.atBottomCenterOf(safePos).add(0.0, 0.1, 0.0);

        // 4. 生成传送快照 (TeleportTransition)
        // 参数：目标世界, 目标位置, 速度(0), yaw, pitch, 两个标志(false), 相对量(空), 传送后动作(播放声音)
        return new TeleportTransition(
                serverLevel,
                spawnVec,
                Vec3.ZERO,
                spawnYaw,
                spawnPitch,
                false,
                false,
                Set.of(),
                TeleportTransition.PLAY_PORTAL_SOUND
        );
    }

    /**
     * 寻找安全的传送位置，从出生点上方120格开始向下搜索
     */
    private BlockPos findSafeSpawnPos(ServerLevel level, BlockPos spawnPos) {
        // Each of the three stages scans from the top down and returns the first safe spot it
        // meets. The highest safe spot therefore wins, even when it sits on something built above
        // the spawn. If every stage fails, the raw respawn position is returned.
        int spawnX = spawnPos.getX();
        int spawnZ = spawnPos.getZ();
        int spawnY = spawnPos.getY();

        int minY = level.getMinY();
        // If getMaxY() gives 320, maxY is 319; a spawn at Y 64 then gives searchTop 184, and a
        // spawn at Y 250 is capped at 319.
        int maxY = level.getMaxY() - 1;

        // 上限：出生点Y + 120，且不超过世界最大高度
        int searchTop = Math.min(spawnY + 120, maxY);

        LOGGER.info("Searching safe spawn pos from y={} down to y={} at ({}, {})",
                searchTop, spawnY, spawnX, spawnZ);

        // ==================== 第一阶段：完全垂直严格搜索 ====================
        // 从上限向下逐格扫描，只搜 (spawnX, y, spawnZ)
        for (int y = searchTop; y >= Math.max(spawnY, minY); y--) {
            // Stage one stays in the spawn column and never goes below the spawn's Y; with
            // searchTop 184 and spawn Y 64 that is 121 checks.
            BlockPos checkPos = new BlockPos(spawnX, y, spawnZ);
            if (isSafePosition(level, checkPos)) {
                LOGGER.info("Found safe position directly above spawn: {}", checkPos);
                return checkPos;
            }
        }

        // ==================== 第二阶段：小范围精细搜索（±4 格） ====================
        // 在 Y 从上限到世界最低点的每一层，搜索周围 ±4 格（9x9 范围）
        for (int y = searchTop; y >= minY; y--) {
            // Stage two scans every layer down to the world bottom. With searchTop 184 and minY
            // -64, that is 249 layers of 80 columns, up to 19920 checks. Within a layer, the
            // columns with dx -4 are tried first.
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // The centre is skipped at every height, so the spawn column below the spawn's
                    // Y is reached only by the heightmap stage.
                    if (dx == 0 && dz == 0) continue; // 跳过中心点
                    BlockPos checkPos = new BlockPos(spawnX + dx, y, spawnZ + dz);
                    if (isSafePosition(level, checkPos)) {
                        LOGGER.info("Found safe position near spawn: {}", checkPos);
                        return checkPos;
                    }
                }
            }
        }

        // ==================== 第三阶段：地表高度图回退 ====================
        // 如果在限制范围内都找不到，尝试使用地形高度
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, spawnX, spawnZ);
        // MOTION_BLOCKING gives the first Y above the column's highest motion-blocking block,
        // which is then tested like any other candidate.
        BlockPos surfacePos = new BlockPos(spawnX, surfaceY, spawnZ);
        if (isSafePosition(level, surfacePos)) {
            LOGGER.info("Found safe position at surface: {}", surfacePos);
            return surfacePos;
        }

        // ==================== 终极回退 ====================
        // 如果所有尝试都失败，回到原始出生点
        LOGGER.warn("Could not find safe position, falling back to spawn: {}", spawnPos);
        // The respawn position is used here without any safety check.
        return spawnPos;
    }

    /**
     * 检查位置是否安全
     */
    private boolean isSafePosition(ServerLevel level, BlockPos pos) {
        // Requires air at the feet and head and a non-air, fluid-free block beneath; a waterlogged
        // block beneath fails because its fluid state is not empty.
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState ground = level.getBlockState(pos.below());

        // 检查是否为空气（可生成）
        if (!feet.isAir() || !head.isAir()) {
            return false;
        }

        // 检查脚下是否有支撑（不能悬空、在水/岩浆中）
        if (ground.isAir() || !ground.getFluidState().isEmpty()) {
            return false;
        }

        // 检查是否有岩浆
        if (isLava(feet) || isLava(head) || isLava(ground)) {
            return false;
        }

        // 检查是否有其他危险方块
        if (feet.is(DANGEROUS_FOR_TELEPORTATION) || head.is(DANGEROUS_FOR_TELEPORTATION) || ground.is(DANGEROUS_FOR_TELEPORTATION)) {
            // A match of the danger tag at any of the three positions rejects the spot.
            return false;
        }

        return true;
    }

    /**
     * 检查方块是否为岩浆
     */
    private boolean isLava(BlockState state) {
        // True for the lava block itself or for any state whose fluid type is lava.
        return state.is(Blocks.LAVA) ||
                (!state.getFluidState().isEmpty() &&
                        state.getFluidState().getType().equals(Fluids.LAVA));
    }

    // SpawnPoint 不使用动态寻找，直接 override 改为始终返回空
    @Override
    public Optional<BlockPos> findClosestPortalPosition(ServerLevel newLevel, BlockPos approximateExitPos, boolean toUnder, boolean toNether, WorldBorder worldBorder) {
        // 就算传进来了参数，我们也坚决返回空
        return Optional.empty();
    }

    /**
     * 激活出生点传送门的专用逻辑
     * 包含下方基岩禁令
     */
    public static boolean tryLightPortal(Level level, BlockPos pos, Direction clickedFace) {
        // Returns true once a frame is filled. Returns false outside the Overworld, when the
        // clicked block is not obsidian, or when every direction finds either no shape or one
        // resting on bedrock.
        Block clickedBlock = level.getBlockState(pos).getBlock();

        // 1. 维度校验：必须在主世界点燃
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }

        // 2. 方块校验：必须点在黑曜石上
        if (!level.getBlockState(pos).is(Blocks.OBSIDIAN)) {
            return false;
        }

        // 3. 定义搜索方向：跟随点击面，再尝试四个水平方向寻找框架
        Direction[] searchDirections = new Direction[]{
                clickedFace,
                Direction.NORTH,
                Direction.SOUTH,
                Direction.EAST,
                Direction.WEST
        };

        for (Direction dir : searchDirections) {
            BlockPos innerPos = pos.relative(dir);

            // 核心寻形：利用底层 ModPortalShape
            Optional<ModPortalShape> shapeOptional = ModPortalShape.findEmptyPortalShape(
                    level,
                    innerPos,
                    clickedBlock,
                    ModBlocks.SPAWNPOINT_PORTAL_BLOCK,
                    false,
                    true
            );

            if (shapeOptional.isPresent()) {
                // A shape over bedrock is skipped, not refused outright, so a different frame
                // found from a later direction can still be lit.
                ModPortalShape shape = shapeOptional.get();

                // 4. 基岩禁令检查：在尝试放置前拦截下方有基岩的情况
                if (hasBedrockBelow(level, shape)) {
                    // 基岩上方不能激活，尝试其他方向
                    continue;
                }

                // 5. 放置方块
                shape.placePortalBlocks(level, ModBlocks.SPAWNPOINT_PORTAL_BLOCK);

                // 6. 播放音效
                level.playSound(null, innerPos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0f, level.getRandom().nextFloat() * 0.4f + 0.8f);

                return true;
            }
        }

        return false;
    }

    /**
     * 内部辅助：检查传送门底部的一整行是否接触了基岩
     */
    private static boolean hasBedrockBelow(Level level, ModPortalShape shape) {
        // Looks at the row one block below bottomLeft along the shape's axis, from one block
        // before bottomLeft to one block past its width. For width 2 on the X axis it checks X
        // offsets -1, 0, 1 and 2, and returns true at the first bedrock.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int width = shape.width;
        BlockPos bottomLeft = shape.bottomLeft;
        Direction.Axis axis = shape.axis;

        for (int i = -1; i <= width; i++) {
            if (axis == Direction.Axis.X) {
                mutablePos.set(bottomLeft.getX() + i, bottomLeft.getY() - 1, bottomLeft.getZ());
            } else {
                mutablePos.set(bottomLeft.getX(), bottomLeft.getY() - 1, bottomLeft.getZ() + i);
            }

            if (level.getBlockState(mutablePos).is(Blocks.BEDROCK)) {
                return true;
            }
        }
        return false;
    }
}
