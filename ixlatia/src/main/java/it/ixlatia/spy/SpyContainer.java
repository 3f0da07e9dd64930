package it.ixlatia.spy;

import it.ixlatia.mixin.ContainerMenuAccessor;
import it.ixlatia.store.SirConfig;
import it.ixlatia.util.CompatItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.jetbrains.annotations.Nullable;

/**
 * Uno {@link Container} a 54 caselle (layout di una chest grande: tre righe di zaino, la
 * barra rapida, l'armatura e qualche casella di servizio) che mostra l'inventario di un
 * altro giocatore e, dove consentito, lo modifica.
 *
 * <ul>
 *   <li>le modifiche vanno al giocatore in memoria mentre e' collegato e al suo file di
 *       salvataggio altrimenti;</li>
 *   <li>cursore e trascinamento si modificano solo col giocatore collegato;</li>
 *   <li>la casella di stato e il riempitivo sono in sola lettura.</li>
 * </ul>
 */
public final class SpyContainer implements Container {

    /**
     * 54 is six rows of nine, the size of a large chest. Every table below is indexed 0..53.
     */
    public static final int SIZE = 54;

    // -- mappa fissa dei 54 slot ---------------------------------------------------

    /** Cursore del mouse: l'oggetto che quel giocatore sta tenendo in mano. */
    public static final int SLOT_CURSOR = 42;
    /** Trascinamento in corso o, altrimenti, l'ultima azione registrata. */
    public static final int SLOT_DRAG = 43;
    /** Mondo, posizione, vita, fame, esperienza e modalita' di gioco. */
    public static final int SLOT_STATUS = 44;
    /** Sella: corrisponde allo slot 42 dell'inventario. */
    public static final int SLOT_SADDLE = 45;

    /** Dalla 46ª in poi e' riempitivo e non si tocca. */
    public static final int FIRST_FILLER = 46;

    /**
     * Window boxes 0..42 can hold the player's own items, and the cursor is the last of them. The
     * saddle at 45 is mapped separately.
     */
    public static final int LAST_EDITABLE_INVENTORY = SLOT_CURSOR;

    /** Indice-finestra -> indice-zaino del giocatore. */
    private static final int[] TO_INVENTORY = new int[SIZE];

    /** Nomi leggibili delle caselle; {@code null} per il riempitivo. */
    private static final String[] SLOT_NAMES = new String[SIZE];

    /** Nome leggibile di una casella, o {@code null} se non ne ha uno. */
    @Nullable
    public static String slotName(int index) {
        // An out-of-range index gives null, the same as a filler box, so callers can treat both
        // alike.
        return index >= 0 && index < SIZE ? SLOT_NAMES[index] : null;
    }

    static {
        // -1 marks a window box with no inventory counterpart. isInventorySlot, getItem, setItem
        // and inventoryHint all test for inventorySlot >= 0.
        Arrays.fill(TO_INVENTORY, -1);
        // 9-35: lo zaino, nelle prime tre righe come in una chest.
        for (int i = 0; i < 27; i++) {
            // Window 0..26 shows inventory 9..35: window 0 is inventory 9, and window 26 is
            // inventory 35.
            TO_INVENTORY[i] = 9 + i;
        }
        // 0-8: la barra rapida, sulla quarta riga.
        for (int i = 0; i < 9; i++) {
            // Window 27..35 shows hotbar 0..8, so window 27 is inventory 0.
            TO_INVENTORY[27 + i] = i;
        }
        // The armour order is reversed so the window lists head to feet, top to bottom: window 36
        // is inventory 39 and window 39 is inventory 36.
        TO_INVENTORY[36] = 39; // testa
        TO_INVENTORY[37] = 38; // torso
        TO_INVENTORY[38] = 37; // gambe
        TO_INVENTORY[39] = 36; // piedi
        TO_INVENTORY[40] = 40; // offhand
        TO_INVENTORY[41] = 41; // corpo (cavallo, lupo)
        // Sotto l'armatura: la sella, nello slot 42 dell'inventario.
        TO_INVENTORY[SLOT_SADDLE] = 42;

        // Stesso indice del blocco sopra: spostando una casella va spostato anche il nome.
        for (int i = 0; i < 27; i++) SLOT_NAMES[i] = "Zaino " + (i + 1);
        for (int i = 0; i < 9; i++) SLOT_NAMES[27 + i] = "Hotbar " + (i + 1);
        SLOT_NAMES[36] = "Testa";
        SLOT_NAMES[37] = "Petto";
        SLOT_NAMES[38] = "Gambe";
        SLOT_NAMES[39] = "Piedi";
        SLOT_NAMES[40] = "Mano secondaria";
        SLOT_NAMES[41] = "Armatura del corpo";
        SLOT_NAMES[SLOT_CURSOR] = "Cursore";
        SLOT_NAMES[SLOT_DRAG] = "Trascinamento";
        SLOT_NAMES[SLOT_STATUS] = "Stato";
        SLOT_NAMES[SLOT_SADDLE] = "Sella";
        // Dal FIRST_FILLER in poi resta null: e' decorazione.
    }

