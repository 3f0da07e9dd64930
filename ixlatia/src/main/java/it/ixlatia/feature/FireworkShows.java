/*
 * Schedules firework rockets around the server and launches them. Parsing helpers turn user text
 * into a Preset, an explosion shape or a list of firework colours. launch spawns one rocket at
 * once. show and celebratePlayers build RocketSpecs through the private pattern methods and add
 * them to the shared QUEUE with a delay in ticks. tick must be called once per server tick: it
 * counts every queued rocket down and spawns each one whose delay runs out, and the queue never
 * holds more than MAX_QUEUED rockets.
 */
package it.ixlatia.feature;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Coreografie di fuochi d'artificio gestite server-side: i razzi vengono accodati con un ritardo
 * in tick e sparati man mano che il ritardo scade.
 */
public final class FireworkShows {
    /** Tag impresso a ogni razzo sparato da questa classe.  */
    public static final String SAFE_TAG = "ixlatia_fuoco_sicuro";

    /** Numero massimo di razzi in coda; quelli oltre il limite vengono scartati.  */
    private static final int MAX_QUEUED = 768;

    /**
     * Pending rockets in insertion order; every public method that reads or changes this list is
     * synchronized on the class.
     */
    private static final List<ScheduledRocket> QUEUE = new ArrayList<>();

    private FireworkShows() {
    }

    /** Preset disponibili.  */
    public enum Preset {
        ARCOBALENO("arcobaleno"),
        CUORE("cuore"),
        STELLA("stella"),
        SPIRALE("spirale"),
        FINALE("finale"),
        FESTA("festa");

        /**
         * Lower-case text matched by preset(String) and returned by presetNames.
         */
        private final String key;

