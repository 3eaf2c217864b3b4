/*
 * Runs a portal block that sends an entity to a random distant point in the same level, and
 * provides static helpers that light, upgrade and downgrade such portals based on the rune blocks
 * at the frame corners. On each trip, getPortalDestination finds the frame corners from the entry
 * block and picks a distance band from the rune kind. It then reuses the target stored in
 * RandomPortalSavedData for those corners, or rolls and stores a new one. After that it searches
 * for ground in that column or the area around it and wraps the result in a TeleportTransition.
 * Lighting and upgrading both need four distinct rune blocks of one kind on the corners.
 * Downgrading replaces every inner block with a portal chosen by dimension and by the bedrock or
 * mantle found below.
 */
package com.github.mitetra.deepunderworld.portal.protals;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.block.BaseAdamantiumRuneBlock;
import com.github.mitetra.deepunderworld.block.BaseMithrilRuneBlock;
import com.github.mitetra.deepunderworld.data.RandomPortalSavedData;
import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.portal.ModPortalShape;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * 随机传送门方块
 */
public class RandomPortalBlock extends BasePortalBlock {
    
    private static final Logger LOGGER = LogUtils.getLogger();

    public RandomPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
    
    // 传送距离配置
    private static final int MITHRIL_MIN = 5000;
    /**
     * Each bound is a horizontal block distance from the entry block. getPortalDestination uses
     * the adamantium pair only when detectRuneType reports ADAMANTIUM; every other outcome uses
     * the mithril pair.
     */
    private static final int MITHRIL_MAX = 10000;
    private static final int ADAMANTIUM_MIN = 20000;
    private static final int ADAMANTIUM_MAX = 30000;

    /**
     * 传送逻辑：基于传送门框架的持久化随机传送
     */
    public @Nullable TeleportTransition getPortalDestination(ServerLevel currentLevel, @NonNull Entity entity, @NonNull BlockPos portalEntryPos) {
        // 1. 检测符文类型
        RuneType runeType = detectRuneType(currentLevel, portalEntryPos);
        // detectRuneType returns MITHRIL for mixed, non-rune or unfound corners, so any frame that
        // is not fully adamantium falls into the 5000 to 10000 band.
        int minDist, maxDist;
        
        if (runeType == RuneType.ADAMANTIUM) {
            minDist = ADAMANTIUM_MIN;
            maxDist = ADAMANTIUM_MAX;
        } else {
            minDist = MITHRIL_MIN;
            maxDist = MITHRIL_MAX;
        }
        
        // 2. 查找传送门框架四角坐标
        FourCorners corners = findPortalCorners(currentLevel, portalEntryPos);
        
        BlockPos targetPos;
        boolean fromMemory = false;
        
        // The key comes from the frame corners rather than the entry block. In a rectangular
        // portal, every entry block walks to the same bottom-left block and the same corners, so
        // all of them share one stored target.
        if (corners != null) {
            // 3. 生成基于四角的持久化键
            RandomPortalSavedData savedData = RandomPortalSavedData.get(currentLevel.getServer());
            RandomPortalSavedData.PortalKey key = RandomPortalSavedData.PortalKey.fromCorners(
                currentLevel,
                corners.bottomLeft,
                corners.bottomRight,
                corners.topLeft,
                corners.topRight
            );
            
            // 4. 尝试读取已保存的目标坐标
            BlockPos savedTarget = savedData.getTarget(key);
            
            // A stored target holds only X and Z, with Y 0. The ground search below runs again on
            // every trip, so the landing height follows the terrain as it is now.
            if (savedTarget != null) {
                // 找到记忆，使用保存的坐标
                targetPos = savedTarget;
                fromMemory = true;
                LOGGER.info("🔮 找到传送记忆，目标: {}", targetPos);
            } else {
                // 第一次传送：生成新的目标坐标
                targetPos = generateRandomTarget(currentLevel, portalEntryPos, minDist, maxDist);
                // 保存到地图数据
                savedData.setTarget(key, targetPos);
                LOGGER.info("✨ 生成新的传送目标: {} (已记录)", targetPos);
            }
        } else {
            // 如果找不到四角，使用纯随机目标
            LOGGER.warn("⚠️ 找不到传送门四角，使用纯随机");
            // Nothing is stored on this path, so each trip through such a portal rolls a fresh
            // target.
            targetPos = generateRandomTarget(currentLevel, portalEntryPos, minDist, maxDist);
        }
        
        // 5. 查找安全的落脚点
        int groundY = findGroundY(currentLevel, targetPos);
        // Integer.MIN_VALUE is the failure value from findGroundY. No real block height can take
        // that value, so testing for it cannot be confused with a found ground level.
        if (groundY == Integer.MIN_VALUE) {
            // 主搜索失败，在目标周围区域内搜索
            LOGGER.warn("Primary search failed, searching 16x16 area around target...");
            // The area search covers a radius of 16 in X and Z, so 33 by 33 columns, scanned from
            // the top down. It moves column to the block where it found ground.
            BlockPos.MutableBlockPos column = targetPos.mutable();
            // When the area search also fails, column is never written. targetPos then keeps the
            // original random X and Z.
            groundY = findGroundYInArea(currentLevel, column, 16);
            targetPos = column.immutable();
        }
        if (groundY == Integer.MIN_VALUE) {
            // 最后方案：使用传送门入口位置
            LOGGER.error("Could not find safe ground anywhere, using portal entry pos as fallback");
            // In this last case only the height comes from the entry block; X and Z still belong
            // to the random target.
            groundY = portalEntryPos.getY();
        }
        
        // The entity stands at the centre of the column, one block above the ground block.
        // Example: ground found at Y 63 in column (7600, 200) gives (7600.5, 64, 200.5).
        Vec3 targetVec = new Vec3(targetPos.getX() + 0.5, groundY + 1, targetPos.getZ() + 0.5);
        
        // 6. 进一步调整位置以确保碰撞箱安全
        EntityDimensions dimensions = entity.getDimensions(entity.getPose());
        // The entity's size in its current pose is passed on, so a crouching or swimming entity is
        // checked with its smaller box.
        targetVec = findSafeTeleportPosition(currentLevel, targetVec, dimensions);
        
        // The log prints groundY, not targetVec.y, so the height shown can differ from the
        // position after findSafeTeleportPosition adjusts it.
        LOGGER.info("✨ 随机传送 [{}类型，{}~{}格]：从 {} 传送到 ({}, {}, {}){}", 
            runeType == RuneType.ADAMANTIUM ? "精金" : "秘银", minDist, maxDist, portalEntryPos, 
            targetVec.x, groundY, targetVec.z, fromMemory ? " [记忆]" : " [新生成]");
        
        // Passing currentLevel keeps the entity in its own dimension. Vec3.ZERO clears its motion,
        // and its current yaw and pitch are kept.
        return new TeleportTransition(
            currentLevel,
            targetVec,
            Vec3.ZERO,
            entity.getYRot(),
            entity.getXRot(),
            false,
            false,
            Set.of(),
            TeleportTransition.PLAY_PORTAL_SOUND
        );
    }
    
