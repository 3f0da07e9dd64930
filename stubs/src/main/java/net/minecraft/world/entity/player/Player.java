// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with a game profile, an inventory, food and open menus.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final FoodData foodData = new FoodData();
    private final SimpleContainer enderChestInventory = new SimpleContainer(27);
    public int experienceLevel;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this, equipment);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Menus open only for server players; here nothing opens. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    /** Creative players use items without using them up. */
    public boolean hasInfiniteMaterials() {
        // Always false in this stub, whereas in Minecraft it follows the player's instant-build
        // ability, which creative mode sets.
        return false;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /** The main hand is the selected hotbar slot; everything else is equipment. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Main slots 0..35 go to "Inventory", armour and off hand to "equipment", the ender chest to "EnderItems". */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only items are written here, whereas Minecraft's player also saves the selected slot,
        // experience, food, abilities and more.
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list("Inventory", ItemStackWithSlot.CODEC);
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                list.add(new ItemStackWithSlot(slot, stack.copy()));
            }
        }
        if (!equipment.isEmpty()) {
            output.store("equipment", EntityEquipment.CODEC, equipment);
        }
        ValueOutput.TypedOutputList<ItemStackWithSlot> ender = output.list("EnderItems", ItemStackWithSlot.CODEC);
        for (int slot = 0; slot < enderChestInventory.getContainerSize(); slot++) {
            ItemStack stack = enderChestInventory.getItem(slot);
            if (!stack.isEmpty()) {
                ender.add(new ItemStackWithSlot(slot, stack.copy()));
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only items are read back, so other player state keeps whatever it had.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        for (ItemStackWithSlot entry : input.listOrEmpty("Inventory", ItemStackWithSlot.CODEC)) {
            if (entry.isValidInContainer(Inventory.INVENTORY_SIZE)) {
                inventory.setItem(entry.slot(), entry.stack());
            }
        }
        enderChestInventory.clearContent();
        for (ItemStackWithSlot entry : input.listOrEmpty("EnderItems", ItemStackWithSlot.CODEC)) {
            if (entry.isValidInContainer(enderChestInventory.getContainerSize())) {
                enderChestInventory.setItem(entry.slot(), entry.stack());
            }
        }
        input.read("equipment", EntityEquipment.CODEC).ifPresent(stored -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot != EquipmentSlot.MAINHAND) {
                    equipment.set(slot, stored.get(slot));
                }
            }
        });
    }
}
