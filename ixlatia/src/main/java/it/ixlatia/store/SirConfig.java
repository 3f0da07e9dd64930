package it.ixlatia.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.ixlatia.IxlaTia;
import it.ixlatia.feature.WaterElevatorTuning;
import it.ixlatia.util.AtomicFiles;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Le opzioni del mod, salvate in {@code config/ixlatia/config.json}.
 */
public final class SirConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file;
    /**
     * Defaults are in place before load, so get never returns null.
     */
    private static SirConfig instance = new SirConfig();

    /** Oggetti al secondo per ogni hopper (0-1000). */
    public int hopperItemsPerSecond = 0;

    /** Valore di un oggetto per l'hopper filtro (1-64). */
    public int filterHopperItemWorth = 41;

    /** Attiva gli incantamenti corrotti. */
    public boolean corruptedEnchantsEnabled = false;
    /** Livello massimo degli incantamenti corrotti (1-255). */
    public int corruptedEnchantsMaxLevel = 255;
    /** Probabilita', in percentuale, di corrompere un oggetto. */
    public int corruptedEnchantsChance = 100;

    /** Attiva l'incudine corrotta. */
    public boolean corruptedAnvilEnabled = false;

    /** Passo gelido funziona anche sulla lava. */
    public boolean frostWalkerOnLava = true;

    /** Moltiplicatore di velocita' degli ascensori d'acqua in salita (1.0-5.0). */
    public double waterElevatorUpMultiplier = WaterElevatorTuning.DEFAULT_MULTIPLIER;

    /** Come sopra, ma in discesa. */
    public double waterElevatorDownMultiplier = WaterElevatorTuning.DEFAULT_MULTIPLIER;

    /** I bauli si aprono anche con un blocco sopra. */
    public boolean chestsOpenUnderBlocks = true;

    /** I bauli si aprono anche con un gatto seduto sopra. */
    public boolean chestsOpenUnderCats = true;

    /** Gli operatori vedono i giocatori in vanish. */
    public boolean vanishVisibleToOps = false;

    /**
     * Nella finestra spia etichetta tutte le caselle vuote, non solo quelle dall'armatura
     * in poi.
     */
    public boolean spiaNomiSlotVuoti = false;

    /** Esegue l'autotest all'avvio. */
    public boolean autotestAvvio = true;

    /** In vanish i passi non fanno rumore. */
    public boolean vanishSilentSteps = true;

    /** In vanish si e' invulnerabili. */
    public boolean vanishInvulnerable = true;

    /** In vanish non si compare nella lista del server. */
    public boolean vanishHideFromServerList = true;

    public static SirConfig get() {
        return instance;
    }

    public static void load() {
        // The path is set only here. save does nothing until load has run.
        file = FabricLoader.getInstance().getConfigDir().resolve("ixlatia").resolve("config.json");
        try {
            Files.createDirectories(file.getParent());
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    // Gson builds the object through its no-argument constructor, so fields
                    // missing from the JSON keep their defaults.
                    SirConfig parsed = GSON.fromJson(reader, SirConfig.class);
                    // An empty file parses to null, and the defaults stay.
                    if (parsed != null) {
                        instance = parsed;
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            IxlaTia.LOGGER.error("Impossibile leggere config.json, uso i valori predefiniti", exception);
            // Any read or parse error falls back to defaults, and the file is left as it is: with no
            // path, save writes nothing until the next load.
            instance = new SirConfig();
            file = null;
        }
        // Clamping runs whatever the source, before the values are written back.
        instance.clamp();
        // Riscrive il file con i valori corretti e gli eventuali campi mancanti.
        save();
    }

    public static void save() {
        // Before load, or after a file that could not be read, save has no path and writes nothing.
        if (file == null) {
            return;
        }
        try {
            AtomicFiles.writeUtf8(file, GSON.toJson(instance));
        } catch (IOException exception) {
            IxlaTia.LOGGER.error("Impossibile salvare config.json", exception);
        }
    }

    /** Tiene i valori negli intervalli ammessi. */
    private void clamp() {
        // Out-of-range values are pulled to the nearest bound, so 5000 becomes 1000 and -3 becomes
        // 0.
        hopperItemsPerSecond = Math.clamp(hopperItemsPerSecond, 0, 1000);
        filterHopperItemWorth = Math.clamp(filterHopperItemWorth, 1, 64);
        corruptedEnchantsMaxLevel = Math.clamp(corruptedEnchantsMaxLevel, 1, 255);
        corruptedEnchantsChance = Math.clamp(corruptedEnchantsChance, 0, 100);
        waterElevatorUpMultiplier = Math.clamp(waterElevatorUpMultiplier, WaterElevatorTuning.MIN_MULTIPLIER, WaterElevatorTuning.MAX_MULTIPLIER);
        waterElevatorDownMultiplier = Math.clamp(waterElevatorDownMultiplier, WaterElevatorTuning.MIN_MULTIPLIER, WaterElevatorTuning.MAX_MULTIPLIER);
    }
}
