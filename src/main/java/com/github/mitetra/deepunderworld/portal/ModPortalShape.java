/*
 * Detects and validates rectangular portal frames in the manner of nether portals, accepting a
 * main frame block plus optional extra frame blocks. findEmptyPortalShape tries the X axis and
 * then the Z axis. For each axis, findAnyShape drops to the floor, walks left to the interior
 * bottom-left corner, and measures width and height. It returns a shape with zero size when any
 * step fails, so isValid rejects it. isValid adds dimension checks on the blocks under the frame:
 * bedrock in the overworld and mantle in the deep underworld. A caller is expected to find a valid
 * shape first and then call placePortalBlocks to fill its interior.
 */
package com.github.mitetra.deepunderworld.portal;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.portal.protals.UnderWorldPortalBlock;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.commons.lang3.mutable.MutableInt;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义传送门形状验证（参考 Nether 的系统）
 */
public class ModPortalShape {
    private static final Logger LOGGER = LoggerFactory.getLogger("UnderWorldPortalShape");

    /**
     * Main block accepted for frame sides, floor and top; any block in extraFrameBlocks is
     * accepted as well.
     */
    private final Block frameBlock;

    /**
     * Only matters in the deep underworld: true requires at least 2 mantle blocks under the frame,
     * and false rejects 2 or more.
     */
    private final boolean checkMantle;

    /**
     * Only matters in the overworld: false requires at least 2 bedrock under the frame, and true
     * rejects 2 or more.
     */
    private final boolean reverseBedrock;
    private static final int MIN_WIDTH = 2;
    public static final int MAX_WIDTH = 21;
    private static final int MIN_HEIGHT = 3;
    public static final int MAX_HEIGHT = 21;
    private static final float SAFE_TRAVEL_MAX_ENTITY_XY = 4.0F;
    private static final double SAFE_TRAVEL_MAX_VERTICAL_DELTA = 1.0;

    public final Direction.Axis axis;
    /**
     * Direction in which width is counted from bottomLeft: WEST for the X axis and SOUTH for the Z
     * axis.
     */
    private final Direction rightDir;
    /**
     * Number of interior positions that already held the underworld portal block when the shape
     * was measured.
     */
    private final int numPortalBlocks;
    /**
     * Lowest interior position on the left side, not a frame block; width extends from it along
     * rightDir and height extends upward.
     */
    public final BlockPos bottomLeft;
    public final int height;
    public final int width;

    private final Set<Block> extraFrameBlocks;

    private ModPortalShape(Direction.Axis axis, int numPortalBlocks, Direction rightDir, BlockPos bottomLeft,
                           int width, int height, Block frameBlock, boolean checkMantle, boolean reverseBedrock,
                           Set<Block> extraFrameBlocks) {
        this.axis = axis;
        this.numPortalBlocks = numPortalBlocks;
        this.rightDir = rightDir;
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
        this.frameBlock = frameBlock;
        this.checkMantle = checkMantle;
        this.reverseBedrock = reverseBedrock;
        // A null set becomes an empty set, so the frame checks can iterate without a null test.
        this.extraFrameBlocks = extraFrameBlocks != null ? extraFrameBlocks : Set.of();
    }

    /**
     * 检查方块是否是有效的框架方块（包括主框架和额外框架）
     */
    private boolean isValidFrameBlock(BlockState state) {
        if (state.is(this.frameBlock)) {
            return true;
        }
        for (Block extra : this.extraFrameBlocks) {
            if (state.is(extra)) {
                return true;
            }
        }
        return false;
    }

    public static Optional<ModPortalShape> findEmptyPortalShape(LevelAccessor level, BlockPos pos, Block frameBlock,
                                                                 Block portalBlock, boolean checkMantle, boolean reverseBedrock) {
        // Convenience overload that passes no extra frame blocks.
        return findEmptyPortalShape(level, pos, frameBlock, portalBlock, checkMantle, reverseBedrock, Set.of());
    }

