/*
 * Builds a read-only six-row chest menu that lists every known player as a head, online players
 * first and then by name ignoring case, 45 to a page. The bottom row holds the previous-page arrow
 * (slot 45), an info chest (49) and the next-page arrow (53). The list comes from
 * KnownPlayers.all, which may be up to five seconds old, and is re-sorted on every rebuild.
 * Clicking a head passes that KnownPlayer to SpiaInventarioCommand.openFor. Clicking an arrow
 * changes the page, rebuilds the view and resends the whole menu state.
 */
package it.ixlatia.spy;

import it.ixlatia.command.SpiaInventarioCommand;
import it.ixlatia.perms.Perms;
import it.ixlatia.util.ProfileCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Il sommario di tutti i giocatori, da dove scegliere chi guardare. Una testa
 * per giocatore: online in cima, poi in ordine alfabetico. Un click su una
 * testa apre l'inventario di quel giocatore. Tutti gli slot sono in sola
 * lettura.
 */
public final class SpyBrowserMenu extends AbstractContainerMenu {
    /**
     * Six rows of nine, matching MenuType.GENERIC_9x6.
     */
    private static final int SIZE = 54;
    /** Giocatori per pagina: l'ultima riga resta per la navigazione
     *  (precedente, informazioni, successiva). */
    private static final int PER_PAGE = 45;

    private final MinecraftServer server;
    private final ServerPlayer viewer;
    private final SimpleContainer view = new SimpleContainer(SIZE);
    /**
     * Runs parallel to the first 45 slots of view. A null entry marks an empty slot, and clicked
     * uses it to tell heads from blanks.
     */
    private final KnownPlayer[] targets = new KnownPlayer[PER_PAGE];
    private int page;

    public SpyBrowserMenu(int containerId, Inventory viewerInventory, MinecraftServer server, ServerPlayer viewer) {
        super(MenuType.GENERIC_9x6, containerId);
        this.server = server;
        this.viewer = viewer;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new ReadOnlySlot(view, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        // Shifts the viewer's inventory below the taller six-row grid: for example, the first main
        // row sits at y 103 + 36 = 139 and the hotbar at 161 + 36 = 197. These slots get menu ids
        // 54 to 80.
        int offset = 36;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new ReadOnlySlot(viewerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new ReadOnlySlot(viewerInventory, col, 8 + col * 18, 161 + offset));
        }
        rebuild();
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu never closes on its own, because nothing in it depends on distance or on the
        // target.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, since every slot is read-only.
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input,
                        Player player) {
        // Ids below 45 are the head grid. The opening is queued with server.execute instead of
        // running inside this click handler.
        if (slotId >= 0 && slotId < PER_PAGE && targets[slotId] != null) {
            KnownPlayer target = targets[slotId];
            server.execute(() -> SpiaInventarioCommand.openFor(viewer, server, target));
            return;
        }
        // Arrow clicks only act when moving is possible. For example, with 100 players on page 1,
        // 2 * 45 = 90 < 100 allows page 2, but on page 2, 135 is not below 100.
        if (slotId == 45 && page > 0) {
            page--;
            rebuild();
            broadcastFullState();
        } else if (slotId == 53 && (page + 1) * PER_PAGE < players().size()) {
            page++;
            rebuild();
            broadcastFullState();
        }
    }

    private void rebuild() {
        view.clearContent();
        Arrays.fill(targets, null);
        List<KnownPlayer> players = players();
        // Integer division gives the last page index: 100 players → 99 / 45 = 2 (pages 0 to 2), 45
        // players → 0, and 0 players → -1 / 45 = 0 in Java.
        int maxPage = Math.max(0, (players.size() - 1) / PER_PAGE);
        // Keeps page in range if the list shrank since the last rebuild.
        page = Math.clamp(page, 0, maxPage);
        int from = Math.min(page * PER_PAGE, players.size());
        int to = Math.min(from + PER_PAGE, players.size());
        // Checked once per rebuild; it only changes the lore line on each head.
        boolean editable = Perms.check(viewer, SpiaInventarioCommand.PERM_EDIT, 3);
        for (int index = from; index < to; index++) {
            KnownPlayer known = players.get(index);
            int slot = index - from;
            // Each head's colour and status line reflect whether a live player with that UUID is
            // on the server right now.
            boolean online = server.getPlayerList().getPlayer(known.id()) != null;
            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            head.set(DataComponents.PROFILE, ProfileCompat.unresolved(known.id()));
            head.set(DataComponents.CUSTOM_NAME, text(known.name(),
                    online ? ChatFormatting.GREEN : ChatFormatting.GOLD));
            head.set(DataComponents.LORE, new ItemLore(List.of(
                    text(online ? "● Online" : "● Offline",
                            online ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                    text(editable ? "Inventario modificabile" : "Sola lettura",
                            editable ? ChatFormatting.AQUA : ChatFormatting.RED),
                    Component.empty(),
                    text("Clicca per aprire tutto", ChatFormatting.YELLOW),
                    text(known.id().toString(), ChatFormatting.DARK_GRAY))));
            view.setItem(slot, head);
            targets[slot] = known;
        }
        // The arrows appear under the same conditions that clicked checks, so an empty corner slot
        // does nothing.
        if (page > 0) {
            view.setItem(45, button(Items.ARROW, "Pagina precedente"));
        }
        if (to < players.size()) {
            view.setItem(53, button(Items.ARROW, "Pagina successiva"));
        }
        ItemStack info = new ItemStack(Items.CHEST);
        info.set(DataComponents.CUSTOM_NAME, text("Spia inventario", ChatFormatting.GOLD));
        info.set(DataComponents.LORE, new ItemLore(List.of(
                text(players.size() + " giocatori conosciuti", ChatFormatting.GRAY),
                text("Pagina " + (page + 1) + "/" + (maxPage + 1), ChatFormatting.DARK_GRAY),
                text("Online e offline nello stesso elenco", ChatFormatting.AQUA))));
        view.setItem(49, info);
    }

    private List<KnownPlayer> players() {
        List<KnownPlayer> result = new ArrayList<>(KnownPlayers.all(server));
        // Sorting on a boolean puts false first, so online players (getPlayer not null) come
        // before offline ones.
        result.sort(Comparator
                .comparing((KnownPlayer known) -> server.getPlayerList().getPlayer(known.id()) == null)
                .thenComparing(KnownPlayer::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    private static ItemStack button(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, text(name, ChatFormatting.YELLOW));
        return stack;
    }

    private static Component text(String value, ChatFormatting colour) {
        // Turns off italics, which custom names and lore would otherwise show in.
        return Component.literal(value).withStyle(style -> style.withColor(colour).withItalic(false));
    }

    /**
     * Refuses both placing and taking. Clicks still reach clicked, which reads targets and the
     * arrow slots.
     */
    private static final class ReadOnlySlot extends Slot {
        private ReadOnlySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
