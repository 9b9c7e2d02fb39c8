/*
 * Wires the mod into Forge and the game, and holds its in-game tests. The constructor sets the
 * config directory and loads settings, registers server network receivers, forwards player login,
 * player logout and server-stop events to the networking layer, and registers client events only
 * on the client dist. Outside production it then gathers the @GameTest methods below and registers
 * them with the test-function registry through a mod-bus RegisterEvent listener that reads the
 * gameTests field. Finally it logs the loaded settings and warns about installed mods whose ids
 * look like other vein-mining or tree-felling mods.
 */
package dev.quavolia;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import dev.quavolia.client.ForgeClientEvents;
import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;
import dev.quavolia.gametest.QuavoliaGameTestCases;
import dev.quavolia.network.QuavoliaNetworking;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.gametest.ForgeGameTestHooks;
import net.minecraftforge.gametest.GameTest;
import net.minecraftforge.gametest.GameTestDontPrefix;
import net.minecraftforge.gametest.GameTestNamespace;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

@Mod(Quavolia.MOD_ID)
@GameTestNamespace(Quavolia.MOD_ID)
@GameTestDontPrefix
public final class Quavolia {
    public static final String MOD_ID = "quavolia";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Lowercase substrings matched with contains against lowercased mod ids, so one marker covers
     * many ids; for example "ftbultimine" is hit by both "ftbultimine" and "ultimine", which is
     * harmless because only whether any marker matches is used.
     */
    private static final List<String> COMPETITOR_ID_MARKERS = List.of(
            "ftbultimine",
            "ultimine",
            "veinminer",
            "vein_miner",
            "vein-miner",
            "oreexcavat",
            "diggusmaximus",
            "treechop",
            "tree_chop",
            "tree-chop",
            "fallingtree",
            "falling_tree",
            "falling-tree",
            "treefeller",
            "tree_feller",
            "tree-feller",
            "choptree",
            "chop_tree",
            "timber");
    /**
     * Empty in production; otherwise read by registerGameTestFunctions when the registry event
     * fires, so it must be assigned before that event arrives.
     */
    private final Map<Identifier, ForgeGameTestHooks.TestReference> gameTests;

