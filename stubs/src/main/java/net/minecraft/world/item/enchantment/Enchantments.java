// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: enchantment keys, their values registered into BuiltInRegistries.ENCHANTMENT.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public final class Enchantments {
    private static final List<ResourceKey<Enchantment>> ALL = new ArrayList<>();

    private static final Predicate<ItemStack> ARMOR = ids("_helmet", "_chestplate", "_leggings", "_boots");
    private static final Predicate<ItemStack> BOOTS = ids("_boots");
    private static final Predicate<ItemStack> WEAPON = ids("_sword", "_axe");
    private static final Predicate<ItemStack> MINING = ids("_pickaxe", "_axe", "_shovel", "_hoe");
    /**
     * Any id ending in "bow" matches, crossbow included, so Power and Infinity fit crossbows here,
     * unlike the game's bow enchantments.
     */
    private static final Predicate<ItemStack> BOW = ids("bow");
    private static final Predicate<ItemStack> DURABLE = ItemStack::isDamageableItem;

    public static final ResourceKey<Enchantment> PROTECTION = register("protection", 4, 10, "armor", ARMOR);
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection", 4, 5, "armor", ARMOR);
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection", 4, 2, "armor", ARMOR);
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection", 4, 5, "armor", ARMOR);
    public static final ResourceKey<Enchantment> FEATHER_FALLING = register("feather_falling", 4, 5, null, BOOTS);
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = register("depth_strider", 3, 2, "boots", BOOTS);
    public static final ResourceKey<Enchantment> FROST_WALKER = register("frost_walker", 2, 2, "boots", BOOTS);
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", 5, 10, "damage", WEAPON);
    public static final ResourceKey<Enchantment> SMITE = register("smite", 5, 5, "damage", WEAPON);
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = register("bane_of_arthropods", 5, 5, "damage", WEAPON);
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", 2, 5, null, ids("_sword"));
    public static final ResourceKey<Enchantment> FIRE_ASPECT = register("fire_aspect", 2, 2, null, ids("_sword"));
    public static final ResourceKey<Enchantment> LOOTING = register("looting", 3, 2, null, ids("_sword"));
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", 5, 10, null, MINING);
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", 1, 1, "mining", MINING);
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", 3, 2, "mining", MINING);
    public static final ResourceKey<Enchantment> POWER = register("power", 5, 10, null, BOW);
    public static final ResourceKey<Enchantment> INFINITY = register("infinity", 1, 1, "bow", BOW);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", 3, 5, null, DURABLE);
    public static final ResourceKey<Enchantment> MENDING = register("mending", 1, 2, "bow", DURABLE);

    private Enchantments() {
    }

    /** Items whose id path ends with one of the suffixes. */
    private static Predicate<ItemStack> ids(String... suffixes) {
        return stack -> {
            String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            for (String suffix : suffixes) {
                if (path.endsWith(suffix)) return true;
            }
            return false;
        };
    }

    private static ResourceKey<Enchantment> register(String name, int maxLevel, int weight, String exclusiveSet, Predicate<ItemStack> items) {
        // Enchantments are kept in a built-in registry here, whereas the game loads them as data
        // and looks them up through the server's registry access.
        Registry.register(BuiltInRegistries.ENCHANTMENT, name, new Enchantment(maxLevel, weight, exclusiveSet, items));
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        ALL.add(key);
        return key;
    }

    public static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return BuiltInRegistries.ENCHANTMENT.getOrThrow(key);
    }

    /** Every enchantment above, as the enchanting table's source. */
    public static Stream<Holder<Enchantment>> all() {
        // Every registered key is offered, Mending and Frost Walker included, whereas the game's
        // enchanting table never offers those treasure enchantments.
        return ALL.stream().map(Enchantments::holder);
    }
}
