// Stand-in for Minecraft's net.minecraft.world.MenuProvider: a source of menus that a player opens.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
}
