/*
 * Holds a round's configurable options as public fields with their defaults, and exposes them
 * through a registry keyed by lowercase text. Each registry entry reaches its field through getter
 * and setter lambdas bound to this instance. The constructor registers the fields in a fixed
 * order, so all and keys list them in that order, and find looks them up case-insensitively.
 * copyFrom walks the same registry to copy another instance entry by entry, and currentAsText
 * renders any entry's value without the caller knowing its kind.
 */
package it.ixlatia.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * Le impostazioni configurabili di un nasconditi. Ogni impostazione ha una chiave testuale e una
 * descrizione leggibile, e viene letta e scritta tramite il registro.
 */
public final class HideSettings {

    /**
     * Decides which accessor pair of a Setting is filled. BOOLEAN entries carry getBool and
     * setBool, INTEGER entries carry getInt and setInt, and in entries built by this class the
     * other pair is null.
     */
    public enum Kind { BOOLEAN, INTEGER }

    /** Descrive una singola impostazione e sa leggerla/scriverla, qualunque sia il suo tipo. */
    public record Setting(
            String key, String description, Kind kind, int min, int max,
            @Nullable BooleanSupplier getBool, @Nullable Consumer<Boolean> setBool,
            @Nullable IntSupplier getInt, @Nullable IntConsumer setInt) {

        /**
         * Picks the accessor by kind: a BOOLEAN entry holding true gives "si", false gives "no",
         * and an INTEGER entry holding 4 gives "4". It relies on the matching getter being
         * non-null, which bool and number always supply.
         */
        public String currentAsText() {
            return kind == Kind.BOOLEAN ? (getBool.getAsBoolean() ? "si" : "no") : Integer.toString(getInt.getAsInt());
        }
    }

    // --- effetti durante il round ---
    public boolean immobilizzaCercatori = true;
    public boolean accecaCercatori = true;
    public boolean immobilizzaNascosti = false;

    // --- chi si vede nel mondo, le classi sono indipendenti ---
    public boolean nascondiNomiAiCercatori = true;
    public boolean nascondiPallinoAiCercatori = true;

    // --- velocita' e salto, valori da 0 (niente) a 10 (tanto) ---
    public int velocitaNascosti = 0;
    /**
     * Like the other speed and jump levels, this is registered with the range 0 to 10.
     */
    public int velocitaCercatori = 0;
    public int saltoNascosti = 0;
    public int saltoCercatori = 0;

    // --- vista notturna ---
    public boolean visioneNotturnaCercatori = false;
    public boolean visioneNotturnaNascosti = false;

    // --- chi viene trovato passa nei cercatori ---
    public boolean trovatiDiventanoCercatori = true;

    // --- distanza massima per trovare un nascosto, in blocchi ---
    public int distanzaRitrovamento = 4;

    // --- combattimento ---
    public boolean dannoTraGiocatori = false;
    public boolean dannoDaAmbiente = true;

    // --- verso la fine i nascosti diventano luminosi ---
    public boolean baglioreFinale = false;
    /**
     * Registered under the key "secondibagliore" with the range 0 to 999999.
     */
    public int secondiBaglioreFinale = 60;
    /**
     * Registered with the range 0 to 99999, so the 0 that turns hints off is a valid value.
     */
    public int indizioOgniSecondi = 60; // 0 disattiva del tutto

    // --- aiuti per i cercatori ---
    // la bussola indica il nascosto piu' vicino
    public boolean bussolaCercatori = false;

    // --- ritrovamenti e indizi ---
    public boolean annunciaRitrovamenti = true;
    public boolean suonoIndizi = true;
    /**
     * A percentage registered with the range 0 to 100, so the default 15 means fifteen in a
     * hundred.
     */
    public int probabilitaDoppioIndizio = 15;
    public boolean baglioreIndizi = true;
    /**
     * Registered under the key "distanzabaglioindizio" with the range 1 to 128; lookups must use
     * that exact key.
     */
    public int distanzaBaglioreIndizio = 25;
    public int secondiBaglioreIndizio = 3;

