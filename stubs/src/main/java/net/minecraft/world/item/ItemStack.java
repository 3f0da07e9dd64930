// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: a count of an item with data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** Saved form: {id, count, components:{name: value}}; only components with a codec are kept. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public Tag encode(ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", "minecraft:" + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
            tag.putInt("count", stack.getCount());
            CompoundTag components = new CompoundTag();
            stack.patch.forEach((type, value) -> {
                if (value.isPresent() && type.codec() != null) {
                    components.put(type.name(), encodeValue(type, value.get()));
                }
            });
            if (!components.isEmpty()) {
                tag.put("components", components);
            }
            return tag;
        }

        @Override
        public ItemStack decode(Tag tag) {
            if (!(tag instanceof CompoundTag compound)) {
                // A tag that is not a compound, or an unknown or air id, gives null here, where
                // Minecraft's codec gives an error result.
                return null;
            }
            String id = compound.getStringOr("id", "");
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id.substring(id.indexOf(':') + 1)));
            if (item == null || item == Items.AIR) {
                return null;
            }
            ItemStack stack = new ItemStack(item, compound.getIntOr("count", 1));
            CompoundTag components = compound.getCompoundOrEmpty("components");
            for (String name : components.keySet()) {
                DataComponentType<?> type = DataComponents.byName(name);
                if (type != null && type.codec() != null) {
                    Object value = type.codec().decode(components.get(name));
                    if (value != null) {
                        stack.patch.put(type, Optional.of(value));
                    }
                }
            }
            return stack;
        }
    };

    @SuppressWarnings("unchecked")
    private static <T> Tag encodeValue(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    @Nullable
    private final Item item;
    private int count;
    /** Differences from the item's default data; an empty Optional marks a removed default. */
    private final Map<DataComponentType<?>, Optional<Object>> patch = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty() || newCount <= 0) {
            return EMPTY;
        }
        ItemStack result = new ItemStack(item, newCount);
        result.patch.putAll(patch);
        return result;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<Object> changed = patch.get(type);
        return (T) (changed != null ? changed.orElse(null) : item.components.get(type));
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) {
            return remove(type);
        }
        T previous = get(type);
        if (!isEmpty()) {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    @Nullable
    public <T> T remove(DataComponentType<T> type) {
        T previous = get(type);
        if (!isEmpty()) {
            if (item.components.containsKey(type)) {
                patch.put(type, Optional.empty());
            } else {
                patch.remove(type);
            }
        }
        return previous;
    }

    /** The item's defaults with this stack's changes applied. */
    private Map<DataComponentType<?>, Object> components() {
        Map<DataComponentType<?>, Object> result = new LinkedHashMap<>(getItem().components);
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                result.put(type, value.get());
            } else {
                result.remove(type);
            }
        });
        return result;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            return name;
        }
        // The item's id turned into words: diamond_helmet -> Diamond Helmet.
        StringBuilder words = new StringBuilder();
        // Without a custom name this stub builds plain words from the id, where Minecraft returns
        // the item's translated name.
        for (String part : BuiltInRegistries.ITEM.getKey(getItem()).getPath().split("_")) {
            if (!words.isEmpty()) words.append(' ');
            words.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return Component.literal(words.toString());
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    /** Wears the item by amount (less with Unbreaking); when worn out it breaks: one item is used up. */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem()) {
            return;
        }
        // The player only goes to processDurabilityChange, which ignores it; Minecraft skips all
        // wear for players in creative mode, which this stub does not.
        int change = processDurabilityChange(amount, level, player);
        if (change <= 0) {
            return;
        }
        int damage = getDamageValue() + change;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel level) {
            // The slot is ignored and breaking runs no callback here, while Minecraft's version
            // tells the entity that the item in that slot broke.
            hurtAndBreak(amount, level, entity instanceof ServerPlayer player ? player : null, broken -> { });
        }
    }

    /** Each point of wear is skipped with chance level/(level+1) for Unbreaking of that level. */
    private int processDurabilityChange(int amount, ServerLevel level, @Nullable ServerPlayer player) {
        int unbreaking = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.holder(Enchantments.UNBREAKING), this);
        int change = 0;
        for (int i = 0; i < amount; i++) {
            if (ThreadLocalRandom.current().nextInt(unbreaking + 1) == 0) {
                change++;
            }
        }
        return change;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return isSameItem(a, b) && Objects.equals(a.components(), b.components());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
