/*
 * Builds a read-only 54-slot chest menu that browses recorded playtime across three screens: a
 * paged list of players ordered by total playtime, a month calendar for one chosen player, and the
 * 24 hours of one chosen day. Each rebuild fills the container and writes a parallel array of link
 * strings. A click looks up its slot's link, handleLink changes the navigation fields, and rebuild
 * redraws the screen those fields select. Every open menu sits in one shared set so tickOpenMenus
 * can redraw them all, and removed takes a menu back out. Totals come from PlaytimeStore, looked
 * up with date-text prefixes.
 */
package it.ixlatia.playtime;

import it.ixlatia.spy.KnownPlayer;
import it.ixlatia.spy.KnownPlayers;
import it.ixlatia.util.CompatItems;
import it.ixlatia.util.ProfileCompat;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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

import org.jetbrains.annotations.Nullable;

/**
 * The playtime browser: a double chest of clickable item stacks.
 *
 * <p>Shows the list of known players, then a month calendar for the chosen
 * player, then the 24 hours of a chosen day. Every slot is read-only
 * ({@link ReadOnlySlot}); navigation happens on {@link #clicked}.</p>
 */
public final class PlaytimeMenu extends AbstractContainerMenu
{
    /**
     * Middle of the bottom row (row 5, column 4): the info clock on the players screen and the
     * year total on the month and day screens.
     */
    private static final int SLOT_YEAR_TOTAL = 49;
    /**
     * Heads fill the first five rows (slots 0-44), which leaves the bottom row for the page arrows
     * and the info item.
     */
    private static final int PLAYERS_PER_PAGE = 45;

    /** Menus currently open, refreshed by {@link #tickOpenMenus}. */
    private static final Set<PlaytimeMenu> OPEN = ConcurrentHashMap.newKeySet();

    /** Rebuilds and resends every open menu. */
    public static void tickOpenMenus()
    {
        // The set is a concurrent key set, so its iteration is weakly consistent: a menu opened or
        // closed while this loop runs may or may not be visited, and no
        // ConcurrentModificationException is thrown.
        for (PlaytimeMenu menu : OPEN)
        {
            try
            {
                // Rebuilding first means the following sync sends freshly computed totals;
                // broadcastChanges sends only the slots that differ from what was last synced.
                menu.rebuild();
                menu.broadcastChanges();
            }
            catch (Exception ignored)
            {
                // One broken menu must not stop the rest.
            }
        }
    }

    /**
     * Indexed by month value minus one, so January is index 0.
     */
    private static final String[] MONTHS = {
        "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno",
        "Luglio", "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"
    };

    private final MinecraftServer server;
    /**
     * Backs the 54 top slots; its whole content is replaced on each rebuild.
     */
    private final SimpleContainer view = new SimpleContainer(54);

    /**
     * Navigation state read by rebuild; only handleLink changes it after construction.
     */
    private View screen = View.PLAYERS;
    /**
     * Null on the players screen; set from a player link and used as the key for every
     * PlaytimeStore.total lookup.
     */
    @Nullable private UUID target;
    /**
     * Month drawn by buildMonth; moved by the year and month buttons and reset to the current
     * month on opening a player.
     */
    private YearMonth yearMonth = YearMonth.now();
    /**
     * Day drawn by buildDay, set from a calendar cell and then moved by the day buttons.
     */
    private LocalDate day = LocalDate.now();
    /**
     * Zero-based page of the player list.
     */
    private int playersPage;

    /** Navigation link per container slot, null where a click does nothing. */
    private final String[] links = new String[54];

