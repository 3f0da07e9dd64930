// Stand-in for Minecraft's net.minecraft.server.Bootstrap: fills the built-in registries before anything looks up by id.
package net.minecraft.server;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    /** Initialises the classes whose static fields register blocks, items, enchantments, effects and sounds. */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only loads these classes. Minecraft's also freezes the registries.
        for (String name : new String[] {"net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items", "net.minecraft.world.item.enchantment.Enchantments",
                "net.minecraft.world.effect.MobEffects"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Bootstrap: missing " + name, e);
            }
        }
    }
}
