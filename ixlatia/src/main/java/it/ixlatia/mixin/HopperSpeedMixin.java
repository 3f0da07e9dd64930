package it.ixlatia.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import it.ixlatia.feature.HopperRateAccess;
import it.ixlatia.feature.HopperTuning;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hopper edits, tuned through {@link HopperTuning}:
 *
 * <p>1. {@code setCooldown} gets its value adjusted according to a cycle that advances on
 * every call.
 *
 * <p>2. {@code ejectItems} and {@code tryTakeInItemFromSlot} move
 * {@link HopperRateAccess#ixlatia$itemsPerTransfer() the hopper's transfer amount} in one go.
 *
 * <p>3. A filter hopper only accepts items matching its template and never gives away the
 * last item of a slot.
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperSpeedMixin implements HopperRateAccess {

    /**
     * Counter of {@code setCooldown} calls after a move, wrapping at the least common multiple of 1..20 (a
     * multiple of 20 and of every rate up to 20, so the wrap never cuts a second's cycles short):
     * the adjustment depends on it.
     */
    @Unique
    private int ixlatia$rateCycle;

    /** Adjusts every cooldown the hopper sets after a move, according to the current cycle. */
    @ModifyVariable(method = "setCooldown", at = @At("HEAD"), argsOnly = true)
    private int ixlatia$scaleCooldown(int vanillaValue) {
        // A 0 is the tick's reset before a move: left as it is, and no cycle goes by.
        if (vanillaValue == 0) return 0;
        // The adjustment uses the cycle as it stands on entry, so the first call after a wrap sees
        // cycle 0.
        int adjusted = HopperTuning.cooldownForCycle(ixlatia$rateCycle, vanillaValue);
        // The value is computed before the cycle advances.
        ixlatia$rateCycle = (ixlatia$rateCycle + 1) % 232_792_560;
        return adjusted;
    }

    /**
     * This reads the cycle after the last cooldown advanced it, so the transfer amount pairs with
     * the next cooldown, not the one just set.
     */
    @Override
    public int ixlatia$itemsPerTransfer() {
        return HopperTuning.itemsPerTransferForCycle(ixlatia$rateCycle);
    }

    // ---- filter hopper -------------------------------------------------------------------

    /** A filter hopper only accepts items matching its template. */
    @Inject(method = "canPlaceItemInContainer", at = @At("HEAD"), cancellable = true)
    private static void ixlatia$filterOnlyAcceptsTemplate(Container container, ItemStack itemStack, int slot,
                                                         Direction direction, CallbackInfoReturnable<Boolean> cir) {
        // Non-filter hoppers fall through to the usual placement check; only a refusal is forced
        // here, never an acceptance.
        if (HopperTuning.isFilterHopper(container) && !HopperTuning.acceptsItem(container, itemStack)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * In a filter hopper a slot holding a single item only holds the template: it is shown as
     * empty, so the hopper never pushes it out.
     */
    @Redirect(method = "ejectItems",
            at = @At(value = "INVOKE",
                    target = "getItem(I)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack ixlatia$hideTemplateWhenPushing(HopperBlockEntity hopper, int slot) {
        ItemStack stack = hopper.getItem(slot);
        // The filter check runs only for slots with at most one item; an empty stack also has
        // count 0 and stays empty.
        return stack.getCount() <= 1 && HopperTuning.isFilterHopper(hopper) ? ItemStack.EMPTY : stack;
    }

    /** Same thing for a filter hopper being pulled from. */
    @Redirect(method = "tryTakeInItemFromSlot",
            at = @At(value = "INVOKE",
                    target = "getItem(I)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack ixlatia$hideTemplateWhenPulled(Container container, int slot) {
        ItemStack stack = container.getItem(slot);
        // The container here is the source being pulled from, so this hides the template of a
        // filter hopper above, not of the receiving hopper.
        return stack.getCount() <= 1 && HopperTuning.isFilterHopper(container) ? ItemStack.EMPTY : stack;
    }

    /**
     * Size of the move when the hopper pushes into a destination: the hopper's own rate
     * ({@link #ixlatia$itemsPerTransfer()}).
     */
    @Redirect(method = "ejectItems",
            at = @At(value = "INVOKE",
                    target = "removeItem(II)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack ixlatia$ejectAmount(HopperBlockEntity hopper, int slot, int amount) {
        // The amount asked for by the usual call is ignored; the hopper's own rate replaces it.
        int wanted = ((HopperRateAccess) hopper).ixlatia$itemsPerTransfer();
        // A filter hopper only gives up what exceeds its template.
        int capped = HopperTuning.isFilterHopper(hopper)
                ? HopperTuning.surplusOf(hopper, slot, wanted)
                : wanted;
        // The removed stack goes to the destination as one move, so a rate above 1 moves several
        // items per transfer.
        return hopper.removeItem(slot, capped);
    }

    /** Same thing for items pulled in: the rate is the destination hopper's, or the default one. */
    @Redirect(method = "tryTakeInItemFromSlot",
            at = @At(value = "INVOKE", target = "removeItem(II)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack ixlatia$takeAmount(Container container, int slot, int amount,
                                               Hopper destination,
                                               Container sourceContainer, int sourceSlot, Direction side) {
        // The extra parameters are captured from the target method's arguments, so their order
        // must match it.
        int wanted = destination instanceof HopperRateAccess access
                ? access.ixlatia$itemsPerTransfer()
                : HopperTuning.itemsPerTransfer();
        // A filter hopper only gives up what exceeds its template.
        int capped = HopperTuning.isFilterHopper(container)
                ? HopperTuning.surplusOf(container, slot, wanted)
                : wanted;
        // The cap is taken from the source container, while the rate comes from the receiving
        // hopper.
        return container.removeItem(slot, capped);
    }

    /**
     * A move that only partly fits sets the source slot back to what is left plus what came back,
     * not to its count before the move: the items that went in stay counted once.
     */
    @Redirect(method = {"ejectItems", "tryTakeInItemFromSlot"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;setCount(I)V"))
    private static void ixlatia$keepWhatMoved(ItemStack source, int countBefore, @Local(ordinal = 1) ItemStack rest) {
        source.setCount(source.getCount() + rest.getCount());
    }
}
