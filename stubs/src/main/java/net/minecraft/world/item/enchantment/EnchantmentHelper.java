// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: reads and writes item enchantments and picks enchanting results.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        if (enchantments.isEmpty()) {
            stack.remove(DataComponents.ENCHANTMENTS);
        } else {
            stack.set(DataComponents.ENCHANTMENTS, enchantments);
        }
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return getEnchantmentsForCrafting(stack).getLevel(enchantment);
    }

    /** The highest level of the enchantment over everything the entity wears or holds. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int best = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            best = Math.max(best, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        }
        return best;
    }

    /**
     * Enchants the item with what the enchanting table offers at that power; a book becomes an
     * enchanted book. Returns the enchanted stack.
     */
    public static ItemStack enchantItem(RandomGenerator random, ItemStack stack, int power) {
        List<EnchantmentInstance> chosen = selectEnchantment(random, stack, power, Enchantments.all());
        // A book becomes a fresh enchanted book that keeps only the count and holds its
        // enchantments in ENCHANTMENTS, while Minecraft keeps the book's data and uses
        // stored_enchantments.
        ItemStack result = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK, stack.getCount()) : stack;
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getEnchantmentsForCrafting(result));
        for (EnchantmentInstance instance : chosen) {
            enchantments.set(instance.enchantment(), Math.max(instance.level(), enchantments.getLevel(instance.enchantment())));
        }
        setEnchantments(result, enchantments.toImmutable());
        return result;
    }

    /** One weighted pick, then more picks while a roll under the halving power succeeds. */
    public static List<EnchantmentInstance> selectEnchantment(RandomGenerator random, ItemStack stack, int power,
                                                              Stream<Holder<Enchantment>> source) {
        List<EnchantmentInstance> results = new ArrayList<>();
        // Power is used as given, while Minecraft first adds random bonuses from the item's
        // enchantability with a spread of up to 15% and gives nothing to items without
        // enchantability.
        List<EnchantmentInstance> available = new ArrayList<>(getAvailableEnchantmentResults(power, stack, source));
        int value = power;
        while (!available.isEmpty()) {
            EnchantmentInstance pick = pickWeighted(random, available);
            results.add(pick);
            available.remove(pick);
            filterCompatibleEnchantments(available, pick);
            if (random.nextInt(50) > value) {
                break;
            }
            value /= 2;
        }
        return results;
    }

    private static EnchantmentInstance pickWeighted(RandomGenerator random, List<EnchantmentInstance> list) {
        int total = 0;
        for (EnchantmentInstance instance : list) total += instance.enchantment().value().getWeight();
        int roll = random.nextInt(Math.max(1, total));
        for (EnchantmentInstance instance : list) {
            roll -= instance.enchantment().value().getWeight();
            if (roll < 0) return instance;
        }
        return list.getLast();
    }

    /** For each enchantment the item supports (books take all), the highest level whose cost range holds value. */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int value, ItemStack stack, Stream<Holder<Enchantment>> source) {
        List<EnchantmentInstance> results = new ArrayList<>();
        boolean book = stack.is(Items.BOOK);
        source.forEach(holder -> {
            Enchantment enchantment = holder.value();
            if (!book && !enchantment.isSupportedItem(stack)) {
                return;
            }
            for (int level = enchantment.getMaxLevel(); level >= 1; level--) {
                // Every enchantment uses the stub's one shared cost formula, while in Minecraft
                // each defines its own cost range.
                if (value >= enchantment.getMinCost(level) && value <= enchantment.getMaxCost(level)) {
                    results.add(new EnchantmentInstance(holder, level));
                    return;
                }
            }
        });
        return results;
    }

    /** Drops from the list everything that cannot go on an item together with target. */
    public static void filterCompatibleEnchantments(List<EnchantmentInstance> enchants, EnchantmentInstance target) {
        enchants.removeIf(instance -> !Enchantment.areCompatible(target.enchantment(), instance.enchantment()));
    }
}
