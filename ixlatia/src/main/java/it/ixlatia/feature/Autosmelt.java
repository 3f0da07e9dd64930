package it.ixlatia.feature;

import it.ixlatia.store.SirState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Autosmelt: i minerali rotti e il cibo lasciato dai mob escono gia' cotti, con le ricette
 * di fornace del server. Sabbia, ciottoli e tronchi restano come sono.
 */
public final class Autosmelt {

    /** Smelting results by input item, filled from the level's recipes; EMPTY means none. */
    private static final Map<Item, ItemStack> RESULTS = new HashMap<>();

    private Autosmelt() {
    }

    public static boolean isEnabledFor(Player player) {
        return SirState.hasAutosmelt(player.getUUID());
    }

    /** Ore blocks (any *_ore, deepslate ones included) and ancient debris. */
    public static boolean isOre(BlockState state) {
        if (state.is(Blocks.ANCIENT_DEBRIS)) {
            return true;
        }
        // Matching is by the registry path suffix alone, so any block in any namespace whose id
        // ends in _ore counts.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore");
    }

    /** Each drop becomes its smelting result, count kept; drops with no recipe stay as they are. */
    public static List<ItemStack> smeltOreDrops(ServerLevel level, List<ItemStack> drops) {
        // The output keeps the size and order of the input drops.
        List<ItemStack> smelted = new ArrayList<>(drops.size());
        for (ItemStack drop : drops) {
            smelted.add(smelt(level, drop));
        }
        return smelted;
    }

    /** Only edible drops are cooked; anything else comes back as it was. */
    public static ItemStack smeltFoodDrop(ServerLevel level, ItemStack drop) {
        if (!drop.has(DataComponents.FOOD)) {
            return drop;
        }
        return smelt(level, drop);
    }

    /** Forgets the cached results, so they are read again from the recipes after a reload. */
    public static synchronized void invalidate() {
        RESULTS.clear();
    }

    private static ItemStack smelt(ServerLevel level, ItemStack drop) {
        // Empty drops return before the cache, so they are never looked up or stored.
        if (drop.isEmpty()) {
            return drop;
        }
        ItemStack result;
        synchronized (Autosmelt.class) {
            // A missing recipe is cached as EMPTY too, so such items are not looked up again until
            // invalidate.
            result = RESULTS.computeIfAbsent(drop.getItem(), item -> {
                // The recipe is queried with a one-item stack, so the cached result is the output
                // for a single input.
                SingleRecipeInput input = new SingleRecipeInput(new ItemStack(item));
                return level.recipeAccess().getRecipeFor(RecipeType.SMELTING, input, level)
                        .map(holder -> holder.value().assemble(input, level.registryAccess()))
                        .orElse(ItemStack.EMPTY);
            });
        }
        // For example, 3 drops whose recipe yields 1 result each give 3 results. copyWithCount
        // leaves the cached stack unchanged.
        return result.isEmpty() ? drop : result.copyWithCount(drop.getCount() * result.getCount());
    }
}