        Preset(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /** Specifica completa di un singolo razzo.  */
    private record RocketSpec(FireworkExplosion.Shape shape,
                              int[] colours,
                              int[] fades,
                              boolean trail,
                              boolean twinkle,
                              int flight) {
    }

    /** Razzo in attesa di essere sparato dopo {@code delay} tick.  */
    private static final class ScheduledRocket {
        /**
         * Stored per rocket, so one queue can fire into several levels.
         */
        final ServerLevel level;
        final Vec3 position;
        final RocketSpec spec;
        /**
         * Remaining ticks; tick decrements it before testing, so a value of 1 fires on the next
         * call.
         */
        int delay;

        ScheduledRocket(ServerLevel level, Vec3 position, RocketSpec spec, int delay) {
            this.level = level;
            this.position = position;
            this.spec = spec;
            this.delay = delay;
        }
    }

    /** Ordine dell'arcobaleno.  */
    private static final DyeColor[] RAINBOW = {
        DyeColor.RED, DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.LIME,
        DyeColor.LIGHT_BLUE, DyeColor.BLUE, DyeColor.PURPLE, DyeColor.MAGENTA
    };

    public static List<String> presetNames() {
        return Arrays.stream(Preset.values()).map(Preset::key).toList();
    }

    /**
     * Italian spellings only; shape(String) also accepts the English aliases and palla.
     */
    public static List<String> shapeNames() {
        return List.of("piccolo", "grande", "stella", "creeper", "scoppio");
    }

    public static List<String> colourNames() {
        return List.of(
            "bianco",
            "arancione",
            "magenta",
            "azzurro",
            "giallo",
            "lime",
            "rosa",
            "grigio",
            "grigiochiaro",
            "ciano",
            "viola",
            "blu",
            "marrone",
            "verde",
            "rosso",
            "nero"
        );
    }

    /**
     * Lower-cases with Locale.ROOT so matching does not depend on the default locale; unknown text
     * gives null.
     */
    public static @Nullable Preset preset(String raw) {
        String key = raw.toLowerCase(Locale.ROOT);
        for (Preset value : Preset.values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public static @Nullable FireworkExplosion.Shape shape(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "piccolo", "palla", "small" -> FireworkExplosion.Shape.SMALL_BALL;
            case "grande", "large" -> FireworkExplosion.Shape.LARGE_BALL;
            case "stella", "star" -> FireworkExplosion.Shape.STAR;
            case "creeper" -> FireworkExplosion.Shape.CREEPER;
            case "scoppio", "burst" -> FireworkExplosion.Shape.BURST;
            default -> null;
        };
    }

    /** Lista di colori ("rosso,blu,verde") -> colori firework, senza duplicati.  */
    public static int[] colours(String raw) {
        // Duplicates are compared by firework colour value and the first position is kept, e.g.
        // "rosso, red+blu" gives the red value once, then blue.
        List<Integer> result = new ArrayList<>();
        // Commas, semicolons and plus signs all separate tokens; unknown or empty tokens are
        // skipped, so input with no valid colour yields an empty array.
        for (String token : raw.split("[,;+]")) {
            DyeColor colour = colour(token.trim());
            if (colour != null && !result.contains(colour.getFireworkColor())) {
                result.add(colour.getFireworkColor());
            }
        }
        if (result.isEmpty()) {
            return new int[0];
        }
        int[] values = new int[result.size()];
        for (int i = 0; i < result.size(); i++) {
            values[i] = result.get(i);
        }
        return values;
    }

    private static @Nullable DyeColor colour(String raw) {
        // Underscores and spaces are dropped after lower-casing, so "light_blue", "Light Blue" and
        // "lightblue" all give LIGHT_BLUE.
        return switch (raw.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "")) {
            case "bianco", "white" -> DyeColor.WHITE;
            case "arancione", "orange" -> DyeColor.ORANGE;
            case "magenta" -> DyeColor.MAGENTA;
            case "azzurro", "celeste", "lightblue" -> DyeColor.LIGHT_BLUE;
            case "giallo", "yellow" -> DyeColor.YELLOW;
            case "lime" -> DyeColor.LIME;
            case "rosa", "pink" -> DyeColor.PINK;
            case "grigio", "gray", "grey" -> DyeColor.GRAY;
            case "grigiochiaro", "lightgray", "lightgrey" -> DyeColor.LIGHT_GRAY;
            case "ciano", "cyan" -> DyeColor.CYAN;
            case "viola", "purple" -> DyeColor.PURPLE;
            case "blu", "blue" -> DyeColor.BLUE;
            case "marrone", "brown" -> DyeColor.BROWN;
            case "verde", "green" -> DyeColor.GREEN;
            case "rosso", "red" -> DyeColor.RED;
            case "nero", "black" -> DyeColor.BLACK;
            default -> null;
        };
    }

    /** Spara subito un singolo razzo con la composizione richiesta.  */
    public static boolean launch(ServerLevel level,
                                 Vec3 position,
                                 FireworkExplosion.Shape shape,
                                 int[] colours,
                                 boolean trail,
                                 boolean twinkle) {
        // With no colours nothing is spawned and false reports the rejected request.
        if (colours.length == 0) {
            return false;
        }
        // Fades are the colours reversed, e.g. {a, b, c} fades to {c, b, a}; this rocket bypasses
        // the queue and its limit.
        spawn(level,
            position,
            new RocketSpec(shape, colours, reverse(colours), trail, twinkle, 1));
        return true;
    }

    /** Accoda un preset attorno al punto dato.  */
    public static synchronized int show(ServerLevel level, Vec3 centre, Preset preset) {
        // Returns the count actually queued, which drops below the pattern size once MAX_QUEUED is
        // reached; a full FESTA asks for 16 + 24 + 20 + 32 + 48 = 140 rockets.
        int before = QUEUE.size();
        switch (preset) {
            case ARCOBALENO -> rainbow(level, centre, 0);
            case CUORE -> heart(level, centre, 0);
            case STELLA -> star(level, centre, 0);
            case SPIRALE -> spiral(level, centre, 0);
            case FINALE -> finale(level, centre, 0);
            // Offsets place the rainbow at ticks 1-15, the heart at 27-73, the star at 55-74, the
            // spiral at 79-141 and the finale at 143-195.
            case FESTA -> {
                rainbow(level, centre, 0);
                heart(level, centre, 26);
                star(level, centre, 54);
                spiral(level, centre, 78);
                finale(level, centre, 142);
            }
            default -> {
            }
        }
        return QUEUE.size() - before;
    }

    /** Numero di razzi attualmente in coda.  */
    public static synchronized int queued() {
        return QUEUE.size();
    }

    /** Svuota la coda dei razzi accodati.  Restituisce quanti erano.  */
    public static synchronized int cancel() {
        // Only pending rockets are dropped; rockets already spawned stay in their levels.
        int removed = QUEUE.size();
        QUEUE.clear();
        return removed;
    }

    /** Fa avanzare la coda e spara i razzi il cui ritardo e' scaduto.  */
    public static synchronized void tick(MinecraftServer server) {
        // Iterator.remove lets fired rockets be deleted during the pass without a
        // ConcurrentModificationException.
        Iterator<ScheduledRocket> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            ScheduledRocket rocket = iterator.next();
            if (--rocket.delay <= 0) {
                spawn(rocket.level, rocket.position, rocket.spec);
                iterator.remove();
            }
        }
    }

