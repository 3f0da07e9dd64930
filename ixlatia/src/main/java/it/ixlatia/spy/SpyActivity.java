package it.ixlatia.spy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Un po' di memoria delle ultime azioni fatte nel menu spiainventario.
 *
 * E' soltanto una memoria, non storia: si tiene l'ultima azione di ciascuno e scade dopo un minuto. Niente su disco.
 */
public final class SpyActivity {
    /**
     * Only the last action is kept for each player, and old entries are removed only when they are
     * read.
     */
    private static final long EXPIRY_MILLIS = 60_000L;
    private static final Map<UUID, Action> LAST = new ConcurrentHashMap<>();

    private SpyActivity() {
    }

    /**
     * Un'azione con il suo slot, cosa ha preso/posato e quando.
     */
    public record Action(ContainerInput input, int slot, ItemStack stack, long at) {
        public long secondsAgo() {
            // The value is clamped at zero, so a clock that goes back never gives a negative age.
            return Math.max(0L, (System.currentTimeMillis() - at) / 1000L);
        }

        /** Come la racconta chi la legge. */
        public String describe() {
            if (input == ContainerInput.QUICK_CRAFT) {
                return "ha trascinato per distribuire";
            }
            if (input == ContainerInput.QUICK_MOVE) {
                return "ha spostato con shift";
            }
            if (input == ContainerInput.SWAP) {
                return "ha scambiato con la hotbar";
            }
            if (input == ContainerInput.THROW) {
                return "ha buttato via";
            }
            if (input == ContainerInput.CLONE) {
                return "ha clonato in creativa";
            }
            if (input == ContainerInput.PICKUP_ALL) {
                return "ha raccolto tutto con doppio clic";
            }
            return "ha preso o posato";
        }
    }

    public static void record(UUID player, ContainerInput input, int slot, ItemStack stack) {
        // The stack is copied, so later changes to the real slot do not alter what was recorded.
        LAST.put(player, new Action(input, slot, stack.copy(), System.currentTimeMillis()));
    }

    /**
     * Ultima azione, purche' recente.
     */
    @Nullable
    public static Action last(UUID player) {
        Action action = LAST.get(player);
        if (action == null) {
            return null;
        }
        // An expired entry is removed on reading; an entry that is never read stays in memory.
        if (System.currentTimeMillis() - action.at() > EXPIRY_MILLIS) {
            LAST.remove(player);
            return null;
        }
        return action;
    }

    /** Dimentica l'ultima azione del giocatore. */
    public static void forget(UUID player) {
        LAST.remove(player);
    }
}
