package it.ixlatia.mixin;

import it.ixlatia.nick.NickManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@code player.getName()} returns the nick, in its colour, for players that have one, so
 * anything that writes the name goes out with the nick already.
 */
@Mixin(Player.class)
public abstract class PlayerNickMixin {

    /**
     * Every caller of getName is affected, not only chat, since the nick replaces the name at the
     * source.
     */
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true)
    private void ixlatia$useNickInMessages(CallbackInfoReturnable<Component> cir) {
        Player self = (Player) (Object) this;
        Component nick = NickManager.nickComponent(self.getUUID());
        // Without a nick the usual name is kept.
        if (nick != null) {
            cir.setReturnValue(nick);
        }
    }
}
