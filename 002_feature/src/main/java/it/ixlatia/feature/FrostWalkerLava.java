package it.ixlatia.feature;

import it.ixlatia.store.SirConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2404;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7924;

public final class FrostWalkerLava {
    private static final Map<UUID, ScanState> LAST_SCAN = new HashMap<>();

    private record ScanState(net.minecraft.class_5321<net.minecraft.class_1937> dimension,
                             net.minecraft.class_2338 position, int enchantment, long gameTick) {
    }

    private FrostWalkerLava() {
    }

    public static void tick(class_3222 player) {
        if (!SirConfig.get().frostWalkerOnLava || !player.method_24828() || player.method_7325()) {
            return;
        }

        class_3218 level = player.method_51469();
        var frostWalker = level.method_30349()
                .method_30530(class_7924.field_41265)
                .method_46747(class_1893.field_9122);
        int enchantLevel = class_1890.method_8203(frostWalker, player);
        if (enchantLevel <= 0) {
            // Dropping the entry makes a later re-equip rescan at once instead of waiting on stale
            // state.
            LAST_SCAN.remove(player.method_5667());
            return;
        }

        net.minecraft.class_2338 centre = player.method_24515();
        long gameTick = level.method_8510();
        // Skipping needs the same dimension, block position and level, and a scan less than 10
        // ticks old; any change forces an immediate rescan.
        ScanState previous = LAST_SCAN.get(player.method_5667());
        // Skip the rescan if nothing relevant changed within the last 10 ticks.
        if (previous != null
                && previous.dimension().equals(level.method_27983())
                && previous.position().equals(centre)
                && previous.enchantment() == enchantLevel
                && gameTick - previous.gameTick() < 10L) {
            return;
        }

        LAST_SCAN.put(player.method_5667(), new ScanState(level.method_27983(), centre.method_10062(), enchantLevel, gameTick));
        // Radius grows by one per enchantment level and is capped at 16, so level 1 scans 3 blocks
        // out and level 14 or higher scans 16.
        int radius = Math.min(16, 2 + enchantLevel);

        net.minecraft.class_2338.class_2339 cursor = new net.minecraft.class_2338.class_2339();
        // Only the layer one block below the centre is visited, and corners of the square outside
        // the radius are skipped.
        for (net.minecraft.class_2338 offset : net.minecraft.class_2338.method_10097(
                centre.method_10069(-radius, -1, -radius),
                centre.method_10069(radius, -1, radius)
        )) {
            if (!offset.method_19769(player.method_73189(), radius)) {
                continue;
            }

            // The cursor is reused for every block above the candidate; only candidates with empty
            // space above are replaced.
            cursor.method_10103(offset.method_10263(), offset.method_10264() + 1, offset.method_10260());
            if (!level.method_8320(cursor).method_26215()) {
                continue;
            }

            net.minecraft.class_2680 state = level.method_8320(offset);
            if (isLavaSource(state)) {
                level.method_8501(offset.method_10062(), class_2246.field_10092.method_9564());
            }
        }
    }

    /**
     * Entries are keyed by player id and otherwise never removed, so this must run when a player
     * leaves.
     */
    public static void forget(class_3222 player) {
        LAST_SCAN.remove(player.method_5667());
    }

    private static boolean isLavaSource(net.minecraft.class_2680 state) {
        return state.method_27852(class_2246.field_10164) && (int) state.method_11654(class_2404.field_11278) == 0;
    }
}
