// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot: one int a menu syncs to the client.
package net.minecraft.world.inventory;

public class DataSlot {
    private int value;

    public static DataSlot standalone() {
        return new DataSlot();
    }

    public int get() {
        return value;
    }

    /**
     * Unlike Minecraft's DataSlot, no changed flag is kept.
     */
    public void set(int value) {
        this.value = value;
    }
}