    public static Optional<ModPortalShape> findEmptyPortalShape(LevelAccessor level, BlockPos pos, Block frameBlock,
                                                                 Block portalBlock, boolean checkMantle, boolean reverseBedrock,
                                                                 Set<Block> extraFrameBlocks) {
        LOGGER.info("从位置 {} 查找传送门框架", pos, frameBlock, checkMantle);

        // 先尝试 X 轴
        Optional<ModPortalShape> xShape = findPortalShape(level, pos, Direction.Axis.X, frameBlock, portalBlock, checkMantle, reverseBedrock, extraFrameBlocks);
        if (xShape.isPresent()) {
            LOGGER.info("✅ 找到 X 轴传送门");
            return xShape;
        }

        // 再尝试 Z 轴
        Optional<ModPortalShape> zShape = findPortalShape(level, pos, Direction.Axis.Z, frameBlock, portalBlock, checkMantle, reverseBedrock, extraFrameBlocks);
        if (zShape.isPresent()) {
            LOGGER.info("✅ 找到 Z 轴传送门");
            return zShape;
        }

        LOGGER.info("❌ 未找到有效传送门框架");
        return Optional.empty();
    }

    private static Optional<ModPortalShape> findPortalShape(LevelAccessor level, BlockPos pos, Direction.Axis axis,
                                                             Block frameBlock, Block portalBlock, boolean checkMantle,
                                                             boolean reverseBedrock,
                                                             Set<Block> extraFrameBlocks) {
        // findAnyShape always returns an object; the filter turns a zero-size or
        // dimension-rejected shape into an empty Optional.
        return Optional.of(findAnyShape(level, pos, axis, frameBlock, portalBlock, checkMantle, reverseBedrock, extraFrameBlocks))
                .filter(shape -> shape.isValid(level));
    }

    public static ModPortalShape findAnyShape(BlockGetter level, BlockPos pos, Direction.Axis axis, Block frameBlock,
                                               Block portalBlock, boolean checkMantle, boolean reverseBedrock,
                                               Set<Block> extraFrameBlocks) {
        // With X mapped to WEST and Z to SOUTH, "left" (the opposite direction) is EAST or NORTH.
        Direction rightDir = axis == Direction.Axis.X ? Direction.WEST : Direction.SOUTH;
        BlockPos bottomLeft = calculateBottomLeft(level, rightDir, pos, frameBlock, portalBlock, extraFrameBlocks);
        if (bottomLeft == null) {
            // No left edge was found, so width and height of 0 guarantee that isValid fails.
            return new ModPortalShape(axis, 0, rightDir, pos, 0, 0, frameBlock, checkMantle, reverseBedrock, extraFrameBlocks);
        }
        int width = calculateWidth(level, bottomLeft, rightDir, frameBlock, portalBlock, extraFrameBlocks);
        if (width == 0) {
            return new ModPortalShape(axis, 0, rightDir, bottomLeft, 0, 0, frameBlock, checkMantle, reverseBedrock, extraFrameBlocks);
        } else {
            MutableInt portalBlockCountOutput = new MutableInt();
            int height = calculateHeight(level, bottomLeft, rightDir, width, portalBlockCountOutput, frameBlock, portalBlock, extraFrameBlocks);
            return new ModPortalShape(axis, portalBlockCountOutput.intValue(), rightDir, bottomLeft, width, height, frameBlock, checkMantle, reverseBedrock, extraFrameBlocks);
        }
    }

