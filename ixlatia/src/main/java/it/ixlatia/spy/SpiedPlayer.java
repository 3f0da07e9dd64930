package it.ixlatia.spy;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * La "vista" sull'inventario di un giocatore, da qualunque parte venga.
 *
 * Esistono due casi:
 * 1. il giocatore e' ONLINE: si legge e si scrive direttamente nella
 * sua entita' (OnlineSpy), in tempo reale.
 * 2. il giocatore e' OFFLINE: l'inventario sta nel file *.dat sotto
 * world/playerdata (OfflineSpy), che si carica, si modifica e si salva.
 *
 * In entrambi i casi gli slot usano gli stessi indici dell'inventario di
 * Minecraft.
 */
public interface SpiedPlayer {
    UUID uuid();

    String name();

    boolean isOnline();

    /** L'entita' viva, se il giocatore e' online. Nel caso offline e' sempre null. */
    @Nullable
    ServerPlayer online();

    /**
     * Slot indexes follow Inventory: 0 to 35 for the main slots, and the numbers in
     * EQUIPMENT_SLOT_MAPPING for armour and the off hand.
     */
    ItemStack getItem(int inventorySlot);

    /**
     * Every view must be closed with exactly one flush; in the offline case that also releases the
     * shared session.
     */
    void setItem(int inventorySlot, ItemStack stack);

    /** Scrive su disco le modifiche pendenti (caso offline) o, se il giocatore e' ora online ma la modifica era stata fatta mentre non lo era, le sposta nella vera entita'. No-op nel caso "puro online". */
    void flush();

    /** True finche' lo spied e' ancora valido. Con il caso offline e' sempre true. */
    boolean stillValid();
}
