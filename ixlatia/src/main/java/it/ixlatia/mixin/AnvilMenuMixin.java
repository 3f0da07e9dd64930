/*
 * Replaces the anvil's output whenever it is recomputed and the corrupted anvil is on. It copies
 * the first input, merges every enchantment from the second input into it with a capped level,
 * repairs it, applies any rename, and places it in the output slot at zero cost. A second hook
 * lets the output be taken without vanilla's pickup check while the option is on. Both hooks read
 * the config on each call, so a toggle takes effect on the next recompute.
 */
package it.ixlatia.mixin;

import it.ixlatia.store.SirConfig;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * L'incudine corrotta. Ogni incantesimo del secondo oggetto viene fuso nel primo, l'oggetto viene
 * riparato, la lavorazione non costa livelli e l'uscita e' sempre ritirabile.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {

    /**
     * The menu's level cost, forced to 0 after the merged result is placed.
     */
    @Shadow @Final private DataSlot cost;
    /**
     * The text typed in the rename box; null or blank counts as no rename.
     */
    @Shadow @Nullable private String itemName;

    /**
     * Runs at RETURN, after vanilla has computed its own result, so everything written here
     * overwrites it. The early returns leave vanilla's output in place.
     */
    @Inject(method = "createResult", at = @At("RETURN"))
    private void ixlatia$mergeEverything(CallbackInfo ci) {
        if (!SirConfig.get().corruptedAnvilEnabled) {
            return;
        }
        AnvilMenu self = (AnvilMenu) (Object) this;
        ItemStack first = self.getSlot(0).getItem();
        ItemStack second = self.getSlot(1).getItem();
        if (first.isEmpty()) {
            return;
        }
        boolean renaming = this.itemName != null && !this.itemName.isBlank();
        if (second.isEmpty() && !renaming) {
            return; // niente da lavorare, niente risultato
        }

        // Copies the stack so the first input slot stays unchanged until the player takes the
        // output.
        ItemStack result = first.copy();
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
        ItemEnchantments extra = EnchantmentHelper.getEnchantmentsForCrafting(second);
        // i livelli fusi sono limitati al massimo configurato
        int maxLevel = SirConfig.get().corruptedEnchantsMaxLevel;

        for (Holder<Enchantment> enchantment : extra.keySet()) {
            int extraLevel = extra.getLevel(enchantment);
            int current = merged.getLevel(enchantment);
            // stesso livello dei due -> uno in piu'
            int newLevel = (current == extraLevel ? extraLevel + 1 : Math.max(current, extraLevel));
            merged.set(enchantment, Math.min(newLevel, maxLevel));
        }
        EnchantmentHelper.setEnchantments(result, merged.toImmutable());

        if (result.isDamageableItem()) {
            result.setDamageValue(0); // un oggetto corrotto torna come nuovo
        }
        if (renaming) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(this.itemName));
        }

        self.getSlot(2).set(result);
        this.cost.set(0);
        // Sends the new output slot and the zero cost to the client viewing the menu.
        self.broadcastChanges();
    }

    /** L'uscita e' sempre prelevabile quando l'incudine corrotta e' attiva. */
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void ixlatia$allowFreePickup(Player player, boolean hasStack, CallbackInfoReturnable<Boolean> cir) {
        // Returning true at HEAD skips vanilla's pickup checks on the level cost. With the option
        // off, vanilla decides.
        if (SirConfig.get().corruptedAnvilEnabled) {
            cir.setReturnValue(true);
        }
    }
}