    @Nullable
    private static BlockPos calculateBottomLeft(BlockGetter level, Direction rightDir, BlockPos pos, Block frameBlock,
                                                 Block portalBlock, Set<Block> extraFrameBlocks) {
        // Limits the downward scan to MAX_HEIGHT blocks below pos and never below the world's
        // minimum Y.
        int minY = Math.max(level.getMinY(), pos.getY() - MAX_HEIGHT);

        // Moves down through air, fire or portal blocks until the block below is not empty,
        // landing on the bottom interior row.
        while(pos.getY() > minY && isEmpty(level.getBlockState(pos.below()), portalBlock)) {
            pos = pos.below();
        }

        Direction leftDir = rightDir.getOpposite();
        // The distance counts steps up to and including the left frame block, so subtracting 1
        // gives the last interior column. Example: a frame 3 blocks to the left returns 3, and
        // bottomLeft becomes pos moved 2 to the left.
        int edge = getDistanceUntilEdgeAboveFrame(level, pos, leftDir, frameBlock, portalBlock, extraFrameBlocks) - 1;
        // A distance of 0 (pos itself is a frame block, or the scan failed) gives edge -1, which
        // means no corner.
        return edge < 0 ? null : pos.relative(leftDir, edge);
    }

    private static int calculateWidth(BlockGetter level, BlockPos bottomLeft, Direction rightDir, Block frameBlock,
                                      Block portalBlock, Set<Block> extraFrameBlocks) {
        int width = getDistanceUntilEdgeAboveFrame(level, bottomLeft, rightDir, frameBlock, portalBlock, extraFrameBlocks);
        // The interior must be 2 to 21 blocks wide; anything else becomes 0, which findAnyShape
        // treats as failure.
        return width >= MIN_WIDTH && width <= MAX_WIDTH ? width : 0;
    }

    private static int getDistanceUntilEdgeAboveFrame(BlockGetter level, BlockPos pos, Direction direction,
                                                       Block frameBlock, Block portalBlock,
                                                       Set<Block> extraFrameBlocks) {
        BlockPos.MutableBlockPos blockPos = new BlockPos.MutableBlockPos();

        // Checks at most MAX_WIDTH + 1 positions, so a span with no frame inside that range counts
        // as no edge.
        for(int width = 0; width <= MAX_WIDTH; ++width) {
            blockPos.set(pos).move(direction, width);
            BlockState blockState = level.getBlockState(blockPos);
            // The first non-empty block ends the walk: a frame block returns its step count as the
            // distance, and anything else fails with 0.
            if (!isEmpty(blockState, portalBlock)) {
                if (isValidFrameBlockStatic(blockState, frameBlock, extraFrameBlocks)) {
                    return width;
                }
                break;
            }

            // Every empty step must stand on a frame block, which enforces a continuous frame
            // floor. The move mutates blockPos, but the next iteration resets it from pos.
            BlockState belowState = level.getBlockState(blockPos.move(Direction.DOWN));
            if (!isValidFrameBlockStatic(belowState, frameBlock, extraFrameBlocks)) {
                break;
            }
        }

        return 0;
    }

    /**
     * 静态版本的框架方块检查
     */
    private static boolean isValidFrameBlockStatic(BlockState state, Block frameBlock, Set<Block> extraFrameBlocks) {
        // Same test as isValidFrameBlock, but with the frame blocks passed in, for use before an
        // instance exists.
        if (state.is(frameBlock)) {
            return true;
        }
        for (Block extra : extraFrameBlocks) {
            if (state.is(extra)) {
                return true;
            }
        }
        return false;
    }

