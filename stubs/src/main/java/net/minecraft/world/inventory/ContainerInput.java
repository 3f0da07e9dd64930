// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput: the kind of click a player makes in a menu.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
