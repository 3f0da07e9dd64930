/*
 * Runs a battery of startup self-tests for the mod's features and reports each check and each
 * group total in the server log. run first force-loads every mixin target class, then, only if the
 * autotestAvvio config flag is on, calls the test groups in a fixed order. Each group adds up the
 * 0/1 results of check into a local failure count and logs one summary line. Several groups write
 * throwaway files under the world folder or a temp directory, or change shared state such as
 * SirConfig or PlaytimeStore, and restore or delete them in finally blocks.
 */
package it.ixlatia;

import it.ixlatia.feature.Autosmelt;
import it.ixlatia.feature.FireworkShows;
import it.ixlatia.feature.HopperTuning;
import it.ixlatia.feature.KeepInventoryGuard;
import it.ixlatia.feature.WaterElevatorTuning;
import it.ixlatia.game.HideSettings;
import it.ixlatia.mixin.EntitySharedFlagsAccessor;
import it.ixlatia.perms.Perms;
import it.ixlatia.playtime.LogSessionImporter;
import it.ixlatia.playtime.PlaytimeStore;
import it.ixlatia.playtime.VanillaPlaytime;
import it.ixlatia.spy.KnownPlayer;
import it.ixlatia.spy.OfflineSpy;
import it.ixlatia.spy.SpyContainer;
import it.ixlatia.store.SirConfig;
import it.ixlatia.vanish.VanishAwareness;
import it.ixlatia.vanish.VanishDeathMessages;
import it.ixlatia.visibility.Visibility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Autotest delle funzioni che NON si possono provare solo guardando il gioco.
 * I risultati finiscono nel log del server.
 */
public final class IxlaTiaSelfTest {

    /**
     * Le classi bersaglio dei mixin. Forzarne qui il caricamento fa emergere
     * subito, all'avvio, un bersaglio che non esiste piu' o che non si carica.
     */
    private static final String[] MIXIN_TARGETS = {
        "net.minecraft.server.level.ServerPlayer",
        "net.minecraft.world.entity.Entity",
        "net.minecraft.world.entity.LivingEntity",
        "net.minecraft.server.MinecraftServer",
        "net.minecraft.world.level.block.Block",
        "net.minecraft.world.item.ItemStack",
        "net.minecraft.world.item.enchantment.EnchantmentHelper",
        "net.minecraft.world.inventory.AnvilMenu",
        "net.minecraft.world.inventory.AbstractContainerMenu",
        "net.minecraft.world.level.block.entity.HopperBlockEntity",
        "net.minecraft.world.level.block.ChestBlock",
        "net.minecraft.world.level.block.EnderChestBlock",
        "net.minecraft.server.players.PlayerList",
        "net.minecraft.world.level.storage.PlayerDataStorage",
        "net.minecraft.world.entity.player.Player",
        "net.minecraft.world.entity.ai.control.LookControl",
        "net.minecraft.world.entity.ai.goal.LookAtPlayerGoal",
        "net.minecraft.world.entity.ai.behavior.EntityTracker",
        "net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket$Entry",
    };

    /**
     * Holds only static members and is never instantiated.
     */
    private IxlaTiaSelfTest() {
    }

    /**
     * Entry point; the server passes itself because several tests need its overworld, its world
     * folder or its loaded dimensions. The groups only log and return nothing, so a failing check
     * never stops startup. A group without its own catch that throws ends run at that point, and
     * the groups after it do not run.
     */
    public static void run(MinecraftServer server) {
        // Gira SEMPRE, anche quando gli autotest sono spenti da config
        // (autotestAvvio=false): cosi' si scopre subito se una classe
        // bersaglio dei mixin non si carica.
        loadMixinTargets();

        // SirConfig.get() is read fresh here, so the flag takes whatever value the loaded config
        // holds at startup.
        if (!SirConfig.get().autotestAvvio) {
            return;
        }
        // Pure rule and math tests come first; the ones that write files or change shared stores
        // come later.
        testVanishRules();
        testHideSettings();
        testVanishRuntimeAndKeepInventory(server);
        testPlaytimeAggregation();
        testVanillaPlaytime(server);
        testLogSessionImporter();
        testCalendarGridMath();
        testAutosmeltScope(server);
        testHopperRateMath();
        testWaterElevatorMath();
        testFilterHopper(server);
        testFireworks();
        testOfflineInventory(server);
    }