    private static int calculateHeight(BlockGetter level, BlockPos bottomLeft, Direction rightDir, int width,
                                       MutableInt portalBlockCount, Block frameBlock, Block portalBlock,
                                       Set<Block> extraFrameBlocks) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The same mutable pos object is reused by hasTopFrame after this call.
        int maxY = getDistanceUntilTop(level, bottomLeft, rightDir, pos, width, portalBlockCount, frameBlock, portalBlock, extraFrameBlocks);
        // The height is the first row that broke the column scan, and it must be 3 to 21 with a
        // full frame row at that height. Example: a 2x3 interior passes rows 0 to 2, stops at row
        // 3, and then needs both blocks of row 3 to be frame.
        return maxY >= MIN_HEIGHT && maxY <= MAX_HEIGHT && hasTopFrame(level, bottomLeft, rightDir, pos, width, maxY, frameBlock, extraFrameBlocks) ? maxY : 0;
    }

    private static boolean hasTopFrame(BlockGetter level, BlockPos bottomLeft, Direction rightDir,
                                       BlockPos.MutableBlockPos pos, int width, int height,
                                       Block frameBlock, Set<Block> extraFrameBlocks) {
        for(int i = 0; i < width; ++i) {
            // Checks the row exactly height blocks above bottomLeft across each interior column.
            BlockPos.MutableBlockPos framePos = pos.set(bottomLeft).move(Direction.UP, height).move(rightDir, i);
            if (!isValidFrameBlockStatic(level.getBlockState(framePos), frameBlock, extraFrameBlocks)) {
                return false;
            }
        }
        return true;
    }

    private static int getDistanceUntilTop(BlockGetter level, BlockPos bottomLeft, Direction rightDir, BlockPos.MutableBlockPos pos,
                                           int width, MutableInt portalBlockCount, Block frameBlock, Block portalBlock,
                                           Set<Block> extraFrameBlocks) {
        // Each row needs a frame block just left of column 0 and just right of the last column,
        // and every interior block must be empty. The first row that breaks any of these is
        // returned as the height.
        for(int height = 0; height < MAX_HEIGHT; ++height) {
            pos.set(bottomLeft).move(Direction.UP, height).move(rightDir, -1);
            if (!isValidFrameBlockStatic(level.getBlockState(pos), frameBlock, extraFrameBlocks)) {
                return height;
            }

            pos.set(bottomLeft).move(Direction.UP, height).move(rightDir, width);
            if (!isValidFrameBlockStatic(level.getBlockState(pos), frameBlock, extraFrameBlocks)) {
                return height;
            }

            // Counting happens while rows are scanned, so rows at or above the returned height add
            // nothing to the count.
            for(int i = 0; i < width; ++i) {
                pos.set(bottomLeft).move(Direction.UP, height).move(rightDir, i);
                BlockState state = level.getBlockState(pos);
                if (!isEmpty(state, portalBlock)) {
                    return height;
                }

                // Counts only the underworld portal block, not the portalBlock argument, even when
                // they differ.
                if (state.is(ModBlocks.UNDERWORLD_PORTAL_BLOCK)) {
                    portalBlockCount.increment();
                }
            }
        }

        // All 21 rows passed, so hasTopFrame then looks at row 21.
        return MAX_HEIGHT;
    }

    private static boolean isEmpty(BlockState state, Block portalBlock) {
        // The portal block itself counts as empty, so a frame that is already lit can be measured
        // again.
        return state.isAir() || state.is(BlockTags.FIRE) || state.is(portalBlock);
    }

    public boolean isValid(LevelAccessor level) {
        // Repeats the size rules because findAnyShape can return shapes with zero width or height.
        boolean sizeValid = this.width >= MIN_WIDTH && this.width <= MAX_WIDTH && this.height >= MIN_HEIGHT && this.height <= MAX_HEIGHT;
        if (!sizeValid) {
            return false;
        }

        // When level is not null it must be a Level, because it is cast to read the dimension.
        if (level != null && ((Level)level).dimension() == Level.OVERWORLD) {
            int bedrockCount = this.countBedrockUnderFrame(level);
            LOGGER.info("主世界检测：传送门底部有 {} 个基岩（需要至少 2 个）", bedrockCount);
            if (this.reverseBedrock) {
                LOGGER.info("主世界检测（反向）：传送门底部有 {} 个基岩（需要 0 个）", bedrockCount);
                // A count of exactly 1 fails the normal check below but passes this reversed one.
                if (bedrockCount >= 2) {
                    LOGGER.info("❌ 底部有基岩，无法激活");
                    return false;
                }
                LOGGER.info("✅ 反向基岩检测通过（底部无基岩）");
            } else {
                LOGGER.info("主世界检测：传送门底部有 {} 个基岩（需要至少 2 个）", bedrockCount);
                // Example: width 3 with bedrock under two of the columns gives 2, which passes.
                if (bedrockCount < 2) {
                    LOGGER.info("❌ 基岩不足，无法激活");
                    return false;
                }
                LOGGER.info("✅ 基岩检测通过");
            }
        }

        if (level != null && ((Level)level).dimension() == DeepUnderWorld.DEEP_UNDERWORLD) {
            int mantleCount = this.countMantleUnderFrame(level);
            // Mantle is counted at the same positions as bedrock, under the interior columns.
            if (this.checkMantle) {
                LOGGER.info("地下世界检测：传送门底部有 {} 个地幔（需要至少 2 个）", mantleCount);
                if (mantleCount < 2) {
                    LOGGER.info("❌ 地幔不足，无法激活");
                    return false;
                }
                LOGGER.info("✅ 地幔检测通过");
            } else {
                LOGGER.info("地下世界检测：传送门底部有 {} 个地幔（需要 0 个）", mantleCount);
                // As with the reversed bedrock check, a single mantle block does not block
                // activation.
                if (mantleCount >= 2) {
                    LOGGER.info("❌ 底部有地幔，无法激活地下世界传送门");
                    return false;
                }
                LOGGER.info("✅ 无地幔检测通过（地下世界传送门）");
            }
        }

        return true;
    }

    private int countBedrockUnderFrame(LevelAccessor level) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int bedrockCount = 0;

        // Samples one block per interior column, 2 below bottomLeft (one under the frame floor).
        // Moving -x for X and +z for Z follows rightDir, WEST or SOUTH.
        for(int i = 0; i < this.width; ++i) {
            if (this.axis == Direction.Axis.X) {
                mutable.set(this.bottomLeft.getX() - i, this.bottomLeft.getY() - 2, this.bottomLeft.getZ());
            } else {
                mutable.set(this.bottomLeft.getX(), this.bottomLeft.getY() - 2, this.bottomLeft.getZ() + i);
            }

            BlockState bottomState = level.getBlockState(mutable);
            if (bottomState.is(Blocks.BEDROCK)) {
                bedrockCount++;
            }
        }

        return bedrockCount;
    }

    private int countMantleUnderFrame(LevelAccessor level) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int mantleCount = 0;

        for(int i = 0; i < this.width; ++i) {
            if (this.axis == Direction.Axis.X) {
                // Same positions as countBedrockUnderFrame, so both checks look at the layer under
                // the frame floor.
                mutable.set(this.bottomLeft.getX() - i, this.bottomLeft.getY() - 2, this.bottomLeft.getZ());
            } else {
                mutable.set(this.bottomLeft.getX(), this.bottomLeft.getY() - 2, this.bottomLeft.getZ() + i);
            }

            BlockState bottomState = level.getBlockState(mutable);
            if (bottomState.is(ModBlocks.MANTLE_BLOCK)) {
                mantleCount++;
            }
        }

        return mantleCount;
    }

    public void placePortalBlocks(LevelAccessor level, Block portalBlock) {
        // portalBlock must have UnderWorldPortalBlock.AXIS; the blocks are oriented along this
        // shape's axis.
        BlockState portalState = portalBlock.defaultBlockState().setValue(UnderWorldPortalBlock.AXIS, this.axis);
        // Fills the closed box from bottomLeft to the top-right interior corner, width by height
        // blocks. Flags 18 combine the client-update flag (2) with the known-shape flag (16), so
        // neighbour shape updates are skipped while the box is filled.
        BlockPos.betweenClosed(
                this.bottomLeft,
                this.bottomLeft.relative(Direction.UP, this.height - 1).relative(this.rightDir, this.width - 1)
        ).forEach(pos -> level.setBlock(pos, portalState, 18));

        LOGGER.info("✅ 传送门已放置！轴: {}, 左下角: {}, 宽: {}, 高: {}", this.axis, this.bottomLeft, this.width, this.height);
    }
}
