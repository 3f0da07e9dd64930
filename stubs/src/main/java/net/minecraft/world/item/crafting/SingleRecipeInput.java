// Stand-in for Minecraft's net.minecraft.world.item.crafting.SingleRecipeInput: the one stack put into a furnace.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) {
}
