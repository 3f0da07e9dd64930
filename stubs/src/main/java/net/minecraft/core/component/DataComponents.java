// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the item data kinds the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.Nullable;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    // Names are saved as plain text (their styles are not kept).
    private static final Codec<Component> TEXT = codec(
        c -> StringTag.valueOf(c.getString()),
        t -> t instanceof StringTag s ? Component.literal(s.value()) : null);
    /**
     * INT takes any number, so stack size and damage accept any int here; Minecraft limits stack
     * size to 1–99, max damage to positive and damage to non-negative values.
     */
    private static final Codec<Integer> INT = codec(
        IntTag::valueOf,
        t -> t instanceof NumericTag n ? n.box().intValue() : null);

    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", INT);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", TEXT);
    public static final DataComponentType<ItemLore> LORE = register("lore", codec(
        lore -> {
            ListTag list = new ListTag();
            lore.lines().forEach(line -> list.add(StringTag.valueOf(line.getString())));
            return list;
        },
        t -> {
            if (!(t instanceof ListTag list)) return null;
            List<Component> lines = new ArrayList<>();
            for (Tag line : list) lines.add(TEXT.decode(line));
            return lines.contains(null) ? null : new ItemLore(lines);
        }));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    /**
     * Food, book content, fireworks and lodestone data have no codec here, so they are not saved
     * with the stack, whereas Minecraft saves all four.
     */
    public static final DataComponentType<FoodProperties> FOOD = register("food", null);
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", null);
    /**
     * Only the UUID is kept here, unlike Minecraft, which also stores name and properties; a
     * profile without an id is written as an empty string and reads back as null.
     */
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile", codec(
        p -> StringTag.valueOf(p.id().map(UUID::toString).orElse("")),
        t -> t instanceof StringTag s && !s.value().isEmpty() ? ResolvableProfile.createUnresolved(UUID.fromString(s.value())) : null));
    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks", null);
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = register("lodestone_tracker", null);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, @Nullable Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(name, codec);
        BY_NAME.put(name, type);
        return type;
    }

    private static <T> Codec<T> codec(Function<T, Tag> encoder, Function<Tag, T> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(T value) {
                return encoder.apply(value);
            }

            @Override
            public T decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    @Nullable
    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }
}
