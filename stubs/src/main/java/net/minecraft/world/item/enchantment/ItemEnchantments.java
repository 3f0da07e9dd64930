// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: the enchantments on an item with their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>());

    /** Saved as {"minecraft:sharpness": 5, ...}; unknown ids are dropped. */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public Tag encode(ItemEnchantments value) {
            CompoundTag tag = new CompoundTag();
            value.levels.forEach((enchantment, entry) -> tag.putInt(BuiltInRegistries.ENCHANTMENT.getKey(enchantment).toString(), entry.level));
            return tag;
        }

        @Override
        public ItemEnchantments decode(Tag tag) {
            if (!(tag instanceof CompoundTag compound)) {
                // Gives null for a tag that is not a compound, where a library codec reports a
                // failed result instead.
                return null;
            }
            Mutable result = new Mutable(EMPTY);
            for (String id : compound.keySet()) {
                // Only the part after the colon is kept and read in the minecraft namespace, so an
                // id from another namespace resolves to the same-named vanilla enchantment.
                Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.getValue(Identifier.withDefaultNamespace(id.substring(id.indexOf(':') + 1)));
                if (enchantment != null) {
                    result.set(BuiltInRegistries.ENCHANTMENT.wrapAsHolder(enchantment), compound.getIntOr(id, 0));
                }
            }
            return result.toImmutable();
        }
    };

    private record Entry(Holder<Enchantment> holder, int level) {
    }

    /** Keyed by the enchantment itself, so any holder of it finds the same entry. */
    private final Map<Enchantment, Entry> levels;

    private ItemEnchantments(Map<Enchantment, Entry> levels) {
        this.levels = levels;
    }

    public Set<Holder<Enchantment>> keySet() {
        Set<Holder<Enchantment>> keys = new LinkedHashSet<>();
        levels.values().forEach(entry -> keys.add(entry.holder));
        return keys;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        Entry entry = levels.get(enchantment.value());
        return entry == null ? 0 : entry.level;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments that && levels.equals(that.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        levels.forEach((enchantment, entry) -> text.append(text.length() > 1 ? ", " : "")
            .append(BuiltInRegistries.ENCHANTMENT.getKey(enchantment)).append('=').append(entry.level));
        return text.append('}').toString();
    }

    public static final class Mutable {
        private final Map<Enchantment, Entry> levels;

        public Mutable(ItemEnchantments start) {
            levels = new LinkedHashMap<>(start.levels);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            Entry entry = levels.get(enchantment.value());
            return entry == null ? 0 : entry.level;
        }

        /** A level of 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment.value());
            } else {
                // Stores the level as given, where the game caps it at 255.
                levels.put(enchantment.value(), new Entry(enchantment, level));
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new LinkedHashMap<>(levels));
        }
    }
}