    public PlaytimeMenu(int containerId, Inventory playerInventory, MinecraftServer server)
    {
        // GENERIC_9x6 gives six rows of nine, matching the 54 container slots added first.
        super(MenuType.GENERIC_9x6, containerId);
        this.server = server;

        for (int row = 0; row < 6; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                // Menu slots 0-53 map one to one onto view indexes 0-53, which is what lets
                // clicked use the slot index directly as the index into links.
                this.addSlot(new ReadOnlySlot(this.view, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        // Pushes the player inventory below the six chest rows; the first inventory row lands at y
        // = 103 + 36 = 139.
        int inventoryTop = 36;
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                // Main inventory indexes 9-35 become menu slots 54-80.
                this.addSlot(new ReadOnlySlot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + inventoryTop));
            }
        }
        for (int col = 0; col < 9; col++)
        {
            // Hotbar indexes 0-8 become menu slots 81-89, at y = 161 + 36 = 197.
            this.addSlot(new ReadOnlySlot(playerInventory, col, 8 + col * 18, 161 + inventoryTop));
        }
        // Registered before the first rebuild, so the shared refresh covers the menu from the
        // start.
        OPEN.add(this);
        this.rebuild();
    }

    @Override
    public boolean stillValid(Player player)
    {
        // Returns true unconditionally, so the menu stays open until the player closes it.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        // Shift-clicks move nothing; returning EMPTY ends the vanilla quick-move loop at once.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player)
    {
        super.removed(player);
        // Dropping the menu here stops tickOpenMenus from rebuilding a menu nobody sees.
        OPEN.remove(this);
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput input, Player player)
    {
        // Only the chest slots 0-53 can carry links; inventory slots and clicks outside the window
        // are ignored. super.clicked is never called, so no click moves an item.
        if (slotIndex < 0 || slotIndex >= 54)
        {
            return;
        }
        String link = this.links[slotIndex];
        if (link == null)
        {
            return;
        }
        // Order matters: state changes first, then the redraw, then broadcastFullState resends
        // every slot and the carried stack, overwriting whatever the client predicted for the
        // click.
        this.handleLink(link);
        this.rebuild();
        this.broadcastFullState();
    }

    /**
     * Only updates the navigation fields; nothing is drawn here. Unknown links fall through every
     * branch and change nothing.
     */
    private void handleLink(String link)
    {
        if (link.equals("@prevPage"))
        {
            // Clamped at zero, though the previous-page arrow only appears from page 1 onward.
            this.playersPage = Math.max(0, this.playersPage - 1);
        }
        else if (link.equals("@nextPage"))
        {
            // The next-page arrow is only drawn when more players remain, and buildPlayers clamps
            // its bounds to the list size.
            this.playersPage++;
        }
        else if (link.equals("@backToPlayers"))
        {
            this.screen = View.PLAYERS;
            this.target = null;
        }
        else if (link.equals("@backToMonth"))
        {
            this.screen = View.MONTH;
            // Returns to the month of the day being viewed, not the month first opened: after
            // stepping from 31 January to 1 February, the calendar shows February.
            this.yearMonth = YearMonth.from(this.day);
        }
        else if (link.equals("@prevYear"))
        {
            this.yearMonth = this.yearMonth.minusYears(1);
        }
        else if (link.equals("@nextYear"))
        {
            this.yearMonth = this.yearMonth.plusYears(1);
        }
        else if (link.equals("@prevMonth"))
        {
            // YearMonth rolls over the year, so January 2024 minus one month is December 2023.
            this.yearMonth = this.yearMonth.minusMonths(1);
        }
        else if (link.equals("@nextMonth"))
        {
            this.yearMonth = this.yearMonth.plusMonths(1);
        }
        else if (link.equals("@thisMonth"))
        {
            this.yearMonth = YearMonth.now();
        }
        else if (link.equals("@prevDay"))
        {
            this.day = this.day.minusDays(1);
        }
        else if (link.equals("@nextDay"))
        {
            this.day = this.day.plusDays(1);
        }
        else if (link.equals("@today"))
        {
            this.day = LocalDate.now();
        }
        else if (link.startsWith("@player:"))
        {
            // The text after the prefix is the UUID string that buildPlayers wrote into the link.
            this.target = UUID.fromString(link.substring("@player:".length()));
            this.screen = View.MONTH;
            this.yearMonth = YearMonth.now();
        }
        else if (link.startsWith("@day:"))
        {
            // The number is the day-of-month written by buildMonth. atDay throws DateTimeException
            // for a day past the month's length, so the check leaves the screen unchanged instead.
            int dayOfMonth = Integer.parseInt(link.substring("@day:".length()));
            if (dayOfMonth <= this.yearMonth.lengthOfMonth())
            {
                this.day = this.yearMonth.atDay(dayOfMonth);
                this.screen = View.DAY;
            }
        }
    }

    private void rebuild()
    {
        // Clearing items and links together means any slot the new screen does not write is empty
        // and does nothing on click, instead of keeping a link from the previous screen.
        this.view.clearContent();
        Arrays.fill(this.links, null);

        switch (this.screen)
        {
            case PLAYERS -> this.buildPlayers();
            case MONTH -> this.buildMonth();
            case DAY -> this.buildDay();
        }
    }

    // --- screens ----------------------------------------------------------

    private List<UUID> allPlayers()
    {
        // Starts from the server's known players and appends ids found only in PlaytimeStore,
        // skipping duplicates with contains.
        List<UUID> players = new ArrayList<>(KnownPlayers.all(this.server).stream().map(KnownPlayer::id).toList());
        for (UUID id : PlaytimeStore.players())
        {
            if (!players.contains(id))
            {
                players.add(id);
            }
        }
        // Reversed, so the largest vanilla playtime comes first; List.sort is stable, so ties keep
        // the merge order.
        players.sort(Comparator.comparingLong((UUID id) -> VanillaPlaytime.totalSeconds(this.server, id)).reversed());
        return players;
    }

    private void buildPlayers()
    {
        List<UUID> everyone = this.allPlayers();
        // With 100 players on page 2: from = min(90, 100) = 90, to = min(135, 100) = 100, showing
        // ten heads. A page past the end gives from = to = size and an empty page.
        int from = Math.min(this.playersPage * PLAYERS_PER_PAGE, everyone.size());
        int to = Math.min(from + PLAYERS_PER_PAGE, everyone.size());
        List<UUID> visible = everyone.subList(from, to);

        for (int i = 0; i < visible.size(); i++)
        {
            UUID id = visible.get(i);
            long seconds = VanillaPlaytime.totalSeconds(this.server, id);
            boolean online = this.isOnline(id);

            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            head.set(DataComponents.PROFILE, ProfileCompat.unresolved(id));
            head.set(DataComponents.CUSTOM_NAME, label(this.nameOf(id), ChatFormatting.GOLD));
            List<Component> lore = new ArrayList<>();
            lore.add(line(PlaytimeStore.format(seconds), ChatFormatting.GREEN));
            lore.add(line("(" + PlaytimeStore.formatExact(seconds) + ")", ChatFormatting.DARK_GRAY));
            lore.add(Component.empty());
            lore.add(line(online ? "Collegato adesso" : "Non collegato", online ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
            lore.add(line("Clicca per il calendario", ChatFormatting.YELLOW));
            head.set(DataComponents.LORE, new ItemLore(lore));

            // Item index and link index stay equal, so clicking head i opens that player's
            // calendar.
            this.view.setItem(i, head);
            this.links[i] = "@player:" + id;
        }

        if (this.playersPage > 0)
        {
            this.view.setItem(45, button(Items.ARROW, "Pagina precedente", ChatFormatting.YELLOW));
            this.links[45] = "@prevPage";
        }
        // Offered only while players remain beyond this page.
        if (to < everyone.size())
        {
            this.view.setItem(53, button(Items.ARROW, "Pagina successiva", ChatFormatting.YELLOW));
            this.links[53] = "@nextPage";
        }

        ItemStack info = new ItemStack(Items.CLOCK);
        info.set(DataComponents.CUSTOM_NAME, label("Tempo di gioco", ChatFormatting.GOLD));
        info.set(DataComponents.LORE, new ItemLore(List.of(
            line(everyone.size() + " giocatori conosciuti", ChatFormatting.GRAY),
            line("Mondo creato il " + VanillaPlaytime.worldCreated(this.server), ChatFormatting.DARK_GRAY),
            line("Dettaglio orario da " + PlaytimeStore.firstStart(), ChatFormatting.DARK_GRAY)
        )));
        // No link is written here, so clicking the info clock does nothing.
        this.view.setItem(SLOT_YEAR_TOTAL, info);
    }

    /**
     * Lookups use prefixes built from the shown month: March 2024 gives "2024-03" for the month,
     * "2024" for the year and "2024-03-05" for day 5.
     */
    private void buildMonth()
    {
        int daysInMonth = this.yearMonth.lengthOfMonth();
        // Only the current month gets the live marker.
        boolean inProgress = this.yearMonth.equals(YearMonth.now());
        String monthPrefix = String.format("%04d-%02d", this.yearMonth.getYear(), this.yearMonth.getMonthValue());
        String yearPrefix = String.format("%04d", this.yearMonth.getYear());
        long monthTotal = PlaytimeStore.total(this.target, monthPrefix);
        long yearTotal = PlaytimeStore.total(this.target, yearPrefix);

        this.view.setItem(0, button(Items.SPECTRAL_ARROW, "« Anno " + (this.yearMonth.getYear() - 1), ChatFormatting.LIGHT_PURPLE));
        this.links[0] = "@prevYear";
        // minusMonths wraps across the year, so the month index stays in 0-11; January's left
        // arrow reads December.
        this.view.setItem(1, button(Items.ARROW, "« " + MONTHS[this.yearMonth.minusMonths(1).getMonthValue() - 1], ChatFormatting.YELLOW));
        this.links[1] = "@prevMonth";
        this.view.setItem(2, button(Items.BARRIER, "Torna ai giocatori", ChatFormatting.RED));
        this.links[2] = "@backToPlayers";
        this.view.setItem(3, button(Items.CLOCK, "Vai a questo mese", ChatFormatting.AQUA));
        this.links[3] = "@thisMonth";

        ItemStack title = new ItemStack(Items.BOOKSHELF);
        title.set(DataComponents.CUSTOM_NAME, label(MONTHS[this.yearMonth.getMonthValue() - 1] + " " + this.yearMonth.getYear(), ChatFormatting.GOLD));
        List<Component> titleLore = new ArrayList<>();
        titleLore.add(line(PlaytimeStore.format(monthTotal), ChatFormatting.GREEN));
        titleLore.add(line("(" + PlaytimeStore.formatExact(monthTotal) + ")", ChatFormatting.DARK_GRAY));
        if (inProgress)
        {
            titleLore.add(Component.empty());
            titleLore.add(line("● in diretta", ChatFormatting.RED));
        }
        title.set(DataComponents.LORE, new ItemLore(titleLore));
        this.view.setItem(4, title);

        this.view.setItem(7, button(Items.ARROW, MONTHS[this.yearMonth.plusMonths(1).getMonthValue() - 1] + " »", ChatFormatting.YELLOW));
        this.links[7] = "@nextMonth";
        this.view.setItem(8, button(Items.SPECTRAL_ARROW, "Anno " + (this.yearMonth.getYear() + 1) + " »", ChatFormatting.LIGHT_PURPLE));
        this.links[8] = "@nextYear";

        LocalDate today = LocalDate.now();
        // Five rows: the week total on the left, seven days, then a filler.
        for (int week = 0; week < 5; week++)
        {
            // Week w uses container row w + 1 and covers days 7w+1 to 7w+7 of the month, not
            // weekday-aligned weeks. For a 31-day month, week 4 is days 29-31.
            int rowStart = 9 + week * 9;
            int firstDay = week * 7 + 1;
            int lastDay = Math.min(firstDay + 6, daysInMonth);
            // Five rows of seven cover 35 days, so every month fits. In a 28-day February week 4
            // starts at 29 and gets no summary book, leaving that slot empty.
            if (firstDay <= daysInMonth)
            {
                long weekTotal = 0;
                for (int dayOfMonth = firstDay; dayOfMonth <= lastDay; dayOfMonth++)
                {
                    // Each day's total is added separately, so the book matches the sum of the
                    // cells drawn in its row.
                    weekTotal += PlaytimeStore.total(this.target, monthPrefix + String.format("-%02d", dayOfMonth));
                }
                ItemStack summary = new ItemStack(Items.BOOK);
                summary.set(DataComponents.CUSTOM_NAME, label("Giorni " + firstDay + "-" + lastDay, ChatFormatting.LIGHT_PURPLE));
                summary.set(DataComponents.LORE, new ItemLore(List.of(
                    line(PlaytimeStore.format(weekTotal), ChatFormatting.GREEN),
                    line("(" + PlaytimeStore.formatExact(weekTotal) + ")", ChatFormatting.DARK_GRAY)
                )));
                this.view.setItem(rowStart, summary);
            }

            for (int column = 1; column <= 7; column++)
            {
                int dayOfMonth = week * 7 + column;
                int slot = rowStart + column;
                // Days past the month's end become filler panes with no link.
                if (dayOfMonth > daysInMonth)
                {
                    this.view.setItem(slot, filler());
                    continue;
                }
                LocalDate date = this.yearMonth.atDay(dayOfMonth);
                boolean isToday = date.equals(today);
                long daySeconds = PlaytimeStore.total(this.target, monthPrefix + String.format("-%02d", dayOfMonth));

                ItemStack cell = new ItemStack(isToday ? Items.CLOCK : Items.PAPER);
                cell.set(DataComponents.CUSTOM_NAME, label((isToday ? "» " : "") + dayOfMonth, isToday ? ChatFormatting.GOLD : ChatFormatting.AQUA));
                List<Component> lore = new ArrayList<>();
                lore.add(line(PlaytimeStore.format(daySeconds), ChatFormatting.GREEN));
                lore.add(line("(" + PlaytimeStore.formatExact(daySeconds) + ")", ChatFormatting.DARK_GRAY));
                if (isToday)
                {
                    lore.add(line("● in diretta", ChatFormatting.RED));
                }
                lore.add(Component.empty());
                lore.add(line("Clicca per le 24 ore", ChatFormatting.YELLOW));
                cell.set(DataComponents.LORE, new ItemLore(lore));
                this.view.setItem(slot, cell);
                // Only the day number goes into the link; handleLink combines it with the current
                // yearMonth.
                this.links[slot] = "@day:" + dayOfMonth;
            }
            // Column 8 of every calendar row is filler.
            this.view.setItem(rowStart + 8, filler());
        }

        ItemStack yearCell = new ItemStack(Items.BOOKSHELF);
        yearCell.set(DataComponents.CUSTOM_NAME, label("Anno " + this.yearMonth.getYear(), ChatFormatting.GOLD));
        yearCell.set(DataComponents.LORE, new ItemLore(List.of(
            line(PlaytimeStore.format(yearTotal), ChatFormatting.GREEN),
            line("(" + PlaytimeStore.formatExact(yearTotal) + ")", ChatFormatting.DARK_GRAY)
        )));
        this.view.setItem(SLOT_YEAR_TOTAL, yearCell);
        // Guarantees the year cell carries no link.
        this.links[SLOT_YEAR_TOTAL] = null;
    }

    /**
     * Hour totals use the day prefix plus a two-digit hour, such as "2024-03-05-13".
     */
    private void buildDay()
    {
        boolean inProgress = this.day.equals(LocalDate.now());
        String dayPrefix = String.format("%04d-%02d-%02d", this.day.getYear(), this.day.getMonthValue(), this.day.getDayOfMonth());
        String yearPrefix = String.format("%04d", this.day.getYear());
        long dayTotal = PlaytimeStore.total(this.target, dayPrefix);
        long yearTotal = PlaytimeStore.total(this.target, yearPrefix);
        // Read from the system clock; it only matters when the shown day is today.
        int currentHour = LocalDateTime.now().getHour();

        this.view.setItem(0, button(Items.ARROW, "« Giorno precedente", ChatFormatting.YELLOW));
        this.links[0] = "@prevDay";
        this.view.setItem(2, button(Items.BARRIER, "Torna al mese", ChatFormatting.RED));
        this.links[2] = "@backToMonth";
        this.view.setItem(3, button(Items.CLOCK, "Vai a oggi", ChatFormatting.AQUA));
        this.links[3] = "@today";

        ItemStack title = new ItemStack(inProgress ? Items.CLOCK : Items.PAPER);
        title.set(DataComponents.CUSTOM_NAME, label(
            this.day.getDayOfMonth() + " " + MONTHS[this.day.getMonthValue() - 1].toLowerCase(Locale.ROOT) + " " + this.day.getYear(),
            ChatFormatting.GOLD));
        List<Component> titleLore = new ArrayList<>();
        titleLore.add(line(PlaytimeStore.format(dayTotal), ChatFormatting.GREEN));
        titleLore.add(line("(" + PlaytimeStore.formatExact(dayTotal) + ")", ChatFormatting.DARK_GRAY));
        if (inProgress)
        {
            titleLore.add(Component.empty());
            titleLore.add(line("● in diretta", ChatFormatting.RED));
        }
        title.set(DataComponents.LORE, new ItemLore(titleLore));
        this.view.setItem(4, title);
        this.view.setItem(8, button(Items.ARROW, "Giorno successivo »", ChatFormatting.YELLOW));
        this.links[8] = "@nextDay";

        // Three rows of eight hours.
        for (int hour = 0; hour < 24; hour++)
        {
            // Eight hours per row: hour 13 is row 1, column 5, slot 9 + 9 + 5 = 23. Hours fill
            // slots 9-16, 18-25 and 27-34.
            int row = hour / 8;
            int column = hour % 8;
            int slot = 9 + row * 9 + column;
            long hourSeconds = PlaytimeStore.total(this.target, dayPrefix + String.format("-%02d", hour));
            boolean current = inProgress && hour == currentHour;

            ItemStack cell = new ItemStack(current ? Items.CLOCK : Items.PAPER);
            // Hour 13 is labelled "13:00 - 13:59".
            cell.set(DataComponents.CUSTOM_NAME, label(String.format("%02d:00 - %02d:59", hour, hour), current ? ChatFormatting.GOLD : ChatFormatting.AQUA));
            List<Component> lore = new ArrayList<>();
            lore.add(line(PlaytimeStore.format(hourSeconds), ChatFormatting.GREEN));
            lore.add(line("(" + PlaytimeStore.formatExact(hourSeconds) + ")", ChatFormatting.DARK_GRAY));
            if (current)
            {
                lore.add(line("● in diretta", ChatFormatting.RED));
            }
            cell.set(DataComponents.LORE, new ItemLore(lore));
            this.view.setItem(slot, cell);
        }

        // The right column of the hour rows is filler.
        for (int row = 0; row < 3; row++)
        {
            // Fills slots 17, 26 and 35, the column the hours leave free.
            this.view.setItem(9 + row * 9 + 8, filler());
        }
        int daysInMonth = YearMonth.from(this.day).lengthOfMonth();
        // Uses the same seven-day blocks as the month screen: day 17 gives index 2 and days 15-21,
        // the same row as its calendar book.
        int weekIndex = (this.day.getDayOfMonth() - 1) / 7;
        int weekFirst = weekIndex * 7 + 1;
        int weekLast = Math.min(weekFirst + 6, daysInMonth);
        String monthPrefix = String.format("%04d-%02d", this.day.getYear(), this.day.getMonthValue());
        long weekTotal = 0;
        for (int dayOfMonth = weekFirst; dayOfMonth <= weekLast; dayOfMonth++)
        {
            weekTotal += PlaytimeStore.total(this.target, monthPrefix + String.format("-%02d", dayOfMonth));
        }
        ItemStack weekCell = new ItemStack(Items.BOOK);
        weekCell.set(DataComponents.CUSTOM_NAME, label("Giorni " + weekFirst + "-" + weekLast, ChatFormatting.LIGHT_PURPLE));
        weekCell.set(DataComponents.LORE, new ItemLore(List.of(
            line(PlaytimeStore.format(weekTotal), ChatFormatting.GREEN),
            line("(" + PlaytimeStore.formatExact(weekTotal) + ")", ChatFormatting.DARK_GRAY)
        )));
        // Row 4, column 4, directly above the year cell.
        this.view.setItem(40, weekCell);
        // A second back-to-month button, besides the one in slot 2.
        this.view.setItem(48, button(Items.BARRIER, "Torna al mese", ChatFormatting.RED));
        this.links[48] = "@backToMonth";

        ItemStack yearCell = new ItemStack(Items.BOOKSHELF);
        yearCell.set(DataComponents.CUSTOM_NAME, label("Anno " + this.day.getYear(), ChatFormatting.GOLD));
        yearCell.set(DataComponents.LORE, new ItemLore(List.of(
            line(PlaytimeStore.format(yearTotal), ChatFormatting.GREEN),
            line("(" + PlaytimeStore.formatExact(yearTotal) + ")", ChatFormatting.DARK_GRAY)
        )));
        this.view.setItem(SLOT_YEAR_TOTAL, yearCell);
    }

    // --- helpers ----------------------------------------------------------

    private String nameOf(UUID id)
    {
        // Tries the online player first, then ProfileCompat's cached profile, and finally the
        // first eight characters of the UUID string.
        ServerPlayer online = this.server.getPlayerList().getPlayer(id);
        if (online != null)
        {
            return ProfileCompat.name(online);
        }
        Optional<KnownPlayer> known = ProfileCompat.cached(this.server, id);
        return known.map(KnownPlayer::name).orElse(id.toString().substring(0, 8));
    }

    private boolean isOnline(UUID id)
    {
        return this.server.getPlayerList().getPlayer(id) != null;
    }

    private static ItemStack button(Item item, String name, ChatFormatting colour)
    {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, label(name, colour));
        return stack;
    }

    private static ItemStack filler()
    {
        // The pane is looked up by its vanilla id through CompatItems.
        ItemStack stack = new ItemStack(CompatItems.vanilla("gray_stained_glass_pane"));
        // A blank name keeps the filler's tooltip empty.
        stack.set(DataComponents.CUSTOM_NAME, label(" ", ChatFormatting.DARK_GRAY));
        return stack;
    }

    private static Component label(String text, ChatFormatting colour)
    {
        // Italics are switched off because Minecraft shows custom item names and lore in italics
        // by default.
        return Component.literal(text).withStyle(style -> style.withColor(colour).withItalic(false));
    }

    private static Component line(String text, ChatFormatting colour)
    {
        // Lore lines use the same styling as names.
        return label(text, colour);
    }

    /**
     * Screens the menu can show; rebuild dispatches on the current value.
     */
    private enum View
    {
        PLAYERS,
        MONTH,
        DAY
    }

    /** A slot nothing can be taken from or placed into. */
    private static final class ReadOnlySlot extends Slot
    {
        private ReadOnlySlot(Container container, int index, int x, int y)
        {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack)
        {
            // Refuses every stack.
            return false;
        }

        @Override
        public boolean mayPickup(Player player)
        {
            // Refuses every player.
            return false;
        }
    }
}
