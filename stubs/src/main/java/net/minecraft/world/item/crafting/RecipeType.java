// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType: which kind of recipe is looked up.
package net.minecraft.world.item.crafting;

/**
 * Only SMELTING exists in this stub; Minecraft also defines crafting, blasting and others.
 */
public final class RecipeType<T> {
    public static final RecipeType<SmeltingRecipe> SMELTING = new RecipeType<>("smelting");

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
