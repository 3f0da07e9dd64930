// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmeltingRecipe: one furnace recipe, an input item and its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SmeltingRecipe {
    private final Item ingredient;
    private final Item result;

    public SmeltingRecipe(Item ingredient, Item result) {
        this.ingredient = ingredient;
        this.result = result;
    }

    public boolean matches(SingleRecipeInput input) {
        return input.item().is(ingredient);
    }

    public ItemStack assemble(SingleRecipeInput input, RegistryAccess registries) {
        // Always one result item, while Minecraft's recipe also holds experience and cooking time.
        return new ItemStack(result);
    }
}