    // --- pausa del round ---
    public boolean pausaImmobilizzaTutti = true;
    public boolean pausaAccecaTutti = false;
    // mostra nella barra delle azioni il tempo e i nascosti
    public boolean mostraTimer = true;
    // un suono negli ultimi cinque secondi
    public boolean suonoContoAllaRovescia = true;
    // fuochi d'artificio alla fine del round
    public boolean fuochiFinali = true;

    /**
     * Maps each lowercase key to its Setting. LinkedHashMap keeps registration order, which is the
     * order all and keys return.
     */
    private final Map<String, Setting> registry = new LinkedHashMap<>();

    /**
     * Every key passed here is already lowercase, which find depends on because it lowercases only
     * the lookup key. Each lambda captures this instance, so the Setting objects read and write
     * this object's fields and no other.
     */
    public HideSettings() {
        bool("immobilizzacercatori", "Cercatori fermi durante l'attesa", () -> immobilizzaCercatori, v -> immobilizzaCercatori = v);
        bool("accecacercatori", "Cercatori ciechi durante l'attesa", () -> accecaCercatori, v -> accecaCercatori = v);
        bool("immobilizzanascosti", "Anche i nascosti fermi durante l'attesa", () -> immobilizzaNascosti, v -> immobilizzaNascosti = v);
        bool("nascondinomi", "Nascondi i nomi dei nascosti ai cercatori", () -> nascondiNomiAiCercatori, v -> nascondiNomiAiCercatori = v);
        bool("nascondipallino", "Nascondi il pallino dei nascosti ai cercatori", () -> nascondiPallinoAiCercatori, v -> nascondiPallinoAiCercatori = v);

        number("velocitanascosti", "Livello di velocita' dei nascosti", 0, 10, () -> velocitaNascosti, v -> velocitaNascosti = v);
        number("velocitacercatori", "Livello di velocita' dei cercatori", 0, 10, () -> velocitaCercatori, v -> velocitaCercatori = v);
        number("saltonascosti", "Livello di salto dei nascosti", 0, 10, () -> saltoNascosti, v -> saltoNascosti = v);
        number("saltocercatori", "Livello di salto dei cercatori", 0, 10, () -> saltoCercatori, v -> saltoCercatori = v);
        bool("vistanotturnacercatori", "Visione notturna ai cercatori", () -> visioneNotturnaCercatori, v -> visioneNotturnaCercatori = v);
        bool("vistanotturnanascosti", "Visione notturna ai nascosti", () -> visioneNotturnaNascosti, v -> visioneNotturnaNascosti = v);
        bool("trovatidiventanocercatori", "Chi viene trovato passa fra i cercatori", () -> trovatiDiventanoCercatori, v -> trovatiDiventanoCercatori = v);
        // Range 1 to 16 blocks, with a default of 4.
        number("distanzaritrovamento", "Distanza massima per trovare qualcuno, in blocchi", 1, 16, () -> distanzaRitrovamento, v -> distanzaRitrovamento = v);
        bool("dannotragiocatori", "I partecipanti possono colpirsi fra loro", () -> dannoTraGiocatori, v -> dannoTraGiocatori = v);
        bool("dannodaambiente", "I partecipanti subiscono danni da cadute, mob e fuoco", () -> dannoDaAmbiente, v -> dannoDaAmbiente = v);
        bool("bagliorefinale", "I nascosti diventano luminosi verso la fine", () -> baglioreFinale, v -> baglioreFinale = v);
        number("secondibagliore", "Quanti secondi prima della fine scatta il bagliore", 0, 999999, () -> secondiBaglioreFinale, v -> secondiBaglioreFinale = v);
        number("indizioognisecondi", "Ogni quanti secondi arriva un indizio, 0 per mai", 0, 99999, () -> indizioOgniSecondi, v -> indizioOgniSecondi = v);
        bool("bussolacercatori", "Bussola che punta al nascosto piu' vicino", () -> bussolaCercatori, v -> bussolaCercatori = v);
        bool("annunciaritrovamenti", "Annuncia a tutti chi viene trovato", () -> annunciaRitrovamenti, v -> annunciaRitrovamenti = v);
        bool("suonoindizi", "Avvisa i nascosti quando vengono segnalati", () -> suonoIndizi, v -> suonoIndizi = v);
        number("probabilitadoppioindizio", "Probabilita' percentuale di ricevere due indizi", 0, 100, () -> probabilitaDoppioIndizio, v -> probabilitaDoppioIndizio = v);
        bool("baglioreindizi", "Bagliore privato e breve dopo un indizio", () -> baglioreIndizi, v -> baglioreIndizi = v);
        number("distanzabaglioindizio", "Distanza massima del bagliore dopo un indizio", 1, 128, () -> distanzaBaglioreIndizio, v -> distanzaBaglioreIndizio = v);
        number("secondibaglioreindizio", "Durata del bagliore dopo un indizio", 1, 30, () -> secondiBaglioreIndizio, v -> secondiBaglioreIndizio = v);
        bool("pausaimmobilizzatutti", "Immobilizza tutti quando il round e' in pausa", () -> pausaImmobilizzaTutti, v -> pausaImmobilizzaTutti = v);
        bool("pausaaccecatutti", "Oscura tutti quando il round e' in pausa", () -> pausaAccecaTutti, v -> pausaAccecaTutti = v);
        bool("mostratimer", "Mostra timer e nascosti nella barra azione", () -> mostraTimer, v -> mostraTimer = v);
        bool("suonocontoallarovescia", "Suona negli ultimi cinque secondi", () -> suonoContoAllaRovescia, v -> suonoContoAllaRovescia = v);
        bool("fuochifinali", "Celebrazione con fuochi alla fine del round", () -> fuochiFinali, v -> fuochiFinali = v);
    }

