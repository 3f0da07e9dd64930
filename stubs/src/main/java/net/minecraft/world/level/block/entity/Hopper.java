// Stand-in for Minecraft's net.minecraft.world.level.block.entity.Hopper: a container that moves items in (the hopper block entity).
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public interface Hopper extends Container {
}