    /** Accoda un razzo sopra ogni giocatore, con i colori della squadra vincitrice.  */
    public static synchronized void celebratePlayers(List<ServerPlayer> players, boolean seekersWon) {
        DyeColor primary = seekersWon ? DyeColor.RED : DyeColor.LIME;
        DyeColor secondary = seekersWon ? DyeColor.ORANGE : DyeColor.LIGHT_BLUE;
        int index = 0;
        for (ServerPlayer player : players) {
            // index++ alternates star and large ball, starting with star; the delay reads index
            // after the increment, so successive players get 3, 5, 7, 1 and then repeat.
            RocketSpec spec = spec(
                index++ % 2 == 0 ? FireworkExplosion.Shape.STAR : FireworkExplosion.Shape.LARGE_BALL,
                primary,
                secondary
            );
            // The position is taken when queueing, one block above the player's feet, not where
            // the player is when the rocket fires.
            queue(player.level(), player.position().add(0.0, 1.0, 0.0), spec, 1 + (index % 4) * 2);
        }
    }

    /**
     * Sixteen rockets on a circle of radius 6, each fading to the colour two rainbow steps ahead;
     * delay uses i % 8, so opposite rockets fire together, e.g. i = 3 and 11 both at delay + 7.
     */
    private static void rainbow(ServerLevel level, Vec3 centre, int delay) {
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2.0 * i / 16.0;
            DyeColor colour = RAINBOW[i % RAINBOW.length];
            queue(level,
                centre.add(Math.cos(angle) * 6.0, 1.0, Math.sin(angle) * 6.0),
                spec(FireworkExplosion.Shape.LARGE_BALL, colour, RAINBOW[(i + 2) % RAINBOW.length]),
                delay + 1 + (i % 8) * 2);
        }
    }

    /**
     * Heart curve scaled by 0.42, one rocket every two ticks: at i = 0 the offset is (0, -2.1), at
     * i = 12 (t = π) it is (0, 7.14).
     */
    private static void heart(ServerLevel level, Vec3 centre, int delay) {
        for (int i = 0; i < 24; i++) {
            double t = Math.PI * 2.0 * i / 24.0;
            double x = 16.0 * Math.pow(Math.sin(t), 3.0) * 0.42;
            double z = -(13.0 * Math.cos(t)
                - 5.0 * Math.cos(2.0 * t)
                - 2.0 * Math.cos(3.0 * t)
                - Math.cos(4.0 * t)) * 0.42;
            queue(level,
                centre.add(x, 1.0, z),
                spec(FireworkExplosion.Shape.STAR, DyeColor.RED, DyeColor.PINK),
                delay + 1 + i * 2);
        }
    }