    public Quavolia() {
        // The configuration directory is a FML environment path; query it once now that FML exists.
        ConfigStore.setConfigDirectory(FMLPaths.CONFIGDIR.get());
        // Must follow setConfigDirectory so the file is read from the right place, and precede
        // logRuntimeStatus, which reads ConfigStore.current().
        ConfigStore.load();
        QuavoliaNetworking.registerServerReceivers();

        // Each lambda hands event.getEntity() to an instance method that ignores anything but a
        // ServerPlayer.
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> onPlayerLogin(event.getEntity()));
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> onPlayerLogout(event.getEntity()));
        ServerStoppedEvent.BUS.addListener(event -> QuavoliaNetworking.onServerStopped());

        // ForgeClientEvents is only touched on the client dist, so a dedicated server never
        // registers those handlers.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClientEvents.register();
        }

        // registerGameTests may add a listener that iterates this field, so the field is assigned
        // here in the constructor rather than computed later.
        this.gameTests = registerGameTests();
        logRuntimeStatus();
    }

    /**
     * Builds an identifier in this mod's namespace; id("empty") gives quavolia:empty.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private Map<Identifier, ForgeGameTestHooks.TestReference> registerGameTests() {
        if (FMLLoader.isProduction()) {
            return Map.of();
        }

        Map<Identifier, ForgeGameTestHooks.TestReference> tests = ForgeGameTestHooks.gatherTests(getClass(), this);
        if (!tests.isEmpty()) {
            BusGroup modBus = FMLJavaModLoadingContext.get().getModBusGroup();
            RegisterEvent.getBus(modBus).addListener(this::registerGameTestFunctions);
            LOGGER.info("Registered {} Quavolia Forge GameTests", tests.size());
        }
        return tests;
    }

    /**
     * RegisterEvent is posted per registry, so every key other than TEST_FUNCTION is skipped; for
     * that key each gathered entry is registered under its identifier with a supplier returning
     * its consumer.
     */
    private void registerGameTestFunctions(RegisterEvent event) {
        if (!Registries.TEST_FUNCTION.equals(event.getRegistryKey())) {
            return;
        }
        for (Map.Entry<Identifier, ForgeGameTestHooks.TestReference> test : this.gameTests.entrySet()) {
            event.register(Registries.TEST_FUNCTION, test.getKey(), () -> test.getValue().consumer());
        }
    }

    /**
     * These tests all use the quavolia:empty structure and delegate to QuavoliaGameTestCases.
     */
    @GameTest(name = "vein_planner", structure = "quavolia:empty")
    public static void testVeinPlanner(GameTestHelper test) {
        QuavoliaGameTestCases.veinPlannerUsesRegistryAndFaceAdjacency(test);
    }

    @GameTest(name = "tree_planner", structure = "quavolia:empty")
    public static void testTreePlanner(GameTestHelper test) {
        QuavoliaGameTestCases.treePlannerUsesLeavesFamilyAndPerActionCap(test);
    }

    @GameTest(name = "tall_tree", structure = "quavolia:empty")
    public static void testTallTreePlan(GameTestHelper test) {
        QuavoliaGameTestCases.defaultTreePlanReachesTallCanopy(test);
    }

    @GameTest(name = "natural_leaf_guard", structure = "quavolia:empty")
    public static void testLogsWithoutLeavesDoNotChain(GameTestHelper test) {
        QuavoliaGameTestCases.logsWithoutNaturalLeavesDoNotChain(test);
    }

    @GameTest(name = "bounded_targets", structure = "quavolia:empty")
    public static void testBoundedTargetFamilies(GameTestHelper test) {
        QuavoliaGameTestCases.optInTerrainIsBoundedAndProtectsSpecialBlocks(test);
    }

    @GameTest(name = "biomes_o_plenty_wood", structure = "quavolia:empty")
    public static void testBiomesOPlentyWoodTags(GameTestHelper test) {
        QuavoliaGameTestCases.biomesOPlentyWoodUsesDynamicBlockTagsWhenPresent(test);
    }

    @GameTest(name = "forge_direct_break", structure = "quavolia:empty")
    public static void testForgeDirectBreakIntegration(GameTestHelper test) {
        // Passes a callback that does nothing for the world, player, position and state it
        // receives.
        QuavoliaGameTestCases.realTreeBreakCoexistsWithOtherFellers(test, (world, player, pos, state) -> {});
    }

    /**
     * Drives real survival breaks through the player's game mode, covering chaining after a
     * successful break, no chaining without crouch, no chaining on a bare pre-break event, and no
     * chaining on a denied event.
     */
    @GameTest(name = "player_break_dispatch", structure = "quavolia:empty")
    public static void testActualPlayerBreakDispatchesHarvest(GameTestHelper test) {
        ServerLevel world = test.getLevel();
        BlockPos relative = BlockPos.ZERO;
        BlockPos origin = test.absolutePos(relative);
        BlockPos connectedStone = test.absolutePos(relative.east());
        BlockPos treeOrigin = test.absolutePos(relative.south(3));
        BlockPos connectedLog = test.absolutePos(relative.south(3).above());
        // Saved so the finally block can restore it even when an assertion throws, keeping other
        // tests unaffected.
        ModSettings previous = ConfigStore.current();
        try {
            // The third set names minecraft:stone/stone, which the stone assertions below depend
            // on for chaining.
            ConfigStore.set(new ModSettings(true, true, true, false,
                    12, 8, 8, 6, 7, 16,
                    Set.of(), Set.of(), Set.of("minecraft:stone/stone")), false);

            ServerPlayer connectionOwner = test.makeMockServerPlayerInLevel();
            // A real ServerPlayer rather than the mock, with gameMode() overridden to report
            // SURVIVAL and a random UUID in its profile.
            ServerPlayer player = new ServerPlayer(
                    world.getServer(),
                    world,
                    new GameProfile(UUID.randomUUID(), "QuavoliaBreakDispatchTest"),
                    ClientInformation.createDefault()) {
                @Override
                public GameType gameMode() {
                    return GameType.SURVIVAL;
                }
            };
            // Borrow the mock player's connection so the test player has one.
            player.connection = connectionOwner.connection;
            // Sets the game-mode manager that destroyBlock uses, alongside the overridden
            // gameMode().
            player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
            player.setPos(origin.getX() + 0.5D, origin.getY() + 0.5D, origin.getZ() + 0.5D);
            // Crouching for the stone and tree cases; it is switched off for the ore case and back
            // on afterwards.
            player.setShiftKeyDown(true);
            world.addNewPlayer(player);

            // Two face-adjacent stones: destroyBlock must return true and the neighbor must be air
            // right after the call, with no ticks in between.
            test.setBlock(relative, Blocks.STONE);
            test.setBlock(relative.east(), Blocks.STONE);
            test.assertTrue(player.gameMode.destroyBlock(origin), "survival player should break the stone seed");
            test.assertTrue(
                    world.getBlockState(connectedStone).isAir(),
                    "successful destroyBlock return should chain the selected stone family immediately");

            // Two stacked logs with leaves above them, three blocks south so the cells near the
            // stone pair stay out of reach.
            test.setBlock(relative.south(3), Blocks.OAK_LOG);
            test.setBlock(relative.south(3).above(), Blocks.OAK_LOG);
            test.setBlock(relative.south(3).above(2), Blocks.OAK_LEAVES.defaultBlockState());
            player.setPos(treeOrigin.getX() + 0.5D, treeOrigin.getY() + 0.5D, treeOrigin.getZ() + 0.5D);
            test.assertTrue(player.gameMode.destroyBlock(treeOrigin), "survival player should break the log seed");
            test.assertTrue(
                    world.getBlockState(connectedLog).isAir(),
                    "successful destroyBlock return should fell connected logs immediately");

            // Pairs sit at east 6-7, 9-10 and 3-4, each separated from the others by an empty cell
            // so a chain from one pair cannot reach another.
            BlockPos unchainedOrigin = relative.east(6);
            BlockPos unchainedNeighbor = relative.east(7);
            test.setBlock(unchainedOrigin, Blocks.IRON_ORE);
            test.setBlock(unchainedNeighbor, Blocks.DEEPSLATE_IRON_ORE);
            // Not crouching, the seed ore must still break while the deepslate ore beside it
            // stays.
            player.setShiftKeyDown(false);
            BlockPos absoluteUnchainedOrigin = test.absolutePos(unchainedOrigin);
            test.assertTrue(
                    player.gameMode.destroyBlock(absoluteUnchainedOrigin),
                    "survival player should still break the seed while not crouching");
            test.assertTrue(
                    world.getBlockState(test.absolutePos(unchainedNeighbor)).is(Blocks.DEEPSLATE_IRON_ORE),
                    "when crouch is required, the connected ore must stay intact without crouching");

            BlockPos uncommittedOrigin = relative.east(9);
            BlockPos uncommittedNeighbor = relative.east(10);
            test.setBlock(uncommittedOrigin, Blocks.STONE);
            test.setBlock(uncommittedNeighbor, Blocks.STONE);
            player.setShiftKeyDown(true);
            BlockPos absoluteUncommittedOrigin = test.absolutePos(uncommittedOrigin);
            // Captured before posting so the event carries the block's actual state.
            BlockState uncommittedState = world.getBlockState(absoluteUncommittedOrigin);
            // This represents the ordinary pre-break path: posting the event alone does not remove the seed,
            // so no world mutation may happen here.
            BlockEvent.BreakEvent.BUS.post(new BlockEvent.BreakEvent(
                    world,
                    absoluteUncommittedOrigin,
                    uncommittedState,
                    player,
                    Result.DEFAULT));
            // Both stones must remain, because nothing removed the seed.
            test.assertTrue(
                    world.getBlockState(absoluteUncommittedOrigin).is(Blocks.STONE)
                            && world.getBlockState(test.absolutePos(uncommittedNeighbor)).is(Blocks.STONE),
                    "an allowed pre-break event cannot chain until vanilla actually removes its seed");

            BlockPos deniedOrigin = relative.east(3);
            BlockPos deniedNeighbor = relative.east(4);
            test.setBlock(relative.east(3), Blocks.STONE);
            test.setBlock(relative.east(4), Blocks.STONE);
            BlockState deniedState = world.getBlockState(test.absolutePos(deniedOrigin));
            // Result.DENY marks this break as refused; the neighbor must stay stone afterwards.
            BlockEvent.BreakEvent deniedEvent = new BlockEvent.BreakEvent(
                    world,
                    test.absolutePos(deniedOrigin),
                    deniedState,
                    player,
                    Result.DENY);
            BlockEvent.BreakEvent.BUS.fire(deniedEvent);
            test.assertTrue(
                    world.getBlockState(test.absolutePos(deniedNeighbor)).is(Blocks.STONE),
                    "a Forge-denied break must never trigger chained destruction");
            // Reached only if every assertion above passed; the finally block still restores the
            // previous settings.
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    private void onPlayerLogin(Player player) {
        // Only server-side players get the current settings sent; other Player instances are
        // ignored.
        if (player instanceof ServerPlayer serverPlayer) {
            QuavoliaNetworking.sendCurrent(serverPlayer);
        }
    }

    private void onPlayerLogout(Player player) {
        // Lets the networking layer drop whatever it holds for the departing server player.
        if (player instanceof ServerPlayer serverPlayer) {
            QuavoliaNetworking.onPlayerDisconnected(serverPlayer);
        }
    }

    /**
     * Logs five fields of ConfigStore.current(), then scans loaded mods for likely overlaps. The
     * scan lowercases each id, removes this mod, keeps marker matches and sorts the result so the
     * warning lists them in a stable order. It only warns and changes no behavior.
     */
    private static void logRuntimeStatus() {
        LOGGER.info("""
                Quavolia Forge 26.2 ready: vein mining={}, tree felling={}, hold sneak={}, limits={} ores/{} logs. \
                Chaining runs synchronously after a successful player break.""",
                ConfigStore.current().veinMining(),
                ConfigStore.current().treeFelling(),
                ConfigStore.current().requireSneaking(),
                ConfigStore.current().maxOreBlocks(),
                ConfigStore.current().maxTreeLogs());

        List<String> competitors = ModList.getMods().stream()
                .map(mod -> mod.getModId().toLowerCase(Locale.ROOT))
                .filter(id -> !MOD_ID.equals(id))
                .filter(Quavolia::looksLikeHarvestCompetitor)
                .sorted()
                .toList();
        if (!competitors.isEmpty()) {
            LOGGER.warn("""
                    Potential vein-mining/tree-felling mod(s) detected: {}. Quavolia will process at the end of \
                    the break event if the break is allowed. Disable overlapping features in those mods if both try \
                    to remove the same blocks.""", String.join(", ", competitors));
        }
    }

    private static boolean looksLikeHarvestCompetitor(String modId) {
        // Plain substring test; "treechop" matches as does any id containing "timber".
        return COMPETITOR_ID_MARKERS.stream().anyMatch(modId::contains);
    }

}
