// Stand-in for Minecraft's net.minecraft.world.ItemStackWithSlot: a stack with the container slot it is saved from.
package net.minecraft.world;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public record ItemStackWithSlot(int slot, ItemStack stack) {
    /** The stack's saved form with a "Slot" byte added. */
    public static final Codec<ItemStackWithSlot> CODEC = new Codec<>() {
        @Override
        public Tag encode(ItemStackWithSlot value) {
            CompoundTag tag = (CompoundTag) ItemStack.CODEC.encode(value.stack());
            tag.putByte("Slot", (byte) value.slot());
            return tag;
        }

        @Override
        public ItemStackWithSlot decode(Tag tag) {
            ItemStack stack = ItemStack.CODEC.decode(tag);
            if (stack == null || !(tag instanceof CompoundTag compound) || !compound.contains("Slot")) {
                return null;
            }
            return new ItemStackWithSlot(compound.getIntOr("Slot", 0) & 0xFF, stack);
        }
    };

    public boolean isValidInContainer(int size) {
        return slot >= 0 && slot < size;
    }
}
