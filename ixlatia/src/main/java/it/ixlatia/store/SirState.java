/*
 * Keeps three sets of player UUIDs (vanish, autosmelt, unbreakable) and a UUID-to-nickname map in
 * memory, and mirrors them to one JSON file. load resolves the path, empties every collection and
 * refills it from the file. Each setter changes memory first and calls save only when something
 * changed, and save writes all four collections whole through AtomicFiles. load must run first:
 * until it sets the path, and after a failed read, changes stay in memory only.
 */
package it.ixlatia.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.ixlatia.IxlaTia;
import it.ixlatia.util.AtomicFiles;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Lo stato da ricordarsi tra un riavvio e l'altro: chi e' in vanish, chi ha l'autofusione,
 * chi ha l'indistruttibilita' e i soprannomi. Sta in {@code config/ixlatia/state.json}.
 */
public final class SirState {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file;

    private static final Set<UUID> VANISHED = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> AUTOSMELT = ConcurrentHashMap.newKeySet();

    /** Chi ha l'indistruttibilita' attiva. */
    private static final Set<UUID> UNBREAKABLE = ConcurrentHashMap.newKeySet();

    /** I soprannomi, per UUID. */
    private static final Map<UUID, StoredNick> NICKS = new ConcurrentHashMap<>();

    /** La forma su disco di {@code state.json}. */
    private static final class Data {
        /**
         * Gson leaves these initial empty collections in place when the JSON omits a field, but an
         * explicit null replaces them, which is why load checks each one before copying.
         */
        Set<UUID> vanished = new HashSet<>();
        Set<UUID> autosmelt = new HashSet<>();
        Set<UUID> unbreakable = new HashSet<>();
        Map<UUID, StoredNick> nicks = new HashMap<>();
    }

    /** {@code name} e' il soprannome, {@code colour} il nome di un {@code ChatFormatting}. */
    public static final class StoredNick {
        /**
         * These defaults apply to a stored entry that lacks a field, because Gson builds entries
         * through the no-argument constructor.
         */
        public String name = "";
        public String colour = "WHITE";

        public StoredNick() {}

        public StoredNick(String name, String colour) {
            this.name = name;
            this.colour = colour;
        }
    }

    private SirState() {}

    @Nullable
    public static StoredNick nick(UUID uuid) {
        return NICKS.get(uuid);
    }

    /** Mettendo {@code null} si toglie il soprannome. */
    public static void setNick(UUID uuid, @Nullable StoredNick nick) {
        // Removing a nickname that is not there writes nothing, while putting one always saves,
        // even when the same nickname was already stored.
        if (nick == null) {
            if (NICKS.remove(uuid) != null) {
                save();
            }
            return;
        }
        NICKS.put(uuid, nick);
        save();
    }

    public static Map<UUID, StoredNick> allNicks() {
        // Map.copyOf returns an unmodifiable snapshot, so callers cannot change NICKS through it.
        return Map.copyOf(NICKS);
    }

    public static boolean isVanished(UUID id) {
        return VANISHED.contains(id);
    }

    public static boolean hasAutosmelt(UUID id) {
        return AUTOSMELT.contains(id);
    }

    public static boolean hasUnbreakable(UUID id) {
        return UNBREAKABLE.contains(id);
    }

    public static void setVanished(UUID id, boolean on) {
        toggle(VANISHED, id, on);
    }

    public static void setAutosmelt(UUID id, boolean on) {
        toggle(AUTOSMELT, id, on);
    }

    public static void setUnbreakable(UUID id, boolean on) {
        toggle(UNBREAKABLE, id, on);
    }

    public static Set<UUID> vanishedPlayers() {
        return Set.copyOf(VANISHED);
    }

    private static void toggle(Set<UUID> set, UUID id, boolean on) {
        // add returns false for a UUID already present and remove returns false for one that is
        // absent, so calling setVanished(id, true) twice saves only once.
        boolean changed = on ? set.add(id) : set.remove(id);
        if (changed) {
            save();
        }
    }

    public static void load() {
        file = FabricLoader.getInstance().getConfigDir().resolve("ixlatia").resolve("state.json");
        // Clearing first makes a second load replace the earlier state instead of merging with it.
        VANISHED.clear();
        AUTOSMELT.clear();
        UNBREAKABLE.clear();
        NICKS.clear();

        try {
            Files.createDirectories(file.getParent());
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    Data data = GSON.fromJson(reader, Data.class);
                    if (data != null) {
                        if (data.vanished != null) {
                            VANISHED.addAll(data.vanished);
                        }
                        if (data.autosmelt != null) {
                            AUTOSMELT.addAll(data.autosmelt);
                        }
                        if (data.unbreakable != null) {
                            UNBREAKABLE.addAll(data.unbreakable);
                        }
                        if (data.nicks != null) {
                            NICKS.putAll(data.nicks);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // After an error, the sets keep whatever was added before the failure, possibly
            // nothing, and the file is not rewritten: with no path, save writes nothing.
            IxlaTia.LOGGER.error("Impossibile leggere state.json", e);
            file = null;
        }
    }

    /**
     * The method is synchronized, so concurrent saves run one at a time. Each save copies the live
     * collections into plain HashSet and HashMap objects before Gson serializes them.
     */
    public static synchronized void save() {
        if (file == null) {
            return;
        }
        Data data = new Data();
        data.vanished = new HashSet<>(VANISHED);
        data.autosmelt = new HashSet<>(AUTOSMELT);
        data.unbreakable = new HashSet<>(UNBREAKABLE);
        data.nicks = new HashMap<>(NICKS);
        try {
            AtomicFiles.writeUtf8(file, GSON.toJson(data));
        } catch (IOException e) {
            IxlaTia.LOGGER.error("Impossibile salvare state.json", e);
        }
    }
}