    /** Se {@code false}, la finestra e' in sola lettura. */
    private final boolean writable;

    private final SpiedPlayer spied;

    /** La scheda di stato si ricostruisce al massimo una volta al secondo. */
    private ItemStack statusCache = ItemStack.EMPTY;
    private long statusBuiltAt;

    public SpyContainer(SpiedPlayer spied, boolean writable) {
        this.spied = spied;
        this.writable = writable;
    }

    /** {@code true} se questa sessione ha il permesso di modificare il giocatore. */
    public boolean writable() {
        return writable;
    }

    public SpiedPlayer spied() {
        return spied;
    }

    /** Uno slot della finestra che corrisponde a un punto fisso dell'inventario vero. */
    public static boolean isInventorySlot(int index) {
        // True for 0..41 and 45. False for cursor, drag, status and filler.
        return index >= 0 && index < SIZE && TO_INVENTORY[index] >= 0;
    }

    // -- Container -----------------------------------------------------------------

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < SIZE; i++) {
            // This goes through getItem, so the status card and the glass filler count as
            // contents. Filler boxes are never empty, so the loop always returns false at the
            // latest on the first filler.
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int index) {
        if (index < 0 || index >= SIZE) {
            return ItemStack.EMPTY;
        }
        // A non-negative value means a fixed inventory slot. Everything else is a window-only box.
        int inventorySlot = TO_INVENTORY[index];
        if (inventorySlot >= 0) {
            return spied.getItem(inventorySlot);
        }
        return switch (index) {
            case SLOT_CURSOR -> carried();
            case SLOT_DRAG -> dragged();
            case SLOT_STATUS -> status();
            default -> filler();
        };
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        // isEditable rejects a read-only window, out-of-range indices, status, filler, and cursor
        // or drag while the player is offline. Only boxes that may be written get past this point.
        if (!isEditable(index)) {
            return;
        }
        int inventorySlot = TO_INVENTORY[index];
        if (inventorySlot >= 0) {
            spied.setItem(inventorySlot, stack);
            return;
        }
        // Only the cursor and drag boxes reach this point, and both of them write the carried
        // stack.
        ServerPlayer live = spied.online();
        if (live == null) {
            // Offline non c'e' un cursore che si possa scrivere.
            return;
        }
        if (index == SLOT_DRAG) {
            // Chiude il quick craft in corso prima di sostituire il cursore.
            ((ContainerMenuAccessor) live.containerMenu).ixlatia$resetQuickCraft();
        }
        live.containerMenu.setCarried(stack);
        // This sends the new cursor to the watched player's client right away.
        live.containerMenu.sendAllDataToRemote();
    }

    @Override
    public ItemStack removeItem(int index, int amount) {
        // held is the real stack from the player. split changes it in place.
        ItemStack held = getItem(index);
        if (held.isEmpty() || !isEditable(index)) {
            return ItemStack.EMPTY;
        }
        // split takes up to amount and leaves the rest in held. For example, 64 held and amount 16
        // gives taken 16, and 48 is written back.
        ItemStack taken = held.split(amount);
        setItem(index, held.isEmpty() ? ItemStack.EMPTY : held);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        ItemStack held = getItem(index);
        if (held.isEmpty() || !isEditable(index)) {
            return ItemStack.EMPTY;
        }
        // The box is emptied through setItem, so the same permission checks apply.
        setItem(index, ItemStack.EMPTY);
        return held;
    }

    public void setChanged() {
        ServerPlayer live = spied.online();
        if (live != null) {
            // Both menus are synced, because the player may have another window open besides their
            // own inventory.
            live.containerMenu.broadcastChanges();
            live.inventoryMenu.broadcastChanges();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity follows the watched player, not the viewer.
        return spied.stillValid();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < SIZE; i++) {
            // This goes through setItem, so read-only boxes and a read-only window are left
            // untouched.
            setItem(i, ItemStack.EMPTY);
        }
    }

    /** Si puo' mettere qualcosa solo nelle caselle modificabili. */
    public boolean canPlaceItem(int index, ItemStack stack) {
        return isEditable(index);
    }

    /**
     * Una casella si puo' modificare se la finestra e' scrivibile, la casella non e' in sola
     * lettura e, per cursore e trascinamento, il giocatore e' collegato.
     */
    public boolean isEditable(int index) {
        if (!writable) {
            return false;
        }
        // The status box and filler are never editable, even in a writable window.
        if (index < 0 || index >= SIZE || isReadOnly(index)) {
            return false;
        }
        // Cursore e trascinamento esistono solo col giocatore collegato.
        if (index == SLOT_CURSOR || index == SLOT_DRAG) {
            // Cursor and drag can only be edited while the player is online.
            return spied.online() != null;
        }
        return true;
    }

    // -- le quattro caselle della finestra che non sono zaino ----------------------

    private ItemStack status() {
        // The card is rebuilt at most once every 1000 ms.
        long now = System.currentTimeMillis();
        // An empty cache means the card has never been built, so it is built whatever the time.
        if (!statusCache.isEmpty() && now - statusBuiltAt < 1_000L) {
            return statusCache;
        }
        // The time is stamped before building, so the next second reuses this card.
        statusBuiltAt = now;

        ServerPlayer live = spied.online();
        ItemStack card;
        List<Component> lines = new ArrayList<>();
        if (live == null) {
            card = new ItemStack(CompatItems.vanilla("gray_dye"));
            lines.add(line("Non collegato", ChatFormatting.RED));
            lines.add(line("Le modifiche vengono scritte", ChatFormatting.GRAY));
            lines.add(line("sul suo file di salvataggio.", ChatFormatting.GRAY));
        } else {
            card = new ItemStack(CompatItems.vanilla("lime_dye"));
            lines.add(line("Collegato", ChatFormatting.GREEN));
            lines.add(line("Mondo: " + live.level().dimension().identifier().getPath(), ChatFormatting.GRAY));
            lines.add(line(String.format("Posizione: %.0f %.0f %.0f", live.getX(), live.getY(), live.getZ()),
                    ChatFormatting.GRAY));
            lines.add(line(String.format("Vita: %.1f    Fame: %d", live.getHealth(),
                    live.getFoodData().getFoodLevel()), ChatFormatting.GRAY));
            lines.add(line("Esperienza: livello " + live.experienceLevel, ChatFormatting.GRAY));
            lines.add(line("Modalita': " + live.gameMode.getGameModeForPlayer().getName(),
                    ChatFormatting.GRAY));
            // containerMenu equals inventoryMenu when the player has no other window open.
            if (live.containerMenu == live.inventoryMenu) {
                lines.add(line("Non ha finestre aperte", ChatFormatting.DARK_GRAY));
            } else {
                lines.add(line("Ha una finestra aperta", ChatFormatting.DARK_GRAY));
            }
        }
        lines.add(Component.empty());
        // The UUID line appears whether the player is online or offline.
        lines.add(line(spied.uuid().toString(), ChatFormatting.DARK_GRAY));

        card.set(DataComponents.CUSTOM_NAME, label(spied.name(), ChatFormatting.GOLD));
        card.set(DataComponents.LORE, new ItemLore(lines));
        statusCache = card;
        return card;
    }

    /** Il trascinamento in corso o, se non ce n'e', l'ultima azione registrata. */
    private ItemStack dragged() {
        ServerPlayer live = spied.online();
        if (live == null) {
            return ItemStack.EMPTY;
        }

        ContainerMenuAccessor menu = (ContainerMenuAccessor) live.containerMenu;
        // A non-zero quickcraft status means a drag is under way. It is shown only if the cursor
        // holds something.
        if (menu.ixlatia$quickcraftStatus() != 0 && !live.containerMenu.getCarried().isEmpty()) {
            // This is a copy, so the name and lore never end up on the real cursor stack.
            ItemStack shown = live.containerMenu.getCarried().copy();
            shown.set(DataComponents.CUSTOM_NAME, label("Sta trascinando adesso", ChatFormatting.LIGHT_PURPLE));
            shown.set(DataComponents.LORE, new ItemLore(List.of(
                    line("Lo sta distribuendo su " + menu.ixlatia$quickcraftSlots().size() + " slot.",
                            ChatFormatting.GRAY))));
            return shown;
        }

        SpyActivity.Action last = SpyActivity.last(spied.uuid());
        if (last == null) {
            return ItemStack.EMPTY;
        }
        // Paper stands in when the last action had no item. Otherwise a copy is used, leaving the
        // recorded stack unchanged.
        ItemStack card = last.stack().isEmpty()
                ? new ItemStack(Items.PAPER)
                : last.stack().copy();
        card.set(DataComponents.CUSTOM_NAME, label("Ultima azione", ChatFormatting.LIGHT_PURPLE));
        card.set(DataComponents.LORE, new ItemLore(List.of(
                line(capitalise(last.describe()), ChatFormatting.GRAY),
                line("Slot " + last.slot(), ChatFormatting.DARK_GRAY),
                line(last.secondsAgo() + " secondi fa", ChatFormatting.DARK_GRAY))));
        return card;
    }

    private static String capitalise(String text) {
        // The empty check stops charAt(0) from throwing.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** L'oggetto sul cursore del giocatore osservato. */
    private ItemStack carried() {
        ServerPlayer live = spied.online();
        // This returns the live cursor stack itself, not a copy.
        return live == null ? ItemStack.EMPTY : live.containerMenu.getCarried();
    }

    /** Vetro grigio per le caselle senza funzione. */
    private ItemStack filler() {
        // A new stack is built on every call, so changes never carry over between boxes.
        ItemStack filler = new ItemStack(CompatItems.vanilla("gray_stained_glass_pane"));
        filler.set(DataComponents.CUSTOM_NAME, label(" ", ChatFormatting.DARK_GRAY));
        return filler;
    }

    private static Component label(String text, ChatFormatting colour) {
        // Custom names and lore are shown in italics by default, and this turns that off.
        return Component.literal(text).withStyle(style -> style.withColor(colour).withItalic(false));
    }

    private static Component line(String text, ChatFormatting colour) {
        return label(text, colour);
    }

    // -- etichette -----------------------------------------------------------------

    /**
     * Aggiunge il nome della casella e lo slot d'inventario all'oggetto spedito al client,
     * lavorando su una copia. Le caselle vuote ricevono un vetro con l'etichetta, se previsto.
     */
    public ItemStack decorateForDisplay(int index, ItemStack outgoing) {
        String name = slotName(index);
        // Status, filler and unnamed boxes are sent unchanged.
        if (name == null || index == SLOT_STATUS || index >= FIRST_FILLER) {
            return outgoing;
        }

        if (outgoing.isEmpty()) {
            // Le caselle vuote si etichettano solo se richiesto.
            if (!shouldLabelEmpty(index)) {
                return outgoing;
            }
            ItemStack placeholder = new ItemStack(CompatItems.vanilla("light_gray_stained_glass_pane"));
            placeholder.set(DataComponents.CUSTOM_NAME, label(name, ChatFormatting.GRAY));
            placeholder.set(DataComponents.LORE, new ItemLore(List.of(
                    line("Casella vuota", ChatFormatting.DARK_GRAY),
                    line(inventoryHint(index), ChatFormatting.DARK_GRAY))));
            return placeholder;
        }

        // The labels go on a copy, so the stored item never receives them.
        ItemStack annotated = outgoing.copy();
        ItemLore vanilla = annotated.get(DataComponents.LORE);
        List<Component> lore = new ArrayList<>();
        lore.add(label("\u25B8 " + name, ChatFormatting.GOLD));
        lore.add(line(inventoryHint(index), ChatFormatting.DARK_GRAY));
        // Items without lore get only the two label lines.
        if (vanilla != null) {
            // La lore originale resta sotto le etichette.
            lore.addAll(vanilla.lines());
        }
        annotated.set(DataComponents.LORE, new ItemLore(lore));
        return annotated;
    }

    private static String inventoryHint(int index) {
        int inventorySlot = TO_INVENTORY[index];
        // Cursor and drag have no inventory slot, so they get the generic hint.
        return inventorySlot >= 0 ? "Slot inventario " + inventorySlot : "Casella della finestra";
    }

    /**
     * Senza l'opzione si etichettano solo le caselle vuote dall'armatura (indice 36) in poi.
     */
    private static boolean shouldLabelEmpty(int index) {
        // The option labels every named empty box.
        if (SirConfig.get().spiaNomiSlotVuoti) {
            return true;
        }
        // Without the option, labels start at 36: armour, offhand, body, cursor, drag and saddle.
        // Status has already been excluded.
        return index >= 36;
    }

    // -- stato dello slot ----------------------------------------------------------

    /** La casella di stato e il riempitivo non si modificano mai. */
    public static boolean isReadOnly(int index) {
        // This covers 44 and 46..53.
        return index == SLOT_STATUS || index >= FIRST_FILLER;
    }
}
