/*
 * Mod entry point for the Deep Underworld mod. onInitialize changes obsidian hardness by
 * reflection, loads the JSON config into the shared CONFIG, and registers blocks and item groups.
 * It then registers a POI type for each of five portal blocks, the config-driven ore, mob spawn
 * and loot changes, and a use-block callback that tries to light a portal when flint and steel
 * hits obsidian. getCurrentDay turns the overworld day timeline into a 1-based day count, and id
 * builds identifiers in the mod namespace.
 */
package com.github.mitetra.deepunderworld;

import com.github.mitetra.deepunderworld.config.Config;
import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.init.ModItemGroups;
import com.github.mitetra.deepunderworld.lootmodify.ModLootTableModifiers;
import com.github.mitetra.deepunderworld.portal.protals.NetherWorldPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.RandomPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.SpawnpointPortalBlock;
import com.github.mitetra.deepunderworld.portal.protals.UnderWorldPortalBlock;
import com.github.mitetra.deepunderworld.worldgen.MobSpawn;
import com.github.mitetra.deepunderworld.worldgen.ModOreGen;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Field;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.timeline.Timeline;
import net.minecraft.world.timeline.Timelines;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeepUnderWorld implements ModInitializer {
	public static final String MOD_ID = "deepunderworld";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Dimension key for the mod's own dimension, as deepunderworld:deep_underworld.
	 */
	public static final ResourceKey<Level> DEEP_UNDERWORLD = ResourceKey.create(Registries.DIMENSION,
			DeepUnderWorld.id("deep_underworld"));
	// 传送门 POI 注册键
	public static final ResourceKey<PoiType> UNDERWORLD_PORTAL_POI =
			ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("underworld_portal"));
	public static final ResourceKey<PoiType> NETHER_PORTAL_POI =
			ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("nether_portal"));
	public static final ResourceKey<PoiType> SPAWNPOINT_PORTAL_POI =
			ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("spawnpoint_portal"));
	public static final ResourceKey<PoiType> RANDOM_MITHRIL_PORTAL_POI =
			ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("random_mithril_portal"));
	/**
	 * Each of these five keys is paired with exactly one portal block in onInitialize.
	 */
	public static final ResourceKey<PoiType> RANDOM_ADAMANTIUM_PORTAL_POI =
			ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id("random_adamantium_portal"));
	// 全局配置实例
	public static final Config CONFIG = new Config();


	/**
	 * The order matters: CONFIG.load must run before ModOreGen, MobSpawn and
	 * ModLootTableModifiers, which read it, and ModBlocks.init must run before the POI steps,
	 * which take their state sets from ModBlocks' blocks.
	 */
	@Override
    public void onInitialize() {
		// 修改黑曜石硬度为5.0
		modifyObsidianHardness();

		// 加载配置文件
		CONFIG.load();

		// 初始化所有方块
		ModBlocks.init();


		// 初始化物品与创造栏注册
		ModItemGroups.register();


			// 注册传送门 POI
			Registry<PoiType> poiRegistry = BuiltInRegistries.POINT_OF_INTEREST_TYPE;

			// 注册地下世界传送门POI
			Set<BlockState> portalStatesUnder = ImmutableSet.copyOf(ModBlocks.UNDERWORLD_PORTAL_BLOCK.getStateDefinition().getPossibleStates());
			// The set holds every possible state of the block, so the portal counts as this POI
			// whatever its properties are; the other two arguments are the type's max tickets (0)
			// and valid range (1).
			PoiType portalPoiUnder = new PoiType(portalStatesUnder, 0, 1);
			Registry.register(poiRegistry, UNDERWORLD_PORTAL_POI, portalPoiUnder);
			// The Holder is fetched back after registering because registerBlockStates maps each
			// state to a holder, not to the bare PoiType; a state already mapped to another POI
			// type makes that call throw, so no two of these types may share a block.
			Holder<PoiType> portalPoiHolderUnder = poiRegistry.getOrThrow(UNDERWORLD_PORTAL_POI);
			PoiTypes.registerBlockStates(portalPoiHolderUnder, portalStatesUnder);

			// 注册地狱传送门POI
			Set<BlockState> portalStatesNether = ImmutableSet.copyOf(ModBlocks.NETHER_PORTAL_BLOCK.getStateDefinition().getPossibleStates());
			PoiType portalPoiNether = new PoiType(portalStatesNether, 0, 1);
			Registry.register(poiRegistry, NETHER_PORTAL_POI, portalPoiNether);
			Holder<PoiType> portalPoiHolderNether = poiRegistry.getOrThrow(NETHER_PORTAL_POI);
			PoiTypes.registerBlockStates(portalPoiHolderNether, portalStatesNether);

			// 注册出生点传送门POI
			Set<BlockState> portalStatesSpawnpoint = ImmutableSet.copyOf(ModBlocks.SPAWNPOINT_PORTAL_BLOCK.getStateDefinition().getPossibleStates());
			PoiType portalPoiSpawnpoint = new PoiType(portalStatesSpawnpoint, 0, 1);
			Registry.register(poiRegistry, SPAWNPOINT_PORTAL_POI, portalPoiSpawnpoint);
			Holder<PoiType> portalPoiHolderSpawnpoint = poiRegistry.getOrThrow(SPAWNPOINT_PORTAL_POI);
			PoiTypes.registerBlockStates(portalPoiHolderSpawnpoint, portalStatesSpawnpoint);

			// 注册随机秘银传送门POI
			Set<BlockState> portalStatesMithril = ImmutableSet.copyOf(ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK.getStateDefinition().getPossibleStates());
			PoiType portalPoiMithril = new PoiType(portalStatesMithril, 0, 1);
			Registry.register(poiRegistry, RANDOM_MITHRIL_PORTAL_POI, portalPoiMithril);
			Holder<PoiType> portalPoiHolderMithril = poiRegistry.getOrThrow(RANDOM_MITHRIL_PORTAL_POI);
			PoiTypes.registerBlockStates(portalPoiHolderMithril, portalStatesMithril);

			// 注册随机精金传送门POI
			Set<BlockState> portalStatesAdamantium = ImmutableSet.copyOf(ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK.getStateDefinition().getPossibleStates());
			PoiType portalPoiAdamantium = new PoiType(portalStatesAdamantium, 0, 1);
			Registry.register(poiRegistry, RANDOM_ADAMANTIUM_PORTAL_POI, portalPoiAdamantium);
			Holder<PoiType> portalPoiHolderAdamantium = poiRegistry.getOrThrow(RANDOM_ADAMANTIUM_PORTAL_POI);
			PoiTypes.registerBlockStates(portalPoiHolderAdamantium, portalStatesAdamantium);

		// 按配置注册矿物、生物生成与战利品注入
		ModOreGen.register(CONFIG);        // 注册矿物生成
		MobSpawn.register(CONFIG);        // 注册生物生成
		ModLootTableModifiers.register(CONFIG);  // 注册刷怪笼战利品注入

		// 打火石点击黑曜石时依次尝试点燃四种传送门
		UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
			BlockPos pos = hitResult.getBlockPos();
			// Only the server side goes on, and only for flint and steel used on obsidian; PASS
			// lets normal item handling, such as placing fire, carry on.
			if (level.isClientSide() || !player.getItemInHand(hand).is(Items.FLINT_AND_STEEL) || !level.getBlockState(pos).is(Blocks.OBSIDIAN)) {
				return InteractionResult.PASS;
			}
			Direction face = hitResult.getDirection();
			// The || chain stops at the first portal type that lights, in this order: random,
			// underworld, nether, spawnpoint; a frame that several types accept becomes the
			// earliest one. The underworld and nether attempts also receive the player.
			if (RandomPortalBlock.tryLightPortal(level, pos, face)
					|| UnderWorldPortalBlock.tryLightPortal(level, pos, face, player)
					|| NetherWorldPortalBlock.tryLightPortal(level, pos, face, player)
					|| SpawnpointPortalBlock.tryLightPortal(level, pos, face)) {
				// Returning SUCCESS ends handling of this use, so the flint and steel does not
				// also place fire.
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		});

		LOGGER.info("\u2705 \u4f20\u9001\u95e8 POI \u6ce8\u518c\u5b8c\u6210\uff01");
    }

    /**
     * 获取当前天数（从创世开始算起）
     * @param level 世界
     * @return 天数（1-based）
     */
    public static int getCurrentDay(Level level) {
        // Counts days from the overworld day timeline registered in the level's registry access.
        try {
            // 使用 Timelines.OVERWORLD_DAY 获取当前时间线
            Optional<Holder.Reference<Timeline>> timelineHolder = level.registryAccess().get(Timelines.OVERWORLD_DAY);
            if (!timelineHolder.isPresent()) {
                // Without that timeline entry the level is treated as being on day 1.
                return 1;
            }
            Timeline timeline = timelineHolder.get().value();
            // 获取从创世到现在的周期数
            long periodCount = timeline.getPeriodCount(level.clockManager());
            // Completed periods plus one, so a fresh world with periodCount 0 is day 1, and
            // periodCount 2 gives day 3.
            return (int) periodCount + 1;
        } catch (Exception e) {
            // 发生异常时记录警告并返回最大值以取消天数限制
            DeepUnderWorld.LOGGER.warn("\u26a0\ufe0f \u83b7\u53d6\u5929\u6570\u5931\u8d25\uff0c\u53d6\u6d88\u5929\u6570\u9650\u5236", e);
            return Integer.MAX_VALUE;  // 异常时开放
        }
    }
	/**
	 * Builds an identifier in the mod namespace, for example id("nether_portal") gives
	 * deepunderworld:nether_portal.
	 */
	public static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath(MOD_ID, name);
    }

    /**
     * 使用反射修改黑曜石的硬度为5.0
     */
    private void modifyObsidianHardness() {
        try {
            // 通过反射访问 BlockBehaviour.BlockStateBase 的 destroySpeed 字段
            Field destroySpeedField = BlockBehaviour.BlockStateBase.class.getDeclaredField("destroySpeed");
            // setAccessible lets setFloat write the non-public field.
            destroySpeedField.setAccessible(true);

            // 获取黑曜石的默认状态并设置硬度
            BlockState obsidianState = Blocks.OBSIDIAN.defaultBlockState();
            // Hardness is read from the block state, so the value is written on the state object.
            // Obsidian has no block-state properties, so its default state is its only state.
            destroySpeedField.setFloat(obsidianState, 5.0F);

            System.out.println("[DeepUnderWorld] \u9ed1\u66dc\u77f3\u786c\u5ea6\u5df2\u4fee\u6539\u4e3a 5.0");
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // On failure, obsidian keeps its usual hardness and initialization goes on.
            System.err.println("[DeepUnderWorld] \u4fee\u6539\u9ed1\u66dc\u77f3\u786c\u5ea6\u5931\u8d25: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
