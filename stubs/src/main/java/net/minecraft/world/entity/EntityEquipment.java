// Stand-in for Minecraft's net.minecraft.world.entity.EntityEquipment: the stacks an entity holds per equipment slot.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class EntityEquipment {
    /** Stored as a compound keyed by slot name ("head", "offhand", ...); empty slots are left out. */
    public static final Codec<EntityEquipment> CODEC = new Codec<>() {
        @Override
        public Tag encode(EntityEquipment value) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<EquipmentSlot, ItemStack> entry : value.items.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    tag.put(entry.getKey().getName(), ItemStack.CODEC.encode(entry.getValue()));
                }
            }
            return tag;
        }

        @Override
        public EntityEquipment decode(Tag tag) {
            // A tag that is not a compound gives null in this stub codec, where Mojang's codecs
            // return an error result.
            if (!(tag instanceof CompoundTag compound)) {
                return null;
            }
            EntityEquipment equipment = new EntityEquipment();
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (compound.contains(slot.getName())) {
                    ItemStack stack = ItemStack.CODEC.decode(compound.get(slot.getName()));
                    if (stack != null) {
                        equipment.set(slot, stack);
                    }
                }
            }
            return equipment;
        }
    };

    private final EnumMap<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public EntityEquipment() {
    }

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public ItemStack set(EquipmentSlot slot, ItemStack stack) {
        ItemStack previous = get(slot);
        if (stack.isEmpty()) {
            items.remove(slot);
        } else {
            items.put(slot, stack);
        }
        return previous;
    }

    public boolean isEmpty() {
        for (ItemStack stack : items.values()) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
