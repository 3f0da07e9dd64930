// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType: which kind of screen a menu shows.
package net.minecraft.world.inventory;

/**
 * Only four menu types exist here; Minecraft registers many more.
 */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6");
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>("anvil");
    public static final MenuType<HopperMenu> HOPPER = new MenuType<>("hopper");

    private final String id;

    private MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
