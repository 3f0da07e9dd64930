package it.ixlatia.feature;

import it.ixlatia.store.SirConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/**
 * Velocita' degli hopper e regole dell'hopper filtro. A 0 oggetti al secondo tutto resta vanilla.
 */
public final class HopperTuning {

    /** Ticks in one second: the rate is spread over this many cycles. */
    private static final int TICKS_PER_SECOND = 20;

    private HopperTuning() {
    }

    /**
     * The rate is read on every call, so a config change applies from the next cycle.
     */
    private static int rate() {
        return SirConfig.get().hopperItemsPerSecond;
    }

    /**
     * Cooldown for the given cycle. Up to 20 per second, the cooldowns of one second's cycles add
     * up to exactly 20 ticks (3/s gives 6, 7, 7); above that there is one transfer a tick.
     */
    public static int cooldownForCycle(int cycle, int vanillaValue) {
        int rate = rate();
        if (rate <= 0) {
            return vanillaValue;
        }
        if (rate > TICKS_PER_SECOND) {
            return 1;
        }
        // The cycle is taken modulo the rate, so the pattern repeats every rate cycles.
        int step = cycle % rate;
        // Consecutive floored products telescope: at 7/s the cycles give 2, 3, 3, 3, 3, 3, 3
        // ticks, which is 20 in total.
        return TICKS_PER_SECOND * (step + 1) / rate - TICKS_PER_SECOND * step / rate;
    }

    /**
     * Items moved by the transfer of the given cycle: one up to 20 per second, above that the
     * rate spread over 20 cycles so that they add up to it exactly (30/s gives 1 and 2 in turn).
     */
    public static int itemsPerTransferForCycle(int cycle) {
        int rate = rate();
        if (rate <= TICKS_PER_SECOND) {
            return 1;
        }
        int step = cycle % TICKS_PER_SECOND;
        // At 50/s the transfers alternate 2 and 3. The 20 steps telescope to rate * 20 / 20, which
        // is the rate exactly.
        return rate * (step + 1) / TICKS_PER_SECOND - rate * step / TICKS_PER_SECOND;
    }

    /** Items per transfer when no hopper cycle is known: the rate's whole share of a tick. */
    public static int itemsPerTransfer() {
        // The share is rounded down: 30/s and 39/s give 1, and 40/s gives 2. Any rate up to 20,
        // including 0, gives 1.
        return Math.max(1, rate() / TICKS_PER_SECOND);
    }

    /** The custom name that makes a hopper a filter hopper. */
    public static Component filterLabel() {
        return Component.literal("Hopper filtro").withStyle(ChatFormatting.GOLD);
    }

    /** A hopper named exactly {@link #filterLabel()}; renamed, it is a normal hopper again. */
    public static boolean isFilterHopper(Container container) {
        if (!(container instanceof HopperBlockEntity hopper)) {
            return false;
        }
        Component name = hopper.getCustomName();
        // Only the plain text is compared, so the same words in any style also make a filter
        // hopper.
        return name != null && name.getString().equals(filterLabel().getString());
    }

    /** Accepts only items identical to a template the hopper holds; an empty filter accepts nothing. */
    public static boolean acceptsItem(Container container, ItemStack stack) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack template = container.getItem(slot);
            if (!template.isEmpty() && ItemStack.isSameItemSameComponents(template, stack)) {
                return true;
            }
        }
        return false;
    }

    /** What a slot can give up: everything but the last item, which stays as the template. */
    public static int surplusOf(Container container, int slot) {
        // An empty slot has count 0, so it gives 0, not -1.
        return Math.max(0, container.getItem(slot).getCount() - 1);
    }

    /** The surplus, capped at the wanted amount. */
    public static int surplusOf(Container container, int slot, int wanted) {
        return Math.min(wanted, surplusOf(container, slot));
    }

    /**
     * The comparator signal of a plain hopper in which each slot's template counts as
     * {@link #filterHopperItemWorth()} items and the items beyond it as themselves, as stacks of 64.
     */
    public static int filterSignal(Container container) {
        int worth = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) {
                // Extra items are scaled to a 64-stack and truncated per slot. For example, 5
                // ender pearls (max 16) at the default worth of 41 give 41 + 4 * 64 / 16 = 57.
                worth += filterHopperItemWorth() + (stack.getCount() - 1) * 64 / stack.getMaxStackSize();
            }
        }
        SimpleContainer classic = new SimpleContainer(container.getContainerSize());
        // The worth is laid out as full cobblestone stacks, one per slot. Anything beyond the
        // container's size is dropped, which caps the signal.
        for (int slot = 0; worth > 0 && slot < classic.getContainerSize(); slot++, worth -= 64) {
            classic.setItem(slot, new ItemStack(Items.COBBLESTONE, Math.min(64, worth)));
        }
        return AbstractContainerMenu.getRedstoneSignalFromContainer(classic);
    }

    /** How many items one template is worth to a comparator (SirConfig, 41 by default). */
    public static int filterHopperItemWorth() {
        return SirConfig.get().filterHopperItemWorth;
    }
}
