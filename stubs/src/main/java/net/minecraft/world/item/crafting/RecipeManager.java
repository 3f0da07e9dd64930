// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the server's furnace recipes, a small fixed table.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class RecipeManager {
    private final List<RecipeHolder<SmeltingRecipe>> smelting = new ArrayList<>();

    public RecipeManager() {
        // The recipes are a fixed list made here, where Minecraft loads them from data packs, so
        // other furnace inputs find nothing.
        smelt(Items.RAW_IRON, Items.IRON_INGOT);
        smelt(Items.IRON_ORE, Items.IRON_INGOT);
        smelt(Items.DEEPSLATE_IRON_ORE, Items.IRON_INGOT);
        smelt(Items.RAW_GOLD, Items.GOLD_INGOT);
        smelt(Items.GOLD_ORE, Items.GOLD_INGOT);
        smelt(Items.DEEPSLATE_GOLD_ORE, Items.GOLD_INGOT);
        smelt(Items.RAW_COPPER, Items.COPPER_INGOT);
        smelt(Items.COPPER_ORE, Items.COPPER_INGOT);
        smelt(Items.DEEPSLATE_COPPER_ORE, Items.COPPER_INGOT);
        smelt(Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP);
        smelt(Items.BEEF, Items.COOKED_BEEF);
        smelt(Items.PORKCHOP, Items.COOKED_PORKCHOP);
        smelt(Items.CHICKEN, Items.COOKED_CHICKEN);
        smelt(Items.MUTTON, Items.COOKED_MUTTON);
        smelt(Items.SALMON, Items.COOKED_SALMON);
        smelt(Items.SAND, Items.GLASS);
        smelt(Items.COBBLESTONE, Items.STONE);
        smelt(Items.OAK_LOG, Items.CHARCOAL);
    }

    private void smelt(Item input, Item result) {
        String name = BuiltInRegistries.ITEM.getKey(result).getPath() + "_from_smelting_" + BuiltInRegistries.ITEM.getKey(input).getPath();
        smelting.add(new RecipeHolder<>(Identifier.withDefaultNamespace(name), new SmeltingRecipe(input, result)));
    }

    /** The first recipe of that type whose ingredient matches the input. */
    public Optional<RecipeHolder<SmeltingRecipe>> getRecipeFor(RecipeType<SmeltingRecipe> type, SingleRecipeInput input, ServerLevel level) {
        // Any type but smelting finds nothing in this stub, unlike Minecraft, which looks up every
        // recipe type.
        if (type != RecipeType.SMELTING) {
            return Optional.empty();
        }
        return smelting.stream().filter(holder -> holder.value().matches(input)).findFirst();
    }
}
