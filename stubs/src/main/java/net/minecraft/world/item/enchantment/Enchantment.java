// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: max level, weight, costs, the items it fits and its exclusive set.
package net.minecraft.world.item.enchantment;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class Enchantment {
    private final int maxLevel;
    private final int weight;
    /** Enchantments sharing a non-null set exclude each other (fortune and silk touch: "mining"). */
    @Nullable
    private final String exclusiveSet;
    private final Predicate<ItemStack> supportedItems;

    public Enchantment(int maxLevel, int weight, @Nullable String exclusiveSet, Predicate<ItemStack> supportedItems) {
        this.maxLevel = maxLevel;
        this.weight = weight;
        this.exclusiveSet = exclusiveSet;
        this.supportedItems = supportedItems;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getWeight() {
        return weight;
    }

    /** Lowest enchanting power that offers this level. */
    public int getMinCost(int level) {
        return 1 + (level - 1) * 8;
    }

    public int getMaxCost(int level) {
        return getMinCost(level) + 40;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return supportedItems.test(stack);
    }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return a.value() != b.value()
            && (a.value().exclusiveSet == null || !Objects.equals(a.value().exclusiveSet, b.value().exclusiveSet));
    }
}
