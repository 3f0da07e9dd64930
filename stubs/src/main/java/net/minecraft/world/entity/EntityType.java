// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: the kinds of mob the stand-in server can spawn, by id, with what they drop.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    /**
     * Each kind drops one fixed stack, or nothing for the cat, where Minecraft's loot tables roll
     * random counts and add items such as leather from cows or string from cats.
     */
    public static final EntityType<Mob> COW = register("cow", Mob::new, () -> List.of(new ItemStack(Items.BEEF, 2)));
    public static final EntityType<Mob> PIG = register("pig", Mob::new, () -> List.of(new ItemStack(Items.PORKCHOP, 2)));
    public static final EntityType<Mob> CHICKEN = register("chicken", Mob::new, () -> List.of(new ItemStack(Items.CHICKEN, 1)));
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, () -> List.of(new ItemStack(Items.MUTTON, 2)));
    public static final EntityType<Cat> CAT = register("cat", Cat::new, List::of);

    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final Supplier<List<ItemStack>> loot;

    private EntityType(String id, BiFunction<EntityType<T>, Level, T> factory, Supplier<List<ItemStack>> loot) {
        this.id = id;
        this.factory = factory;
        this.loot = loot;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory,
                                                             Supplier<List<ItemStack>> loot) {
        EntityType<T> type = new EntityType<>(id, factory, loot);
        BY_ID.put(id, type);
        return type;
    }

    public static Optional<EntityType<?>> byString(String id) {
        String path = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
        return Optional.ofNullable(BY_ID.get(path));
    }

    public String id() {
        return id;
    }

    /** A new entity of this kind in the level (not yet added to it). */
    public T create(Level level) {
        return factory.apply(this, level);
    }

    /** Fresh stacks of what one of these drops when killed. */
    public List<ItemStack> createLoot() {
        return loot.get();
    }
}