    /**
     * 生成随机目标坐标
     */
    private BlockPos generateRandomTarget(ServerLevel level, BlockPos origin, int minDist, int maxDist) {
        // A new unseeded Random is made on each call rather than taking the level's random source.
        // Targets therefore do not follow the world seed.
        Random random = new Random();
        double angle = random.nextDouble() * 2 * Math.PI;
        // The angle is uniform over the full circle and the distance is uniform in [minDist,
        // maxDist). Example: with mithril bounds and a draw of 0.5, the distance is 5000 + 0.5 ×
        // 5000 = 7500.
        double distance = minDist + random.nextDouble() * (maxDist - minDist);
        
        // With origin (100, 64, 200), angle 0 and distance 7500, this gives targetX 7600 and
        // targetZ 200.
        double targetX = origin.getX() + Math.cos(angle) * distance;
        double targetZ = origin.getZ() + Math.sin(angle) * distance;
        
        // The int casts truncate toward zero, so -7400.7 becomes -7400. Y is set to 0 because
        // callers take the height from the ground search.
        return new BlockPos((int)targetX, 0, (int)targetZ);
    }
    
    /**
     * 符文类型枚举
     */
    private enum RuneType {
        MITHRIL,
        ADAMANTIUM
    }
    
    /**
     * 检测传送门使用的符文类型
     */
    private static RuneType detectRuneType(Level level, BlockPos portalPos) {
        // 查找传送门框架的四个角
        FourCorners corners = findPortalCorners(level, portalPos);
        // This performs its own corner lookup, separate from the one in getPortalDestination.
        if (corners == null) {
            return RuneType.MITHRIL; // 默认秘银
        }
        
        // 检查四角方块类型
        Block bl = level.getBlockState(corners.bottomLeft).getBlock();
        Block br = level.getBlockState(corners.bottomRight).getBlock();
        Block tl = level.getBlockState(corners.topLeft).getBlock();
        Block tr = level.getBlockState(corners.topRight).getBlock();
        
        // 判断类型
        boolean allMithril = bl instanceof BaseMithrilRuneBlock &&
                       br instanceof BaseMithrilRuneBlock &&
                       tl instanceof BaseMithrilRuneBlock &&
                       tr instanceof BaseMithrilRuneBlock;
        
        boolean allAdamantium = bl instanceof BaseAdamantiumRuneBlock &&
                          br instanceof BaseAdamantiumRuneBlock &&
                          tl instanceof BaseAdamantiumRuneBlock &&
                          tr instanceof BaseAdamantiumRuneBlock;
        
        // Only four adamantium corners give ADAMANTIUM. Unlike checkRuneCorners, this does not
        // require the four runes to be distinct, and any mix defaults to MITHRIL.
        if (allAdamantium) {
            return RuneType.ADAMANTIUM;
        }
        
        return RuneType.MITHRIL; // 默认秘银
    }
    
    /**
     * 查找传送门框架四角坐标
     * @return [左下, 右下, 左上, 右上] 四个角的方块坐标
     */
    @Nullable
    public static FourCorners findPortalCorners(Level level, BlockPos portalPos) {
        BlockState state = level.getBlockState(portalPos);
        
        // 确定轴向
        Direction.Axis axis;
        // A portal block that carries HORIZONTAL_AXIS decides the axis itself. Otherwise a portal
        // neighbour to the east or west means X, and anything else means Z.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
        } else {
            // 检查相邻
            if (level.getBlockState(portalPos.east()).getBlock() instanceof BasePortalBlock ||
                level.getBlockState(portalPos.west()).getBlock() instanceof BasePortalBlock) {
                axis = Direction.Axis.X;
            } else {
                axis = Direction.Axis.Z;
            }
        }
        
        // 查找边界
        Direction widthDir = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction heightDir = Direction.UP;
        
        // 先找到左边界
        BlockPos.MutableBlockPos mutable = portalPos.mutable();
        // The walk goes against widthDir for at most MAX_WIDTH steps. At the first non-portal
        // block it steps forward again, so mutable rests on the last portal block in that row.
        for (int i = 0; i < ModPortalShape.MAX_WIDTH; i++) {
            mutable.move(widthDir.getOpposite());
            if (!(level.getBlockState(mutable).getBlock() instanceof BasePortalBlock)) {
                mutable.move(widthDir); // 退回
                break;
            }
        }
        BlockPos bottomLeft = mutable.immutable();
        
        // 向下找底边
        while (bottomLeft.getY() > level.getMinY()) {
            BlockPos below = bottomLeft.below();
            if (level.getBlockState(below).getBlock() instanceof BasePortalBlock) {
                bottomLeft = below;
            } else {
                break;
            }
        }
        
        // 找到宽度和高度
        int width = 0;
        mutable.set(bottomLeft);
        while (level.getBlockState(mutable).getBlock() instanceof BasePortalBlock) {
            width++;
            mutable.move(widthDir);
        }
        
        int height = 0;
        mutable.set(bottomLeft);
        while (level.getBlockState(mutable).getBlock() instanceof BasePortalBlock) {
            height++;
            mutable.move(heightDir);
        }
        
        // 计算四角方块坐标（框架方块，不是传送门方块）
        BlockPos blCorner, brCorner, tlCorner, trCorner;
        