    /**
     * Mixes runtime checks that touch live server objects: the entity-flag accessor, vanish
     * helpers and the keepInventory game rule in every loaded level.
     */
    private static void testVanishRuntimeAndKeepInventory(MinecraftServer server) {
        int failures = 0;

        // L'accessor del flag entita' serve al bagliore privato.
        try {
            // The accessor call sits in its own try so that a linkage or mixin error is counted as
            // one failure instead of aborting the whole group.
            failures += check("il bagliore privato usa il flag entita' reale",
                    EntitySharedFlagsAccessor.ixlatia$getSharedFlagsAccessor() != null);
        } catch (Throwable error) {
            IxlaTia.LOGGER.error("  FALLITA - accessor del bagliore privato", error);
            failures++;
        }

        // Riapplica la regola e poi la rilegge in ogni dimensione caricata.
        KeepInventoryGuard.enforce(server);
        // These checks rely on KeepInventoryGuard.enforce having just run, so they verify the rule
        // right after it is written rather than whatever was in the saved world.
        failures += check("le memorie IA non registrate vengono ignorate senza crash",
                VanishAwareness.selfTestUnregisteredMemory());
        failures += check("le morti causate dagli spariti usano 20 cause vanilla non generiche",
                VanishDeathMessages.selfTest(server));
        failures += check("keepInventory e' attiva nelle regole principali",
                KeepInventoryGuard.isEnabled(server.overworld()));
        // Checking only the overworld is not enough, because each loaded dimension is tested on
        // its own.
        failures += check("keepInventory e' attiva in ogni dimensione caricata",
                KeepInventoryGuard.isEnabledEverywhere(server));

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest sparizione runtime e keepInventory: tutte le prove superate.");
        } else {
            IxlaTia.LOGGER.error("Autotest sparizione runtime e keepInventory: {} prove fallite.", failures);
        }
    }

    /**
     * Uses the live overworld because the smelting helpers take a ServerLevel.
     */
    private static void testAutosmeltScope(MinecraftServer server) {
        ServerLevel level = server.overworld();
        int failures = 0;

        // Solo i minerali contano come minerale.
        failures += check("il minerale di ferro conta come minerale", Autosmelt.isOre(Blocks.IRON_ORE.defaultBlockState()));
        // Vanilla ores count as ores, including the deepslate variant and ancient debris; sand,
        // cobblestone and logs give false even though they can be smelted, so isOre decides on
        // something other than having a furnace recipe.
        failures += check("il minerale di ferro profondo conta come minerale", Autosmelt.isOre(Blocks.DEEPSLATE_IRON_ORE.defaultBlockState()));
        failures += check("i detriti antichi contano come minerale", Autosmelt.isOre(Blocks.ANCIENT_DEBRIS.defaultBlockState()));
        failures += check("la sabbia NON conta come minerale", !Autosmelt.isOre(Blocks.SAND.defaultBlockState()));
        failures += check("il ciottolo NON conta come minerale", !Autosmelt.isOre(Blocks.COBBLESTONE.defaultBlockState()));
        failures += check("il tronco di quercia NON conta come minerale", !Autosmelt.isOre(Blocks.OAK_LOG.defaultBlockState()));

        // Il ferro grezzo dei minerali diventa lingotto.
        ItemStack rawIron = Autosmelt.smeltOreDrops(level, List.of(new ItemStack(Items.RAW_IRON, 3))).getFirst();
        // The count must carry over unchanged: 3 raw iron in gives 3 iron ingots out, never one
        // ingot per stack.
        failures += check("il ferro grezzo di un minerale diventa lingotto",
                rawIron.is(Items.IRON_INGOT) && rawIron.getCount() == 3);

        // Il cibo crudo dei mob esce cotto, nella stessa quantita'.
        ItemStack beef = Autosmelt.smeltFoodDrop(level, new ItemStack(Items.BEEF, 2));
        // smeltFoodDrop works on one stack and keeps its size: 2 raw beef become 2 cooked beef.
        failures += check("la carne cruda di un mob diventa cotta",
                beef.is(Items.COOKED_BEEF) && beef.getCount() == 2);
        ItemStack salmon = Autosmelt.smeltFoodDrop(level, new ItemStack(Items.SALMON));
        failures += check("il pesce crudo di un mob diventa cotto", salmon.is(Items.COOKED_SALMON));

        // E i drop non commestibili restano intatti: niente blocco cucinato dai mob.
        ItemStack sand = Autosmelt.smeltFoodDrop(level, new ItemStack(Items.SAND));
        // Sand has a furnace recipe (glass), so this proves that mob drops are cooked only when
        // they are food.
        failures += check("un drop non commestibile NON viene cotto dai mob", sand.is(Items.SAND));

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest autosmelt: tutte le prove superate.");
        } else {
            IxlaTia.LOGGER.error("Autotest autosmelt: {} prove fallite.", failures);
        }
    }

    /**
     * Checks that the per-cycle values from HopperTuning add up exactly to the configured hopper
     * speed, for every setting from 1 to 1000 items per second.
     */
    private static void testHopperRateMath() {
        // The test writes to the shared live config, so it saves the real value first and puts it
        // back in finally even if a check throws.
        int old = SirConfig.get().hopperItemsPerSecond;
        int failures = 0;
        try {
            boolean slowRatesExact = true;
            // For slow rates, one item per cycle: the cooldowns of the first rate cycles must add
            // up to exactly 20 ticks. At 3/s, for example, the three cooldowns must total 20, so
            // they cannot all be the same whole number.
            for (int rate = 1; rate <= 20; rate++) {
                SirConfig.get().hopperItemsPerSecond = rate;
                int ticks = 0;
                for (int cycle = 0; cycle < rate; cycle++) {
                    // The second argument is fixed at 8 for every rate and cycle in this test.
                    ticks += HopperTuning.cooldownForCycle(cycle, 8);
                }
                slowRatesExact &= ticks == 20;
            }
            failures += check(
                    "le velocita' 1-20/s sommano esattamente un secondo",
                    slowRatesExact);

            boolean fastRatesExact = true;
            // For fast rates, items per transfer vary by cycle, and 20 cycles (one second of
            // ticks) must move exactly the configured number. At 30/s the 20 values must total 30,
            // and at 1000/s they must total 1000.
            for (int rate = 21; rate <= 1000; rate++) {
                SirConfig.get().hopperItemsPerSecond = rate;
                int items = 0;
                for (int cycle = 0; cycle < 20; cycle++) {
                    items += HopperTuning.itemsPerTransferForCycle(cycle);
                }
                fastRatesExact &= items == rate;
            }
            failures += check(
                    "le velocita' 21-1000/s spostano il totale esatto in 20 tick",
                    fastRatesExact);
        } finally {
            // Runs before the summary is logged, so the live config is restored whatever the
            // outcome.
            SirConfig.get().hopperItemsPerSecond = old;
        }

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest velocita' hopper: tutte le prove superate (1-1000/s).");
        } else {
            IxlaTia.LOGGER.error("Autotest velocita' hopper: {} prove fallite.", failures);
        }
    }

    /**
     * Each call takes a starting vertical velocity, whether the column pulls down, and a speed
     * multiplier, and returns the new velocity.
     */
    private static void testWaterElevatorMath() {
        int failures = 0;
        // Starting from rest, one step at 1x gives 0.06 upward; at 3x it must give three times
        // that, 0.18.
        failures += check("a 1x la salita conserva i numeri vanilla",
                close(WaterElevatorTuning.velocityAfterInsideBubbleColumn(0.0, false, 1.0), 0.06));
        failures += check("a 3x la salita accelera davvero tre volte",
                close(WaterElevatorTuning.velocityAfterInsideBubbleColumn(0.0, false, 3.0), 0.18));
        // Starting velocities of 99 and -99 are far beyond any limit, so these calls return the
        // cap itself: 2.1 going up and -0.9 going down at 3x.
        failures += check("la salita a 3x ha il limite corretto",
                close(WaterElevatorTuning.velocityAfterInsideBubbleColumn(99.0, false, 3.0), 2.1));
        failures += check("a 3x la discesa accelera davvero tre volte",
                close(WaterElevatorTuning.velocityAfterInsideBubbleColumn(0.0, true, 3.0), -0.09));
        failures += check("la discesa a 3x ha il limite corretto",
                close(WaterElevatorTuning.velocityAfterInsideBubbleColumn(-99.0, true, 3.0), -0.9));
        // limitBlocksPerSecond is in blocks per second; dividing by 20 gives blocks per tick,
        // which must stay at or below 3.5 even at the highest multiplier, 5x.
        failures += check("il valore massimo resta nel limite del pacchetto di movimento",
                WaterElevatorTuning.limitBlocksPerSecond(false, 5.0) / 20.0 <= 3.5);

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest ascensori d'acqua: tutte le prove superate (1x-5x).");
        } else {
            IxlaTia.LOGGER.error("Autotest ascensori d'acqua: {} prove fallite.", failures);
        }
    }

    /**
     * Compares doubles with an absolute tolerance of 1e-7, because values such as 0.06 * 3 are not
     * exact in binary floating point.
     */
    private static boolean close(double first, double second) {
        return Math.abs(first - second) < 0.0000001;
    }

    /**
     * Checks preset naming and the Italian parsers for explosion shapes and colours.
     */
    private static void testFireworks() {
        int failures = 0;
        failures += check("tutte le coreografie dei fuochi hanno un nome",
                FireworkShows.presetNames().size() == FireworkShows.Preset.values().length);
        failures += check("la forma stella viene riconosciuta",
                FireworkShows.shape("stella") == FireworkExplosion.Shape.STAR);
        // Repeated colours collapse: "rosso,bianco,rosso" yields two colours, not three.
        failures += check("i colori italiani multipli vengono letti senza duplicati",
                FireworkShows.colours("rosso,bianco,rosso").length == 2);
        failures += check("un colore inventato viene rifiutato",
                FireworkShows.colours("ultravioletto").length == 0);

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest fuochi: tutte le prove superate.");
        } else {
            IxlaTia.LOGGER.error("Autotest fuochi: {} prove fallite.", failures);
        }
    }

    /**
     * Totali e scomposizioni del tempo di gioco per anno, mese, giorno e ora,
     * piu' la chiave dell'ora e la formattazione delle durate.
     */
    private static void testPlaytimeAggregation() {
        // Sample buckets keyed year-month-day-hour, in seconds; they span two days, two years and
        // two hours of one day, so every level of the breakdown has something to split.
        int failures = 0;
        // Expected sums: all keys give 600+300+120+60 = 1080; 2026 gives 1020; 2026-07-27 gives
        // 600+300 = 900.
        Map<String, Long> hours = Map.of(
                "2026-07-27-14", 600L,
                "2026-07-27-15", 300L,
                "2026-07-28-09", 120L,
                "2027-01-03-09", 60L);

        // Il totale a ogni livello è la somma delle ore sotto di lui.
        failures += check("il totale somma tutto", PlaytimeStore.totalIn(hours, "") == 1080L);
        // The prefix passed selects the level: an empty string means everything, and longer
        // prefixes narrow down to year, month, day or a single hour.
        failures += check("il totale di un anno e' giusto", PlaytimeStore.totalIn(hours, "2026") == 1020L);
        failures += check("il totale di un mese e' giusto", PlaytimeStore.totalIn(hours, "2026-07") == 1020L);
        failures += check("il totale di un giorno e' giusto", PlaytimeStore.totalIn(hours, "2026-07-27") == 900L);
        failures += check("il totale di un'ora e' giusto", PlaytimeStore.totalIn(hours, "2026-07-27-14") == 600L);

        // Scendendo di livello si trovano le chiavi del livello sotto.
        failures += check("dal totale si scende agli anni",
                PlaytimeStore.breakdownIn(hours, "").keySet()
                        .equals(Set.of("2026", "2027")));
        // breakdownIn returns only the keys one level below the prefix; 2026 gives just 2026-07,
        // because both July days fold into the month.
        failures += check("da un anno si scende ai mesi",
                PlaytimeStore.breakdownIn(hours, "2026").keySet().equals(Set.of("2026-07")));
        failures += check("da un mese si scende ai giorni",
                PlaytimeStore.breakdownIn(hours, "2026-07").keySet()
                        .equals(Set.of("2026-07-27", "2026-07-28")));
        failures += check("da un giorno si scende alle ore",
                PlaytimeStore.breakdownIn(hours, "2026-07-27").keySet()
                        .equals(Set.of("2026-07-27-14", "2026-07-27-15")));
        // An hour key is the bottom level, so breaking it down gives an empty map.
        failures += check("sotto le ore non si scende piu'", PlaytimeStore.breakdownIn(hours, "2026-07-27-14").isEmpty());

        // La chiave dell'ora si costruisce con la data di quel momento.
        failures += check("la chiave dell'ora si costruisce giusta",
                PlaytimeStore.hourKey(LocalDateTime.of(2026, 7, 27, 14, 30)).equals("2026-07-27-14"));

        // Formattazione delle durate, leggibile ed esatta.
        failures += check("le durate si leggono in italiano",
                PlaytimeStore.format(3661L).contains("ora") && PlaytimeStore.format(0L).equals("mai"));
        // formatExact keeps every second: 3725 s is 1 h 2 min 5 s, so "01:02:05".
        failures += check("il contatore esatto non arrotonda",
                PlaytimeStore.formatExact(3725L).equals("01:02:05"));
        // 90065 s = 86400 s (one day) + 3665 s (1 h 1 min 5 s), so the days appear as a "1g"
        // prefix before the clock.
        failures += check("il contatore esatto mostra i giorni oltre le 24 ore",
                PlaytimeStore.formatExact(90065L).equals("1g 01:01:05"));
        failures += check("il contatore esatto arriva fino al secondo con zero",
                PlaytimeStore.formatExact(0L).equals("00:00:00"));

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest tempo di gioco: tutte le prove superate.");
        } else {
            IxlaTia.LOGGER.error("Autotest tempo di gioco: {} prove fallite.", failures);
        }
    }

    /**
     * Le statistiche vanilla: un file di stats finto con {@code play_time}, e il
     * lettore deve restituire i secondi corretti. Se cambia la struttura del
     * file, qui lo si scopre.
     */
    private static void testVanillaPlaytime(MinecraftServer server) {
        // nameUUIDFromBytes is deterministic, so every run writes to and deletes the same stats
        // file.
        UUID uuid = UUID.nameUUIDFromBytes("IxlaTiaStatsTest".getBytes(StandardCharsets.UTF_8));
        // The stats folder is found as a sibling of the player-data folder inside the world
        // directory.
        Path statsDir = OfflineSpy.playerDataDir(server).getParent().resolve("stats");
        Path file = statsDir.resolve(uuid + ".json");
        int failures = 0;
        try {
            // Creates the stats folder if it is missing; it is left in place afterwards, and only
            // the test file is deleted.
            Files.createDirectories(statsDir);
            // 36000 tick = 1800 secondi = 30 minuti.
            String json = "{\"stats\":{\"minecraft:custom\":{\"minecraft:play_time\":36000}},"
                    + "\"DataVersion\":" + SharedConstants.getCurrentVersion().dataVersion().version()
                    + "}";
            // Overwrites any leftover file from an earlier run with the same UUID.
            Files.writeString(file, json, StandardCharsets.UTF_8);

            // Vanilla play_time counts ticks, so the reader has to divide by 20: 36000 ticks
            // become 1800 seconds.
            long seconds = VanillaPlaytime.totalSeconds(server, uuid);
            failures += check("il tempo giocato si legge dalle statistiche vanilla (" + seconds + "s)",
                    seconds == 1800L);

            // Un giocatore senza statistiche non deve esplodere: vale zero.
            UUID unknown = UUID.nameUUIDFromBytes("IxlaTiaNessuno".getBytes(StandardCharsets.UTF_8));
            // This UUID never gets a file, so the reader must return 0 for a missing file instead
            // of throwing.
            failures += check("un giocatore senza statistiche vale zero e non esplode",
                    VanillaPlaytime.totalSeconds(server, unknown) == 0L);
            failures += check("la data di creazione del mondo si ricava",
                    !VanillaPlaytime.worldCreated(server).equals("data sconosciuta"));

            if (failures == 0) {
                IxlaTia.LOGGER.info("Autotest statistiche vanilla: tutte le prove superate.");
            } else {
                IxlaTia.LOGGER.error("Autotest statistiche vanilla: {} prove fallite.", failures);
            }
        } catch (Throwable error) {
            IxlaTia.LOGGER.error("Autotest statistiche vanilla non riuscito", error);
        } finally {
            try {
                // Runs on success, failure or exception, so the fake player's stats never remain
                // in the world.
                Files.deleteIfExists(file);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * L'importazione dai log, provata su una cartella temporanea con tre file
     * datati: uno semplice, un {@code .log.gz} e uno con lo spegnimento a chiudere
     * la sessione aperta. Controlla anche che {@code latest.log} venga SALTATO
     * (è quello di oggi) e che un nome mai visto sia solo contato come non risolto.
     */
    private static void testLogSessionImporter() {
        // The importer writes into the live PlaytimeStore, so its state is saved here and put back
        // in finally.
        PlaytimeStore.TestSnapshot original = PlaytimeStore.snapshotForTest();

        UUID alice = UUID.nameUUIDFromBytes("IxlaTiaLogAlice".getBytes(StandardCharsets.UTF_8));
        UUID bob = UUID.nameUUIDFromBytes("IxlaTiaLogBob".getBytes(StandardCharsets.UTF_8));
        UUID carol = UUID.nameUUIDFromBytes("IxlaTiaLogCarol".getBytes(StandardCharsets.UTF_8));
        Map<String, UUID> names = Map.of("TestAlice", alice, "TestBob", bob, "TestCarol", carol);

        Path dir = null;
        try {
            // Keeps the original first component and clears the second before the import; the
            // final checks expect the import to move that state to the last file's date.
            PlaytimeStore.restoreForTest(new PlaytimeStore.TestSnapshot(original.firstStart(), null));
            // The log folder is a fresh temp directory, so the server's real logs are never read.
            dir = Files.createTempDirectory("ixlatia-log-import-test");

            // Un file che non è un log va ignorato senza far crashare nulla.
            Files.writeString(dir.resolve("readme.txt"), "file che non deve far crashare nulla");

            // Una sessione semplice di Alice: 2 ore esatte.
            Files.writeString(dir.resolve("2020-01-10-1.log"), String.join("\n",
                    "[10:00:00] [Server thread/INFO]: TestAlice joined the game",
                    "[12:00:00] [Server thread/INFO]: TestAlice left the game",
                    // Uno sconosciuto, mai visto: va contato, non importato.
                    "[13:00:00] [Server thread/INFO]: TestUnknown joined the game",
                    "[13:10:00] [Server thread/INFO]: TestUnknown left the game",
                    ""));

            // Una sessione a cavallo della mezzanotte: Bob entra alle 23:00
            // (in un .gz) ed esce alle 00:45 dell'indomani.
            writeGzip(dir.resolve("2020-01-11-1.log.gz"),
                    "[23:00:00] [Server thread/INFO]: TestBob joined the game\n");
            // Bob's session opens in the .gz file for Jan 11 and closes here on Jan 12, so the
            // test needs the importer to carry an open session from one dated file into the next.
            Files.writeString(dir.resolve("2020-01-12-1.log"), String.join("\n",
                    "[00:45:00] [Server thread/INFO]: TestBob left the game",
                    // Alice senza quit: la chiude lo spegnimento, mezz'ora dopo.
                    "[10:00:00] [Server thread/INFO]: TestAlice joined the game",
                    "[10:30:00] [Server thread/INFO]: Stopping the server",
                    ""));

            // latest.log è quello di oggi: deve essere saltato.
            Files.writeString(dir.resolve("latest.log"), String.join("\n",
                    "[08:00:00] [Server thread/INFO]: TestCarol joined the game",
                    "[09:00:00] [Server thread/INFO]: TestCarol left the game",
                    ""));

            // Names are resolved only through the map: TestUnknown gets an empty Optional, and
            // TestCarol resolves but appears only in latest.log.
            LogSessionImporter.Result result = LogSessionImporter.run(dir, name -> Optional.ofNullable(names.get(name)));

            int failures = 0;
            // Five files exist; readme.txt is not a log, latest.log is skipped, and the three
            // dated files remain (one plain, one gzipped, one plain).
            failures += check("legge solo i 3 file datati, non latest.log ne' il file non riconosciuto",
                    result.filesRead() == 3);
            failures += check("trova le 3 sessioni valide (2 di Alice, 1 di Bob)", result.sessionsFound() == 3);
            failures += check("il nome mai visto viene contato come non risolto e non aggiunge secondi",
                    result.unresolvedNames() == 1);
            // Three sessions, all from the dated files: Alice 10:00–12:00 on Jan 10, Bob 23:00 Jan
            // 11 to 00:45 Jan 12, and Alice 10:00–10:30 on Jan 12, closed by the stop line. The
            // earliest is Alice on Jan 10 at 10:00.
            failures += check("la sessione piu' vecchia trovata e' quella di Alice alle 10 del 10 gennaio",
                    result.earliestFound() != null
                            && result.earliestFound().equals(LocalDateTime.of(2020, 1, 10, 10, 0)));

            // I totali per giorno: Alice un giorno tutto per sé, Bob spezzato.
            failures += check("il totale di Alice nel primo giorno e' di 2 ore esatte",
                    PlaytimeStore.total(alice, "2020-01-10") == 7200L);
            failures += check("la sessione di Alice chiusa dallo spegnimento vale 30 minuti",
                    PlaytimeStore.total(alice, "2020-01-12") == 1800L);
            // Bob's 1 h 45 min is split at midnight: 23:00–24:00 is 3600 s on the 11th and
            // 00:00–00:45 is 2700 s on the 12th.
            failures += check("la sessione di Bob a cavallo della mezzanotte si spezza sui due giorni",
                    PlaytimeStore.total(bob, "2020-01-11") == 3600L
                            && PlaytimeStore.total(bob, "2020-01-12") == 2700L);

            // latest.log non ha lasciato tracce.
            failures += check("il file di oggi (latest.log) non viene mai letto", PlaytimeStore.total(carol, "") == 0L);

            // Il segnalibro arriva all'ultimo giorno letto.
            failures += check("il segnalibro avanza fino all'ultimo file letto",
                    PlaytimeStore.importedThrough() != null
                            && PlaytimeStore.importedThrough().equals(LocalDate.of(2020, 1, 12)));

            if (failures == 0) {
                IxlaTia.LOGGER.info("Autotest importazione log: tutte le prove superate.");
            } else {
                IxlaTia.LOGGER.error("Autotest importazione log: {} prove fallite.", failures);
            }
        } catch (Throwable error) {
            IxlaTia.LOGGER.error("Autotest importazione log non riuscito", error);
        } finally {
            // Removes the test players' buckets before restoring the saved snapshot, and deletes
            // the temp folder even when the test threw.
            PlaytimeStore.forgetForTest(alice);
            PlaytimeStore.forgetForTest(bob);
            PlaytimeStore.forgetForTest(carol);
            PlaytimeStore.restoreForTest(original);
            deleteRecursively(dir);
        }
    }

    /**
     * La matematica della griglia del calendario: con OGNI lunghezza di mese la
     * casella di un giorno cade dentro la griglia, mai sulla casella del totale
     * annuale (slot 49), e due giorni non si pestano mai sopra.
     */
    private static void testCalendarGridMath() {
        // 49 is 9 + 4*9 + 4, that is row 4, column 4, which only a day 32 would reach, so no real
        // month may land there.
        int yearTotalSlot = 49;
        int failures = 0;
        for (int daysInMonth = 28; daysInMonth <= 31; daysInMonth++) {
            Set<Integer> usedSlots = new HashSet<>();
            boolean allInBounds = true;
            boolean noneOnYearSlot = true;
            boolean noneOverlapping = true;
            for (int day = 1; day <= daysInMonth; day++) {
                // Seven days per row, in columns 1 to 7; columns 0 and 8 of each nine-wide row are
                // never used for days.
                int row = (day - 1) / 7;
                int col = (day - 1) % 7 + 1;
                // Row 0 starts at slot 9, skipping the top row. Day 1 gives 9 + 0 + 1 = 10, and
                // day 31 gives row 4, column 3, so 9 + 36 + 3 = 48.
                int slot = 9 + row * 9 + col;
                // Slots 9 to 53 are rows 1 to 5 of a six-row, nine-column grid.
                allInBounds &= slot >= 9 && slot < 54;
                noneOnYearSlot &= slot != yearTotalSlot;
                noneOverlapping &= usedSlots.add(slot);
            }
            failures += check("un mese da " + daysInMonth + " giorni resta dentro la griglia", allInBounds);
            failures += check("un mese da " + daysInMonth + " giorni non tocca mai la casella del totale annuale",
                    noneOnYearSlot);
            failures += check("un mese da " + daysInMonth + " giorni non sovrappone due giorni", noneOverlapping);
        }
        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest griglia calendario: tutte le prove superate "
                    + "(28-31 giorni).");
        } else {
            IxlaTia.LOGGER.error("Autotest griglia calendario: {} prove fallite.", failures);
        }
    }

    /**
     * Writes the string as a gzip file so the importer's .log.gz path is tested.
     */
    private static void writeGzip(Path path, String content) throws IOException {
        // Closing the stream through try-with-resources also writes the gzip trailer; without it
        // the file would be truncated.
        try (GZIPOutputStream out =
                     new GZIPOutputStream(Files.newOutputStream(path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Null is allowed because the temp folder may never have been created if an earlier step
     * threw.
     */
    private static void deleteRecursively(Path dir) {
        if (dir == null) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            // Sorting paths in reverse puts each child before its parent, so files are deleted
            // before the folders that hold them. Each failed delete is ignored and the walk goes
            // on.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Le regole del nascondino: la tabella non è vuota, ogni regola sa leggere e
     * scrivere, le regole si ritrovano per nome, i valori predefiniti sono quelli
     * attesi e copyFrom porta con sé numeri e interruttori.
     */
    private static void testHideSettings() {
        // A fresh instance, so the checks see the constructor's defaults.
        HideSettings settings = new HideSettings();
        int failures = 0;

        failures += check("ci sono regole registrate", !settings.all().isEmpty());
        // Boolean entries need a getter and setter for switches; every other kind needs integer
        // ones and a range with min no greater than max.
        boolean everyEntryUsable = settings.all().stream().allMatch(entry -> entry.kind() == HideSettings.Kind.BOOLEAN
                ? entry.getBool() != null && entry.setBool() != null
                : entry.getInt() != null && entry.setInt() != null && entry.min() <= entry.max());
        failures += check("ogni regola sa leggersi e scriversi", everyEntryUsable);
        failures += check("le regole si ritrovano per nome",
                settings.all().stream().allMatch(entry -> settings.find(entry.key()) != null));

        failures += check("gli indizi creativi sono attivi ogni minuto per impostazione predefinita",
                settings.indizioOgniSecondi == 60);
        failures += check("il lampo degli indizi dura 3 secondi entro 25 blocchi",
                settings.baglioreIndizi && settings.secondiBaglioreIndizio == 3
                        && settings.distanzaBaglioreIndizio == 25);
        failures += check("il bagliore globale finale e' spento per impostazione predefinita",
                !settings.baglioreFinale);
        failures += check("pausa, timer, countdown e fuochi finali hanno valori sicuri",
                settings.pausaImmobilizzaTutti && !settings.pausaAccecaTutti && settings.mostraTimer
                        && settings.suonoContoAllaRovescia && settings.fuochiFinali);

        // copyFrom deve copiare sia i numeri sia gli interruttori.
        HideSettings other = new HideSettings();
        // Both fields are changed on the source; flipping the switch guarantees it differs from
        // settings' own value, so the copy check fails if copyFrom skips booleans.
        other.velocitaCercatori = 4;
        other.dannoTraGiocatori = !other.dannoTraGiocatori;
        settings.copyFrom(other);
        failures += check("copiare le regole porta i numeri", settings.velocitaCercatori == 4);
        failures += check("copiare le regole porta gli interruttori", settings.dannoTraGiocatori == other.dannoTraGiocatori);

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest regole nascondino: tutte le prove superate ({} regole).", settings.all().size());
        } else {
            IxlaTia.LOGGER.error("Autotest regole nascondino: {} prove fallite.", failures);
        }
    }

    /** Le regole su chi puo' vedere gli spariti. */
    private static void testVanishRules() {
        // This check reads the live config, so it reports a failure whenever the server has
        // vanishVisibleToOps turned on.
        int failures = 0;

        // Gli operatori non vedono gli spariti se l'opzione non e' accesa in config.
        failures += check("gli operatori non vedono gli spariti se non e' stato acceso apposta",
                !SirConfig.get().vanishVisibleToOps);

        // Senza una mod di permessi nessuno ha il permesso di vedere gli spariti;
        // il controllo si fa solo quando non c'e' un gestore collegato.
        if (!Perms.hasBackend()) {
            // Passes null as the subject, which the check only runs when no permissions backend is
            // attached.
            failures += check("senza gestore di permessi nessuno vede gli spariti",
                    !Perms.checkExplicit(null, Visibility.PERM_VANISH_SEE));
        }

        if (failures == 0) {
            IxlaTia.LOGGER.info("Autotest regole di sparizione: tutte le prove superate.");
        } else {
            IxlaTia.LOGGER.error("Autotest regole di sparizione: {} prove fallite.", failures);
        }
    }

    /**
     * Round-trips a fake player's .dat file through OfflineSpy: load, edit, flush, reload, then
     * checks the raw NBT and the SpyContainer window layout.
     */
    private static void testOfflineInventory(MinecraftServer server) {
        // A fixed UUID means the fake files have the same name on every run and are removed in
        // finally.
        UUID uuid = UUID.nameUUIDFromBytes("IxlaTiaAutotest".getBytes(StandardCharsets.UTF_8));
        KnownPlayer identity = new KnownPlayer(uuid, "AutotestIxlaTia");
        Path dir = OfflineSpy.playerDataDir(server);
        Path file = dir.resolve(uuid + ".dat");
        Path backup = dir.resolve(uuid + ".dat_old");
        try {
            // Giocatore finto: alla fine si cancellano il suo .dat e il .dat_old.
            CompoundTag seed = new CompoundTag();
            // Stamps the current data version so the loader treats the file as up to date.
            NbtUtils.addCurrentDataVersion(seed);
            seed.putInt("IxlaTiaValoreDaPreservare", 4242); // dato estraneo da preservare
            Files.createDirectories(dir);
            // writeCompressed writes gzip-compressed NBT, the format used for player .dat files.
            NbtIo.writeCompressed(seed, file);

            // A null result means the file was not read; the test stops there, and finally still
            // deletes the files.
            OfflineSpy spy = OfflineSpy.load(server, identity);
            if (spy == null) {
                IxlaTia.LOGGER.error("Autotest inventario offline: il file finto non e' stato letto.");
                return;
            }

            int failures = 0;
            failures += check("l'inventario offline parte vuoto", spy.getItem(0).isEmpty());
            spy.setItem(0, new ItemStack(Items.DIAMOND, 5));
            // Elmo nello slot 39, scudo nella mano secondaria (slot 40).
            spy.setItem(39, new ItemStack(Items.DIAMOND_HELMET));
            spy.setItem(40, new ItemStack(Items.SHIELD));
            // flush writes the edited inventory back to the .dat file, which may also produce the
            // .dat_old that finally deletes.
            spy.flush();

            // Si rilegge dal file: oggetti e dati estranei devono sopravvivere.
            OfflineSpy reloaded = OfflineSpy.load(server, identity);
            if (reloaded == null) {
                IxlaTia.LOGGER.error("Autotest inventario offline: rilettura fallita.");
                return;
            }
            failures += check("i 5 diamanti nella hotbar sono stati salvati",
                    reloaded.getItem(0).is(Items.DIAMOND) && reloaded.getItem(0).getCount() == 5);
            failures += check("l'elmo in testa e' stato salvato",
                    reloaded.getItem(39).is(Items.DIAMOND_HELMET));
            failures += check("lo scudo in mano secondaria e' stato salvato",
                    reloaded.getItem(40).is(Items.SHIELD));
            // Reads the raw file after the reload to prove the save merged into the existing tag
            // instead of replacing it, so the extra 4242 key survives.
            CompoundTag onDisk = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            failures += check("i dati estranei del giocatore non sono stati persi",
                    onDisk.contains("IxlaTiaValoreDaPreservare"));

            // Le finestre: la hotbar si vede, l'elmo anche, lo scudo pure, la
            // casella di stato è bloccata.
            SpyContainer window = new SpyContainer(reloaded, true);
            // The window layout differs from inventory indices: inventory slot 0 (first hotbar
            // slot) shows at window slot 27, and the helmet from inventory slot 39 shows at 36.
            failures += check("la finestra mostra la hotbar nella quarta riga",
                    window.getItem(27).is(Items.DIAMOND));
            failures += check("la finestra mostra l'elmo nella casella della testa",
                    window.getItem(36).is(Items.DIAMOND_HELMET));
            failures += check("la finestra mostra lo scudo nella mano secondaria",
                    window.getItem(40).is(Items.SHIELD));
            failures += check("lo slot di stato e' di sola lettura", !window.isEditable(SpyContainer.SLOT_STATUS));
            // Cursore e trascinamento restano bloccati per un giocatore offline.
            failures += check("cursore e trascinamento sono bloccati su un giocatore offline",
                    !window.isEditable(SpyContainer.SLOT_CURSOR) && !window.isEditable(SpyContainer.SLOT_DRAG));

            // La decorazione aggiunge il nome della casella a una copia
            // mostrata, mai all'oggetto vero.
            ItemStack real = window.getItem(36);
            // Decorating a copy keeps the slot label out of the player's saved item; the real
            // stack must still have no lore.
            ItemStack shown = window.decorateForDisplay(36, real);
            failures += check("l'oggetto decorato porta il nome della casella",
                    shown.getOrDefault(DataComponents.LORE, ItemLore.EMPTY)
                            .lines().stream().anyMatch(component -> component.getString().contains("Testa")));
            // ItemLore.EMPTY is the fallback when no lore component is set, so an undecorated
            // stack yields an empty list.
            failures += check("l'oggetto vero del giocatore non viene toccato",
                    real.getOrDefault(DataComponents.LORE, ItemLore.EMPTY)
                            .lines().isEmpty());
            // Una casella di equipaggiamento vuota non deve sparire: torna uno
            // stack col suo nome.
            failures += check("una casella di equipaggiamento vuota mostra comunque il suo nome",
                    !window.decorateForDisplay(37, ItemStack.EMPTY).isEmpty());

            // Saves again after the window checks, before finally deletes the fake files.
            reloaded.flush();

            if (failures == 0) {
                IxlaTia.LOGGER.info("Autotest inventario offline: tutte le prove superate.");
            } else {
                IxlaTia.LOGGER.error("Autotest inventario offline: {} prove fallite.", failures);
            }
        } catch (Throwable error) {
            IxlaTia.LOGGER.error("Autotest inventario offline non riuscito", error);
        } finally {
            try {
                // Deletes the fake .dat and its .dat_old backup, even after an early return or an
                // exception.
                Files.deleteIfExists(file);
                Files.deleteIfExists(backup);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Forza il caricamento di ogni classe bersaglio dei mixin: logga quelle
     * che non si caricano e conta quelle caricate.
     */
    private static void loadMixinTargets() {
        // Counts successes so the log can report loaded classes out of the total.
        int loaded = 0;
        for (String target : MIXIN_TARGETS) {
            try {
                // Passing true runs static initialisers too, so initialiser errors show up here.
                // The nested class is named with $, the binary form Class.forName needs.
                Class.forName(target, true, IxlaTiaSelfTest.class.getClassLoader());
                loaded++;
            } catch (Throwable error) {
                // Throwable is caught because loading failures come as errors (for example linkage
                // errors), not only exceptions; each failed class is logged and the loop goes on.
                IxlaTia.LOGGER.error("MIXIN NON APPLICATO su {}", target, error);
            }
        }
        IxlaTia.LOGGER.info("Autotest mixin: {}/{} classi bersaglio caricate.", loaded, MIXIN_TARGETS.length);
    }

    /**
     * L'hopper filtro: viene riconosciuto, rifiuta un oggetto estraneo, accetta
     * uno uguale al modello, cede solo il sovrappiu' e dà al comparatore lo
     * stesso segnale del filtro classico.
     */
    private static void testFilterHopper(MinecraftServer server) {
        // The block entities are built without a level at BlockPos.ZERO, so only item logic and
        // comparator math are exercised, not ticking.
        try {
            BlockState hopperState = Blocks.HOPPER.defaultBlockState();
            // One hopper gets the filter marker and the other stays plain, as the control.
            HopperBlockEntity filter = new HopperBlockEntity(BlockPos.ZERO, hopperState);
            HopperBlockEntity plain = new HopperBlockEntity(BlockPos.ZERO, hopperState);
            ItemStack marker = new ItemStack(Items.HOPPER);
            marker.set(DataComponents.CUSTOM_NAME, HopperTuning.filterLabel());
            // The filter label arrives as the item's custom name, copied onto the block entity the
            // way placing a named hopper would.
            filter.applyComponentsFromItemStack(marker);

            int failures = 0;
            failures += check("l'hopper viene riconosciuto come filtro", HopperTuning.isFilterHopper(filter));
            failures += check("un hopper normale non viene scambiato per filtro", !HopperTuning.isFilterHopper(plain));

            filter.setItem(0, new ItemStack(Items.COBBLESTONE, 1));
            // The first and last arguments are null, so no source container or direction is
            // involved; the returned stack is what did not fit, so non-empty means rejected.
            ItemStack foreign = HopperBlockEntity.addItem(null, filter, new ItemStack(Items.DIRT, 1), null);
            failures += check("un oggetto estraneo viene rifiutato", !foreign.isEmpty());
            ItemStack matching = HopperBlockEntity.addItem(null, filter, new ItemStack(Items.COBBLESTONE, 1), null);
            failures += check("un oggetto uguale al modello viene accettato", matching.isEmpty());
            // Once the matching cobblestone is accepted, the hopper must hold one item beyond the
            // single model; resetting slot 0 to a lone model item brings the surplus back to zero.
            failures += check("con il sovrappiu' l'hopper cede un oggetto solo", HopperTuning.surplusOf(filter, 0) == 1);
            filter.setItem(0, new ItemStack(Items.COBBLESTONE, 1));
            failures += check("con il solo modello l'hopper non cede niente", HopperTuning.surplusOf(filter, 0) == 0);

            // Il segnale del filtro deve uguagliare quello di un hopper normale
            // che contiene il valore equivalente.
            plain.setItem(0, new ItemStack(Items.COBBLESTONE, HopperTuning.filterHopperItemWorth()));
            // Both readings use the vanilla comparator formula, so the filter hopper must produce
            // the same signal as a plain hopper holding filterHopperItemWorth cobblestone.
            int filterSignal = AbstractContainerMenu
                    .getRedstoneSignalFromBlockEntity(filter);
            int classicSignal = AbstractContainerMenu
                    .getRedstoneSignalFromBlockEntity(plain);
            failures += check("il comparatore legge " + filterSignal
                    + " come il filtro classico (" + classicSignal + ")", filterSignal == classicSignal);

            if (failures == 0) {
                IxlaTia.LOGGER.info("Autotest hopper filtro: tutte le prove superate.");
            } else {
                IxlaTia.LOGGER.error("Autotest hopper filtro: {} prove fallite.", failures);
            }
        } catch (Throwable error) {
            IxlaTia.LOGGER.error("Autotest hopper filtro non riuscito", error);
        }
    }

    /**
     * Returns 1 on failure and 0 on success so each group can simply add the results into its
     * failure count; every check is logged as ok or failed.
     */
    private static int check(String what, boolean condition) {
        if (condition) {
            IxlaTia.LOGGER.info("  ok   - {}", what);
            return 0;
        }
        IxlaTia.LOGGER.error("  FALLITA - {}", what);
        return 1;
    }
}
