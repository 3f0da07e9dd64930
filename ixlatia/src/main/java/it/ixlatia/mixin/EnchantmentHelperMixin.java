/*
 * When corrupted enchantments are on, replaces the enchantment offers. Each enchantment in the
 * source stream that the item supports is offered with a rolled level, or every enchantment for a
 * book. The step that drops incompatible enchantments is skipped. With the option off, both hooks
 * return early and vanilla runs.
 */
package it.ixlatia.mixin;

import it.ixlatia.store.SirConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gli incantesimi corrotti. La lista delle offerte prende ogni incantesimo supportato dall'oggetto
 * (tutti per i libri), ignora i filtri di compatibilita' e tira il livello: di solito il massimo,
 * a volte un livello casuale fino al massimo configurato.
 */
@Mixin(EnchantmentHelper.class)
public abstract class EnchantmentHelperMixin {
    /**
     * The value argument is never read here, so the offers do not depend on it.
     */
    @Inject(method = "getAvailableEnchantmentResults", at = @At("HEAD"), cancellable = true)
    private static void ixlatia$allEnchantmentsAvailable(
            int value,
            ItemStack itemStack,
            Stream<Holder<Enchantment>> source,
            CallbackInfoReturnable<List<EnchantmentInstance>> cir
    ) {
        SirConfig config = SirConfig.get();
        if (!config.corruptedEnchantsEnabled) {
            return;
        }
        boolean isBook = itemStack.is(Items.BOOK);
        List<EnchantmentInstance> results = new ArrayList<>();
        source.forEach(holder -> {
            Enchantment enchantment = holder.value();
            if (!isBook && !enchantment.isSupportedItem(itemStack)) {
                return;
            }
            results.add(new EnchantmentInstance(holder, rollLevel(enchantment, config)));
        });
        cir.setReturnValue(results);
    }

    /**
     * Cancelling at HEAD leaves the list untouched, so enchantments that would be dropped as
     * conflicting stay in the offers.
     */
    @Inject(method = "filterCompatibleEnchantments", at = @At("HEAD"), cancellable = true)
    private static void ixlatia$allowIncompatible(List<EnchantmentInstance> enchants, EnchantmentInstance target, CallbackInfo ci) {
        if (SirConfig.get().corruptedEnchantsEnabled) {
            ci.cancel();
        }
    }

    /**
     * nextInt(100) gives 0 to 99. With corruptedEnchantsChance at 15, the values 15 to 99 (85 in
     * 100) return the maximum level, and 0 to 14 return a level drawn from 1 to
     * corruptedEnchantsMaxLevel inclusive. A chance of 0 always gives the maximum, and 100 never
     * does. corruptedEnchantsMaxLevel must be at least 1, or nextInt throws.
     */
    private static int rollLevel(Enchantment enchantment, SirConfig config) {
        if (ThreadLocalRandom.current().nextInt(100) >= config.corruptedEnchantsChance) {
            return enchantment.getMaxLevel();
        }
        return ThreadLocalRandom.current().nextInt(1, config.corruptedEnchantsMaxLevel + 1);
    }
}