        // Corners sit one block outside the inner rectangle. Example: an X-axis portal 2 wide and
        // 3 tall with bottomLeft (10, 65, 5) gives corners (9, 64, 5), (12, 64, 5), (9, 68, 5) and
        // (12, 68, 5).
        if (axis == Direction.Axis.X) {
            // X轴传送门：框架在Z平面
            blCorner = new BlockPos(bottomLeft.getX() - 1, bottomLeft.getY() - 1, bottomLeft.getZ());
            brCorner = new BlockPos(bottomLeft.getX() + width, bottomLeft.getY() - 1, bottomLeft.getZ());
            tlCorner = new BlockPos(bottomLeft.getX() - 1, bottomLeft.getY() + height, bottomLeft.getZ());
            trCorner = new BlockPos(bottomLeft.getX() + width, bottomLeft.getY() + height, bottomLeft.getZ());
        } else {
            // Z轴传送门：框架在X平面
            blCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() - 1, bottomLeft.getZ() - 1);
            brCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() - 1, bottomLeft.getZ() + width);
            tlCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() + height, bottomLeft.getZ() - 1);
            trCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() + height, bottomLeft.getZ() + width);
        }
        
        LOGGER.info("📍 找到传送门框架四角：左下={}, 右下={}, 左上={}, 右上={}", 
            blCorner, brCorner, tlCorner, trCorner);
        
        return new FourCorners(blCorner, brCorner, tlCorner, trCorner);
    }
    
    /**
     * 符文方块放下时：升级其所在角对角相邻的传送门
     */
    public static void tryUpgradeBesideRune(Level level, BlockPos runePos) {
        // Nothing happens when no portal block touches the rune diagonally. tryUpgradePortal also
        // does nothing if that portal is already a random one.
        BlockPos portalPos = findPortalBesideCorner(level, runePos);
        if (portalPos != null) {
            tryUpgradePortal(level, portalPos);
        }
    }

    /**
     * 符文方块移除时：降级其所在角对角相邻的传送门（忽略符文自身的位置）
     */
    public static void tryDowngradeBesideRune(Level level, BlockPos runePos) {
        // runePos is passed as the position to ignore, so the rune being removed no longer counts
        // toward the corner check.
        BlockPos portalPos = findPortalBesideCorner(level, runePos);
        if (portalPos != null) {
            tryDowngradePortal(level, portalPos, runePos);
        }
    }

    /**
     * 找到与框架角对角相邻的传送门列，返回该列最底部的传送门方块
     * （determineTargetPortal 从这里向下统计基岩或地幔）
     */
    @Nullable
    private static BlockPos findPortalBesideCorner(Level level, BlockPos corner) {
        // Eight positions are tried in order: north, south, east, then west, each one block up
        // before one block down. The first portal block found wins. Example: a top-left rune at
        // (9, 68, 5) misses at (10, 69, 5) but hits at (10, 67, 5).
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            for (int dy : new int[]{1, -1}) {
                BlockPos pos = corner.relative(dir).above(dy);
                if (level.getBlockState(pos).getBlock() instanceof BasePortalBlock) {
                    // From the hit, the walk goes down the portal column to its lowest block. In
                    // the example above it ends at (10, 65, 5), the block just above the bottom
                    // frame row.
                    while (level.getBlockState(pos.below()).getBlock() instanceof BasePortalBlock) {
                        pos = pos.below();
                    }
                    return pos;
                }
            }
        }
        return null;
    }

    /**
     * 传送门四角坐标
     */
    public static class FourCorners {
        /**
         * The four positions are frame blocks outside the portal rectangle, not portal blocks.
         * Callers read them to check the rune blocks.
         */
        public final BlockPos bottomLeft;
        public final BlockPos bottomRight;
        public final BlockPos topLeft;
        public final BlockPos topRight;
        
        FourCorners(BlockPos bl, BlockPos br, BlockPos tl, BlockPos tr) {
            this.bottomLeft = bl;
            this.bottomRight = br;
            this.topLeft = tl;
            this.topRight = tr;
        }
    }
    
    /**
     * 查找安全的地面Y坐标
     * 从下往上扫描，取最高的一个有固体方块且上面2格都是空气的地方
     */
    private int findGroundY(ServerLevel level, BlockPos pos) {
        // 扫描范围：从 minY+1 到 maxY-1
        int maxY = level.getMaxY() - 1;
        // The scan runs from minY + 1 up to getMaxY() - 2. The second block above a candidate
        // therefore reaches at most getMaxY().
        int minY = level.getMinY();
        
        LOGGER.info("🔍 搜索地面：minY={}, maxY={}, 位置=({}, {})", minY, maxY, pos.getX(), pos.getZ());
        
        // 从 minY+1 向上搜索，找到最高的安全位置
        int groundY = minY;
        boolean found = false;
        // Every match overwrites groundY, so the loop ends with the highest safe spot in the
        // column, not the first one found from below.
        for (int y = minY + 1; y < maxY; y++) {
            BlockPos checkPos = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = level.getBlockState(checkPos);  // 脚下方块
            BlockState above1 = level.getBlockState(checkPos.above());  // 头部方块
            BlockState above2 = level.getBlockState(checkPos.above(2));  // 头顶方块
            
            // 检查是否是安全的落点：
            // - 头部和上方2格都没有液体
            // - 头部和上方2格都不是传送危险方块
            // - 脚下是非空气、无液体、不是基岩且不是传送危险方块的方块
            // - 头部和上方2格都是空气（确保玩家能站下）
            if (!above1.getFluidState().isEmpty() || 
                !above2.getFluidState().isEmpty() ||
                above1.is(DANGEROUS_FOR_TELEPORTATION) ||
                above2.is(DANGEROUS_FOR_TELEPORTATION)) {
                // Any fluid or teleport-dangerous block in the two blocks above skips this height
                // before the ground block is even checked.
                continue;
            }
            
            // 脚下必须是固体方块，且不在液体内
            boolean solidGround = !state.isAir() && state.getFluidState().isEmpty() && !state.is(Blocks.BEDROCK) && !state.is(DANGEROUS_FOR_TELEPORTATION);
            
            // 头部和上方2格必须是空气（确保玩家能站下）
            boolean spaceAbove = above1.isAir() && above2.isAir();
            
            // Example: grass at 63 with air at 64 and 65 qualifies. A cave floor at 20 that
            // matched earlier is replaced by this higher match.
            if (solidGround && spaceAbove) {
                groundY = y;
                found = true;
            }
        }
        
        if (found) {
            LOGGER.info("📍 找到地面 Y={}, 方块: {}", groundY, level.getBlockState(new BlockPos(pos.getX(), groundY, pos.getZ())).getBlock());
            return groundY;
        }
        
        // 没找到合适的地面，返回错误标记
        LOGGER.warn("⚠️ 未找到合适地面，返回最低高度 {}", minY);
        // Integer.MIN_VALUE lies outside every world height, so getPortalDestination can test for
        // it directly.
        return Integer.MIN_VALUE; // 返回特殊值表示失败
    }
    
    /**
     * 在指定半径的区域内查找地面
     */
    private int findGroundYInArea(ServerLevel level, BlockPos.MutableBlockPos pos, int radius) {
        // Height is the outer loop, from the top down. All 33 × 33 columns are tried at one height
        // before the next lower one, so the highest ground in the area wins. Ties go to the
        // smallest dx, then the smallest dz.
        int maxY = level.getMaxY() - 1;
        int minY = level.getMinY();
        
        // 从最高点向下搜索，找到第一个安全的地面
        for (int y = maxY; y > minY; y--) {
            // 检查中心点周围 radius 范围内的所有点
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Each height costs up to 1089 columns and three block reads per column, so a
                    // failing search over a tall world reads a very large number of blocks.
                    BlockPos checkPos = new BlockPos(pos.getX() + dx, y, pos.getZ() + dz);
                    BlockState state = level.getBlockState(checkPos);
                    BlockState above1 = level.getBlockState(checkPos.above());
                    BlockState above2 = level.getBlockState(checkPos.above(2));
                    
                    // 检查是否是安全的落点
                    if (!above1.getFluidState().isEmpty() || 
                        !above2.getFluidState().isEmpty() ||
                        above1.is(DANGEROUS_FOR_TELEPORTATION) ||
                        above2.is(DANGEROUS_FOR_TELEPORTATION)) {
                        continue;
                    }
                    
                    boolean solidGround = !state.isAir() && state.getFluidState().isEmpty() && !state.is(Blocks.BEDROCK) && !state.is(DANGEROUS_FOR_TELEPORTATION);
                    boolean spaceAbove = above1.isAir() && above2.isAir();
                    
                    if (solidGround && spaceAbove) {
                        // 找到第一个合适的位置，返回这个Y坐标（从高到低搜索）
                        LOGGER.info("Found safe ground in area at y={}, pos=({}, {}, {})", y, checkPos.getX(), y, checkPos.getZ());
                        // The found position is written into the caller's mutable position, and
                        // only on success. That lets the caller move the landing column to it.
                        pos.set(checkPos);
                        return y;
                    }
                }
            }
        }
        
        return Integer.MIN_VALUE; // 没找到
    }
    
    /**
     * 检查是否是岩浆
     */
    private boolean isLava(BlockState state) {
        // The block check matches lava blocks at any level. The fluid check adds other blocks
        // whose fluid state is source lava.
        return state.is(Blocks.LAVA) || !state.getFluidState().isEmpty() && state.getFluidState().getType().equals(Fluids.LAVA);
    }
    
    /**
     * 检查是否是安全的液体（如水）
     */
    private boolean isSafeFluid(BlockState state) {
        // Any non-empty fluid state that is not lava counts, such as water or a waterlogged block.
        return !state.getFluidState().isEmpty() && !isLava(state);
    }
    
    /**
     * 随机传送门不查找最近的传送门，始终返回empty
     */
    @Override
    public Optional<BlockPos> findClosestPortalPosition(ServerLevel newLevel, BlockPos approximateExitPos, 
                                                       boolean toUnder, boolean toNether, 
                                                       WorldBorder worldBorder) {
        // 随机传送门在实际传送时会自己生成坐标，不需要找最近的传送门
        return Optional.empty();
    }
    
    /**
     * 尝试点燃随机传送门
     * 支持秘银/精金符文类型检测
     */
    public static boolean tryLightPortal(Level level, BlockPos pos, Direction clickedFace) {
        LOGGER.info("🔍 随机传送门检测开始！位置: {}", pos);
        
        // Only obsidian passes the check below. clickedBlock is therefore obsidian whenever it
        // reaches findEmptyPortalShape as the frame block.
        Block clickedBlock = level.getBlockState(pos).getBlock();
        
        // 必须是黑曜石
        if (!level.getBlockState(pos).is(Blocks.OBSIDIAN)) {
            return false;
        }
        
        // 构建所有允许的符文块集合（秘银 + 精金）
        Set<Block> allRuneBlocks = new HashSet<>();
        // 添加秘银符文块
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_JIA_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_YI_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_BING_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_DING_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_WU_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_JI_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_GENG_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_XIN_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_REN_BLOCK);
        allRuneBlocks.add(ModBlocks.MITHRIL_RUNE_GUI_BLOCK);
        // 添加精金符文块
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_YI_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_BING_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_DING_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_WU_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_JI_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_GENG_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_XIN_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_REN_BLOCK);
        allRuneBlocks.add(ModBlocks.ADAMANTIUM_RUNE_GUI_BLOCK);
        
        // 从点击面的相邻位置开始搜索传送门框架
        // 依次尝试：点击面 -> 北 -> 南 -> 东 -> 西
        Direction[] searchDirections = {
            clickedFace,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.EAST,
            Direction.WEST
        };
        
        // The clicked face is tried first. It may repeat one of the four fixed directions, which
        // simply scans that inner position again.
        for (Direction dir : searchDirections) {
            BlockPos innerPos = pos.relative(dir);
            
            // 根据维度决定传送门的检测参数
            boolean checkMantle = false;
            boolean reverseBedrock = false;
            
            // The dimension test does not depend on dir. In any dimension other than the three
            // listed, every iteration continues and the method returns false.
            if (level.dimension() == Level.OVERWORLD) {
                // 主世界：启用反向基岩检测
                reverseBedrock = true;
            } else if (level.dimension() == DeepUnderWorld.DEEP_UNDERWORLD) {
                // 深渊世界
                checkMantle = false;
            } else if (level.dimension() == Level.NETHER) {
                // 地狱
                checkMantle = false;
            } else {
                // 其他维度不支持
                continue;
            }
            
            // 使用自定义逻辑查找空传送门框架（支持秘银和精金符文块）
            Optional<ModPortalShape> shape = ModPortalShape.findEmptyPortalShape(
                level, innerPos, clickedBlock, 
                ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK,
                checkMantle,
                reverseBedrock,
                allRuneBlocks
            );
            
            // The shape search passes the mithril random portal block for both kinds. The block
            // actually placed is chosen after the rune check.
            if (shape.isPresent()) {
                LOGGER.info("✅ 找到传送门形状，开始检测符文石...");
                // 找到传送门框架，但需要检测四角是否都是符文石
                RuneCheckResult runeResult = checkRuneCorners(level, shape.get());
                
                if (runeResult.valid) {
                    // 符文石检测通过，决定点燃哪种传送门
                    Block portalBlock = runeResult.isMithril 
                        ? ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK 
                        : ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK;
                    
                    // Placement uses the block chosen from the runes, so a frame with four
                    // distinct adamantium runes lights an adamantium random portal.
                    shape.get().placePortalBlocks(level, portalBlock);
                    
                    // The pitch is uniform in [0.8, 1.2).
                    level.playSound(null, innerPos, SoundEvents.FLINTANDSTEEL_USE, 
                                  SoundSource.BLOCKS, 1.0F, 
                                  level.getRandom().nextFloat() * 0.4F + 0.8F);
                    
                    LOGGER.info("🎉 {}随机传送门激活成功！", runeResult.isMithril ? "秘银" : "精金");
                    return true;
                } else {
                    // A failed rune check moves on to the next direction instead of returning, so
                    // another frame around the same obsidian can still light.
                    LOGGER.info("❌ 符文石检测失败，跳过");
                }
            }
        }
        
        LOGGER.info("❌ 未找到符合条件的随机传送门框架");
        return false;
    }
    
    /**
     * 符文石检测结果
     */
    private static class RuneCheckResult {
        /**
         * isMithril carries meaning only when valid is true; fail() sets both to false.
         */
        final boolean valid;
        final boolean isMithril;
        
        private RuneCheckResult(boolean valid, boolean isMithril) {
            this.valid = valid;
            this.isMithril = isMithril;
        }
        
        static RuneCheckResult success(boolean isMithril) {
            return new RuneCheckResult(true, isMithril);
        }
        
        static RuneCheckResult fail() {
            return new RuneCheckResult(false, false);
        }
    }
    
    /**
     * 检查传送门框架四角是否都是符文石
     * @return 检测结果，包含是否有效和是否是秘银
     */
    private static RuneCheckResult checkRuneCorners(Level level, ModPortalShape shape) {
        // 根据传送门形状计算四角
        BlockPos bottomLeft = shape.bottomLeft;
        // Corner positions come from the shape's own bottomLeft, width, height and axis, not from
        // findPortalCorners.
        int width = shape.width;
        int height = shape.height;
        Direction.Axis axis = shape.axis;
        
        // 计算四角方块坐标（框架方块，不是传送门方块）
        BlockPos blCorner, brCorner, tlCorner, trCorner;
        
        // Example: an X-axis shape with bottomLeft (10, 65, 5), width 2 and height 3 checks (11,
        // 64, 5), (8, 64, 5), (11, 68, 5) and (8, 68, 5). Z-axis shapes use the same offsets as
        // findPortalCorners.
        if (axis == Direction.Axis.X) {
            // X轴传送门：框架在Z平面
            blCorner = new BlockPos(bottomLeft.getX() + 1, bottomLeft.getY() - 1, bottomLeft.getZ());
            brCorner = new BlockPos(bottomLeft.getX() - width, bottomLeft.getY() - 1, bottomLeft.getZ());
            tlCorner = new BlockPos(bottomLeft.getX() + 1, bottomLeft.getY() + height, bottomLeft.getZ());
            trCorner = new BlockPos(bottomLeft.getX() - width, bottomLeft.getY() + height, bottomLeft.getZ());
        } else {
            // Z轴传送门：框架在X平面
            blCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() - 1, bottomLeft.getZ() - 1);
            brCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() - 1, bottomLeft.getZ() + width);
            tlCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() + height, bottomLeft.getZ() - 1);
            trCorner = new BlockPos(bottomLeft.getX(), bottomLeft.getY() + height, bottomLeft.getZ() + width);
        }
        
        // 检查四个角是否都是符文石
        Block blBlock = level.getBlockState(blCorner).getBlock();
        Block brBlock = level.getBlockState(brCorner).getBlock();
        Block tlBlock = level.getBlockState(tlCorner).getBlock();
        Block trBlock = level.getBlockState(trCorner).getBlock();
        
        // 判断是否为符文石（秘银或精金）
        boolean blRune = blBlock instanceof BaseMithrilRuneBlock ||
                        blBlock instanceof BaseAdamantiumRuneBlock;
        boolean brRune = brBlock instanceof BaseMithrilRuneBlock ||
                        brBlock instanceof BaseAdamantiumRuneBlock;
        boolean tlRune = tlBlock instanceof BaseMithrilRuneBlock ||
                        tlBlock instanceof BaseAdamantiumRuneBlock;
        boolean trRune = trBlock instanceof BaseMithrilRuneBlock ||
                        trBlock instanceof BaseAdamantiumRuneBlock;
        
        // Three rules apply in order: every corner is a rune of either kind, all four are the same
        // kind, and all four are distinct blocks.
        if (blRune && brRune && tlRune && trRune) {
            // 检查四个角是否都是同一类型
            boolean allMithril = blBlock instanceof BaseMithrilRuneBlock &&
                          brBlock instanceof BaseMithrilRuneBlock &&
                          tlBlock instanceof BaseMithrilRuneBlock &&
                          trBlock instanceof BaseMithrilRuneBlock;
            
            boolean allAdamantium = blBlock instanceof BaseAdamantiumRuneBlock &&
                              brBlock instanceof BaseAdamantiumRuneBlock &&
                              tlBlock instanceof BaseAdamantiumRuneBlock &&
                              trBlock instanceof BaseAdamantiumRuneBlock;
            
            if (!allMithril && !allAdamantium) {
                LOGGER.info("❌ 符文石类型不一致");
                return RuneCheckResult.fail();
            }
            
            // 检查四个角是否都不同（防止放重复的）
            // 使用Block对象比较，因为符文石方块是单例的
            Set<Block> uniqueRunes = new HashSet<>(Arrays.asList(
                blBlock, brBlock, tlBlock, trBlock
            ));
            
            // Example: jia, yi, jia and bing runes give a set of size 3 and fail, even when all
            // four are mithril.
            if (uniqueRunes.size() < 4) {
                LOGGER.info("❌ 符文石有重复（{}种不同的），需要4种", uniqueRunes.size());
                return RuneCheckResult.fail();
            }
            
            LOGGER.info("✅ 符文石检测通过：{}类型，4种不同变种", allMithril ? "秘银" : "精金");
            return RuneCheckResult.success(allMithril);
        }
        
        LOGGER.info("❌ 四个角不都是符文石：左下={}, 右下={}, 左上={}, 右上={}", 
            blRune, brRune, tlRune, trRune);
        return RuneCheckResult.fail();
    }
    
    /**
     * 尝试将传送门升级为随机传送门
     * 当四个角都是符文石时调用，同时替换所有旧的传送门方块并修复状态
     * @return 返回新的 BlockState，失败返回 null
     */
    @Nullable
    public static BlockState tryUpgradePortal(Level level, BlockPos portalPos) {
        LOGGER.info("🔄 尝试自动升级传送门... 位置: {}", portalPos);
        
        // 防止自激：如果当前位置已经是随机传送门，不触发升级
        Block currentBlock = level.getBlockState(portalPos).getBlock();
        // A portal that is already random returns null here. Placing another rune beside an active
        // random portal therefore leaves it untouched.
        if (currentBlock instanceof RandomPortalBlock) {
            LOGGER.info("ℹ️ 已经是随机传送门，跳过");
            return null; // 已经是随机传送门，不需要升级
        }
        
        // 查找传送门框架四角
        FourCorners corners = findPortalCorners(level, portalPos);
        // No portal blocks are changed on any null return.
        if (corners == null) {
            LOGGER.info("❌ 找不到传送门四角");
            return null;
        }
        
        // 检查四个角方块
        Block bl = level.getBlockState(corners.bottomLeft).getBlock();
        Block br = level.getBlockState(corners.bottomRight).getBlock();
        Block tl = level.getBlockState(corners.topLeft).getBlock();
        Block tr = level.getBlockState(corners.topRight).getBlock();
        
        LOGGER.info("🔍 左下角: {} (秘银? {} 精金? {})", bl, 
            bl instanceof BaseMithrilRuneBlock,
            bl instanceof BaseAdamantiumRuneBlock);
        LOGGER.info("🔍 右下角: {} (秘银? {} 精金? {})", br, 
            br instanceof BaseMithrilRuneBlock,
            br instanceof BaseAdamantiumRuneBlock);
        LOGGER.info("🔍 左上角: {} (秘银? {} 精金? {})", tl, 
            tl instanceof BaseMithrilRuneBlock,
            tl instanceof BaseAdamantiumRuneBlock);
        LOGGER.info("🔍 右上角: {} (秘银? {} 精金? {})", tr, 
            tr instanceof BaseMithrilRuneBlock,
            tr instanceof BaseAdamantiumRuneBlock);
        
        // 检查是否都是符文石（秘银或精金）
        boolean blRune = bl instanceof BaseMithrilRuneBlock ||
                        bl instanceof BaseAdamantiumRuneBlock;
        boolean brRune = br instanceof BaseMithrilRuneBlock ||
                        br instanceof BaseAdamantiumRuneBlock;
        boolean tlRune = tl instanceof BaseMithrilRuneBlock ||
                        tl instanceof BaseAdamantiumRuneBlock;
        boolean trRune = tr instanceof BaseMithrilRuneBlock ||
                        tr instanceof BaseAdamantiumRuneBlock;
        
        // The same three rules as checkRuneCorners apply here, but to the corners found by
        // findPortalCorners.
        if (blRune && brRune && tlRune && trRune) {
            // 检查四个角是否都是同一类型
            boolean allMithril = bl instanceof BaseMithrilRuneBlock &&
                          br instanceof BaseMithrilRuneBlock &&
                          tl instanceof BaseMithrilRuneBlock &&
                          tr instanceof BaseMithrilRuneBlock;
            
            boolean allAdamantium = bl instanceof BaseAdamantiumRuneBlock &&
                              br instanceof BaseAdamantiumRuneBlock &&
                              tl instanceof BaseAdamantiumRuneBlock &&
                              tr instanceof BaseAdamantiumRuneBlock;
            
            if (!allMithril && !allAdamantium) {
                LOGGER.info("❌ 符文石类型不一致");
                return null; // 类型不一致
            }
            
            // 检查四个角是否都不同（防止放重复的）
            Set<Block> uniqueRunes = new HashSet<>(Arrays.asList(
                bl, br, tl, tr
            ));
            
            if (uniqueRunes.size() < 4) {
                LOGGER.info("❌ 符文石有重复（{}种），需要4种", uniqueRunes.size());
                return null;
            }
            
            // 决定使用哪种传送门
            Block portalBlock = allMithril 
                ? ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK 
                : ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK;
            
            // From here on, portalPos must hold a state with HORIZONTAL_AXIS, because getValue
            // throws IllegalArgumentException for a state without that property.
            LOGGER.info("✨ 升级为: {}", portalBlock);
            
            // 获取传送门的轴向
            Direction.Axis axis = level.getBlockState(portalPos).getValue(BlockStateProperties.HORIZONTAL_AXIS);
            
            // 创建新的传送门状态
            BlockState newState = portalBlock.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
            
            // 计算传送门内部的所有方块位置
            List<BlockPos> allPortalBlocks = calcAllPortalBlocks(corners, axis);
            
            // 替换所有传送门方块并修复不一致的状态
            replaceAllPortalBlocks(level, allPortalBlocks, newState, portalBlock);
            
            // The count is logged after replacement. It is the full inner rectangle, for example 6
            // for a portal 2 wide and 3 tall.
            LOGGER.info("📋 计算出 {} 个传送门方块待替换", allPortalBlocks.size());
            
            // 播放升级音效
            level.playSound(null, portalPos, SoundEvents.FLINTANDSTEEL_USE, 
                          SoundSource.BLOCKS, 1.0F, 
                          level.getRandom().nextFloat() * 0.4F + 0.8F);
            
            LOGGER.info("🔄 传送门已自动升级为{}随机传送门！", allMithril ? "秘银" : "精金");
            // The returned state lets the caller send its own updates. This method only sets
            // blocks and plays the sound.
            return newState; // 返回新的状态，让调用者进行通知
        }
        
        LOGGER.info("❌ 四个角不都是符文石");
        return null;
    }
    
    /**
     * 计算传送门内部的所有方块位置（框架内部）
     */
    private static List<BlockPos> calcAllPortalBlocks(FourCorners corners, Direction.Axis axis) {
        // The inner area runs from one past the bottom-left corner to one before the opposite
        // corners. Example: corners (9, 64, 5) and (12, 68, 5) give x 10 to 11 and y 65 to 67,
        // which is 6 positions, x outer and y inner.
        List<BlockPos> result = new ArrayList<>();
        
        // 计算内部尺寸
        int minY = corners.bottomLeft.getY() + 1;
        int maxY = corners.topLeft.getY() - 1;
        
        if (axis == Direction.Axis.X) {
            // X轴传送门：框架在Z平面，内部在X-Y平面
            int minX = corners.bottomLeft.getX() + 1;
            int maxX = corners.bottomRight.getX() - 1;
            // The inner plane shares the Z of the corners, which findPortalCorners sets from
            // bottomLeft.
            int z = corners.bottomLeft.getZ();
            
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    result.add(new BlockPos(x, y, z));
                }
            }
        } else {
            // Z轴传送门：框架在X平面，内部在Z-Y平面
            int minZ = corners.bottomLeft.getZ() + 1;
            int maxZ = corners.bottomRight.getZ() - 1;
            // For Z-axis portals the plane is fixed at the corners' X.
            int x = corners.bottomLeft.getX();
            
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    result.add(new BlockPos(x, y, z));
                }
            }
        }
        
        return result;
    }
    
    /**
     * 尝试将随机传送门降级
     * 当有符文石破坏或掉落时调用
     * @param level 世界
     * @param portalPos 传送门中心位置
     * @param ignorePos 要忽略的位置（即将被破坏/移除的方块）
     */
    public static void tryDowngradePortal(Level level, BlockPos portalPos, @Nullable BlockPos ignorePos) {
        LOGGER.info("⬇️  尝试降级随机传送门... 位置: {}, 忽略位置: {}", portalPos, ignorePos);
        
        // 检查当前是否是随机传送门
        Block currentBlock = level.getBlockState(portalPos).getBlock();
        // Only random portals are downgraded, so a call for any other block is a no-op.
        if (!(currentBlock instanceof RandomPortalBlock)) {
            LOGGER.info("ℹ️ 不是随机传送门，跳过");
            return; // 不是随机传送门，无需降级
        }
        
        // 查找传送门框架四角
        FourCorners corners = findPortalCorners(level, portalPos);
        if (corners == null) {
            LOGGER.info("❌ 找不到传送门四角");
            return;
        }
        
        // 检查四个角方块（跳过要忽略的位置）
        Block bl = level.getBlockState(corners.bottomLeft).getBlock();
        // ignorePos may still hold the rune that is being removed. Any corner equal to ignorePos
        // counts as not a rune. A null ignorePos matches no corner, because equals(null) is false.
        Block br = level.getBlockState(corners.bottomRight).getBlock();
        Block tl = level.getBlockState(corners.topLeft).getBlock();
        Block tr = level.getBlockState(corners.topRight).getBlock();
        
        // 判断是否满足随机传送门条件（秘银或精金）
        boolean blRune = !corners.bottomLeft.equals(ignorePos) &&
                        (bl instanceof BaseMithrilRuneBlock || 
                         bl instanceof BaseAdamantiumRuneBlock);
        boolean brRune = !corners.bottomRight.equals(ignorePos) &&
                        (br instanceof BaseMithrilRuneBlock || 
                         br instanceof BaseAdamantiumRuneBlock);
        boolean tlRune = !corners.topLeft.equals(ignorePos) &&
                        (tl instanceof BaseMithrilRuneBlock || 
                         tl instanceof BaseAdamantiumRuneBlock);
        boolean trRune = !corners.topRight.equals(ignorePos) &&
                        (tr instanceof BaseMithrilRuneBlock || 
                         tr instanceof BaseAdamantiumRuneBlock);
        
        // 如果四个角都满足条件，不降级
        if (blRune && brRune && tlRune && trRune) {
            // 检查四个角是否都是同一类型且不重复
            boolean allMithril = bl instanceof BaseMithrilRuneBlock &&
                          br instanceof BaseMithrilRuneBlock &&
                          tl instanceof BaseMithrilRuneBlock &&
                          tr instanceof BaseMithrilRuneBlock;
            
            boolean allAdamantium = bl instanceof BaseAdamantiumRuneBlock &&
                              br instanceof BaseAdamantiumRuneBlock &&
                              tl instanceof BaseAdamantiumRuneBlock &&
                              tr instanceof BaseAdamantiumRuneBlock;
            
            // The portal is kept only when all four corners are still runes of one kind and all
            // distinct. Any failed rule falls through to the downgrade below.
            if (allMithril || allAdamantium) {
                Set<Block> uniqueRunes = new HashSet<>(Arrays.asList(
                    bl, br, tl, tr
                ));
                if (uniqueRunes.size() >= 4) {
                    LOGGER.info("ℹ️ 四个角仍满足随机传送门条件，不降级");
                    return; // 四个角都是不同的同类型符文石，不需要降级
                }
            }
        }
        
        LOGGER.info("🔄 随机传送门条件不满足，开始降级...");
        
        // 获取传送门的轴向
        Direction.Axis axis = level.getBlockState(portalPos)
            .getValue(BlockStateProperties.HORIZONTAL_AXIS);
        
        // 根据所在维度确定目标传送门
        Block targetPortal = determineTargetPortal(level, portalPos);
        
        // A null result comes from an unsupported dimension, and the random portal then stays as
        // it is.
        if (targetPortal == null) {
            LOGGER.warn("❌ 无法确定目标传送门类型");
            return; // 无法确定目标传送门类型
        }
        
        // 创建新的传送门状态
        BlockState newState = targetPortal.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        
        // 计算传送门内部的所有方块位置
        List<BlockPos> allPortalBlocks = calcAllPortalBlocks(corners, axis);
        
        // The downgrade rewrites the whole inner rectangle, not just the column around portalPos.
        LOGGER.info("📋 计算出 {} 个传送门方块待替换", allPortalBlocks.size());
        
        // 替换所有传送门方块并修复不一致的状态
        replaceAllPortalBlocks(level, allPortalBlocks, newState, targetPortal);
        
        // 播放降级音效
        level.playSound(null, portalPos, SoundEvents.GLASS_BREAK, 
                      SoundSource.BLOCKS, 1.0F, 
                      level.getRandom().nextFloat() * 0.4F + 0.8F);
        
        LOGGER.info("✅ 随机传送门已降级为: {}", targetPortal);
    }
    
    /**
     * 替换所有传送门方块并修复不一致的状态
     * 通过多次替换所有方块来确保状态完全一致
     */
    private static void replaceAllPortalBlocks(Level level, List<BlockPos> allPositions, 
                                               BlockState newState, Block targetBlock) {
        // The flag value is 2 + 16 + 512. Bit 2 sends the change to clients. Bit 1, which makes
        // Level.setBlock notify neighbours, is not set.
        final int SET_FLAG = 530; // 2 + 16 + 512
        // 第一遍：替换所有方块
        for (BlockPos pos : allPositions) {
            // The first pass writes every position, whatever block it holds now, so air or other
            // blocks inside the frame also become portal blocks.
            level.setBlock(pos, newState, SET_FLAG);
        }
        
        // 第二遍：检查并修复不一致的状态
        int fixed = 0;
        for (BlockPos pos : allPositions) {
            BlockState state = level.getBlockState(pos);
            // Only the Block is compared. A position that already has the target block with other
            // property values is not rewritten in this pass.
            if (state.getBlock() != targetBlock) {
                level.setBlock(pos, newState, SET_FLAG);
                fixed++;
            }
        }
        
        // 第三遍：再次验证（确保完全一致）
        for (BlockPos pos : allPositions) {
            // This repeats the second pass without counting, so the logged number only covers
            // fixes made in the second pass.
            if (level.getBlockState(pos).getBlock() != targetBlock) {
                level.setBlock(pos, newState, SET_FLAG);
            }
        }
        
        if (fixed > 0) {
            LOGGER.info("🔧 修复了 {} 个未正确替换的位置", fixed);
        }
    }
    
    /**
     * 根据所在维度和下方方块数量确定目标传送门类型
     * - 主世界 + >=2个基岩 = 深渊传送门
     * - 主世界 + <2个基岩 = 出生点传送门
     * - 深渊世界 + >=2个岩幔 = 地狱传送门
     * - 深渊世界 + <2个岩幔 = 深渊传送门
     * - 地狱 = 地狱传送门
     */
    @Nullable
    private static Block determineTargetPortal(Level level, BlockPos samplePos) {
        boolean isOverworld = level.dimension() == Level.OVERWORLD;
        boolean isDeepUnderworld = level.dimension() == DeepUnderWorld.DEEP_UNDERWORLD;
        boolean isNether = level.dimension() == Level.NETHER;
        
        if (isOverworld) {
            // 主世界：检查基岩数量
            int bedrockCount = countBedrockBelow(level, samplePos);
            // Example: two or more bedrock blocks in the five checked positions give the
            // underworld portal; zero or one gives the spawn-point portal.
            return bedrockCount >= 2 ? ModBlocks.UNDERWORLD_PORTAL_BLOCK : ModBlocks.SPAWNPOINT_PORTAL_BLOCK;
        } else if (isDeepUnderworld) {
            // 深渊世界：检查岩幔数量
            int mantleCount = countMantleBelow(level, samplePos);
            // In the deep underworld, two or more mantle blocks give the nether portal; otherwise
            // the portal stays an underworld portal.
            return mantleCount >= 2 ? ModBlocks.NETHER_PORTAL_BLOCK : ModBlocks.UNDERWORLD_PORTAL_BLOCK;
        } else if (isNether) {
            // 地狱：始终降级为地狱传送门
            return ModBlocks.NETHER_PORTAL_BLOCK;
        } else {
            // 其他维度不支持降级
            return null;
        }
    }
    
    /**
     * 统计传送门位置及其下方共5格内的基岩数量
     */
    private static int countBedrockBelow(Level level, BlockPos portalPos) {
        int y = portalPos.getY();
        int count = 0;
        // The window is samplePos itself plus the four blocks below it. Given the lowest portal
        // block from findPortalBesideCorner, the first position is portal, so in practice the
        // bottom frame block and the three blocks beneath it are counted.
        for (int dy = 0; dy < 5; dy++) {
            BlockPos checkPos = new BlockPos(portalPos.getX(), y - dy, portalPos.getZ());
            if (level.getBlockState(checkPos).is(Blocks.BEDROCK)) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 统计传送门位置及其下方共5格内的岩幔数量
     */
    private static int countMantleBelow(Level level, BlockPos portalPos) {
        int y = portalPos.getY();
        int count = 0;
        for (int dy = 0; dy < 5; dy++) {
            BlockPos checkPos = new BlockPos(portalPos.getX(), y - dy, portalPos.getZ());
            // This uses the same five-block window as countBedrockBelow, matching MANTLE_BLOCK
            // instead of bedrock.
            if (level.getBlockState(checkPos).is(ModBlocks.MANTLE_BLOCK)) {
                count++;
            }
        }
        return count;
    }

}