    /**
     * Fills only the boolean accessors and records 0 and 1 as bounds. Reusing a key replaces the
     * earlier entry, but the entry keeps its original position in the map.
     */
    private void bool(String key, String description, BooleanSupplier getter, Consumer<Boolean> setter) {
        registry.put(key, new Setting(key, description, Kind.BOOLEAN, 0, 1, getter, setter, null, null));
    }

    /**
     * Records min and max alongside the accessors. The setter lambda stores whatever int it
     * receives, so range checks belong to the caller that reads min and max.
     */
    private void number(String key, String description, int min, int max, IntSupplier getter, IntConsumer setter) {
        registry.put(key, new Setting(key, description, Kind.INTEGER, min, max, null, null, getter, setter));
    }

    /**
     * Returns a fresh list on each call, so callers may reorder or trim it without touching the
     * registry. The Setting objects inside are shared, and their setters still write into this
     * instance.
     */
    public List<Setting> all() {
        return new ArrayList<>(registry.values());
    }

    @Nullable
    public Setting find(String key) {
        return registry.get(key.toLowerCase(Locale.ROOT));
    }

    /** Tutte le chiavi note. */
    public List<String> keys() {
        return new ArrayList<>(registry.keySet());
    }

    /** Copia tutte le impostazioni di {@code other} dentro questo oggetto. */
    public void copyFrom(HideSettings other) {
        for (Setting mine : all()) {
            // Two instances built by this constructor share every key, so the null branch matters
            // only when the other registry lacks an entry.
            Setting theirs = other.find(mine.key());
            if (theirs == null) {
                continue;
            }
            // The kind of this object's entry picks the accessor pair. The value is read from
            // other through its lambdas and written here through this object's, so each field is
            // copied by value.
            if (mine.kind() == Kind.BOOLEAN) {
                mine.setBool().accept(theirs.getBool().getAsBoolean());
            } else {
                mine.setInt().accept(theirs.getInt().getAsInt());
            }
        }
    }
}
