// Stand-in for Minecraft's net.minecraft.world.item.Item: a kind of item with its default data (stack size, durability, food).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;

public class Item {
    /** The data every stack of this item has unless the stack overrides it. */
    final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public Item(Properties properties) {
        // Only stack size, durability and food become defaults here, while Minecraft items also
        // start with common components such as empty enchantments and lore.
        components.put(DataComponents.MAX_STACK_SIZE, properties.maxStackSize);
        if (properties.maxDamage > 0) {
            components.put(DataComponents.MAX_DAMAGE, properties.maxDamage);
            components.put(DataComponents.DAMAGE, 0);
        }
        if (properties.food != null) {
            components.put(DataComponents.FOOD, properties.food);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties food;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties properties) {
            food = properties;
            return this;
        }
    }
}