    /**
     * Ten vertices alternating radius 7 and 3, 36 degrees apart from -90 degrees; each edge,
     * including the closing one back to vertex 0, gets rockets at its start and midpoint, twenty
     * in all.
     */
    private static void star(ServerLevel level, Vec3 centre, int delay) {
        List<Vec3> vertices = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? 7.0 : 3.0;
            double angle = -Math.PI / 2.0 + i * Math.PI / 5.0;
            vertices.add(centre.add(Math.cos(angle) * radius, 1.0, Math.sin(angle) * radius));
        }
        for (int edge = 0; edge < vertices.size(); edge++) {
            Vec3 from = vertices.get(edge);
            Vec3 to = vertices.get((edge + 1) % vertices.size());
            for (int step = 0; step < 2; step++) {
                double part = step / 2.0;
                Vec3 point = from.lerp(to, part);
                // 1 + edge * 2 + step gives each rocket its own tick from 1 to 20, so the outline
                // is traced in order.
                queue(level,
                    point,
                    spec(FireworkExplosion.Shape.STAR, DyeColor.YELLOW, DyeColor.WHITE),
                    delay + 1 + edge * 2 + step);
            }
        }
    }

    /**
     * Thirty-two rockets whose angle grows by 0.72 radians and radius by 0.22 each step, from 1.0
     * to 7.82.
     */
    private static void spiral(ServerLevel level, Vec3 centre, int delay) {
        for (int i = 0; i < 32; i++) {
            double angle = i * 0.72;
            double radius = 1.0 + i * 0.22;
            DyeColor colour = RAINBOW[i % RAINBOW.length];
            queue(level,
                centre.add(Math.cos(angle) * radius, 1.0, Math.sin(angle) * radius),
                spec(FireworkExplosion.Shape.BURST, colour, DyeColor.WHITE),
                delay + 1 + i * 2);
        }
    }

    /**
     * Six waves of eight; each wave uses a wider ring (2.5 up to 8.0), is rotated a further 0.25
     * radians and starts ten ticks after the previous one.
     */
    private static void finale(ServerLevel level, Vec3 centre, int delay) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        FireworkExplosion.Shape[] shapes = FireworkExplosion.Shape.values();
        for (int wave = 0; wave < 6; wave++) {
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * 2.0 * i / 8.0 + wave * 0.25;
                double radius = 2.5 + wave * 1.1;
                DyeColor first = RAINBOW[(wave + i) % RAINBOW.length];
                DyeColor fade = RAINBOW[(wave + i + 3) % RAINBOW.length];
                // Shapes are drawn at random from all Shape values, so repeated shows differ.
                RocketSpec base = spec(shapes[random.nextInt(shapes.length)], first, fade);
                // Flight is 1 on even waves and 2 on odd waves.
                RocketSpec rich = new RocketSpec(base.shape(),
                    base.colours(),
                    base.fades(),
                    true,
                    true,
                    1 + wave % 2);
                // Within a wave, odd-indexed rockets fire two ticks after even ones.
                queue(level,
                    centre.add(Math.cos(angle) * radius, 1.0, Math.sin(angle) * radius),
                    rich,
                    delay + 1 + wave * 10 + (i % 2) * 2);
            }
        }
    }

    private static RocketSpec spec(FireworkExplosion.Shape shape, DyeColor first, DyeColor fade) {
        return new RocketSpec(shape,
            new int[] { first.getFireworkColor() },
            new int[] { fade.getFireworkColor() },
            true,
            true,
            1);
    }

    /**
     * Rockets past MAX_QUEUED are dropped without notice; delays below 1 become 1, firing on the
     * next tick.
     */
    private static void queue(ServerLevel level, Vec3 position, RocketSpec spec, int delay) {
        if (QUEUE.size() < MAX_QUEUED) {
            QUEUE.add(new ScheduledRocket(level, position, spec, Math.max(1, delay)));
        }
    }

    /**
     * Builds a firework rocket item with one explosion from the spec and spec.flight() as its
     * flight, then spawns it as an entity tagged with SAFE_TAG.
     */
    private static void spawn(ServerLevel level, Vec3 position, RocketSpec spec) {
        FireworkExplosion explosion = new FireworkExplosion(
            spec.shape(),
            new IntArrayList(spec.colours()),
            new IntArrayList(spec.fades()),
            spec.trail(),
            spec.twinkle()
        );
        ItemStack item = new ItemStack(Items.FIREWORK_ROCKET);
        item.set(DataComponents.FIREWORKS, new Fireworks(spec.flight(), List.of(explosion)));
        FireworkRocketEntity rocket = new FireworkRocketEntity(
            level,
            position.x,
            position.y,
            position.z,
            item
        );
        rocket.addTag(SAFE_TAG);
        level.addFreshEntity(rocket);
    }

    /**
     * Returns a new array; an empty input gives an empty array.
     */
    private static int[] reverse(int[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[values.length - i - 1];
        }
        return result;
    }

}
