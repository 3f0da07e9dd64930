package it.ixlatia.mixin;

import it.ixlatia.store.SirConfig;
import it.ixlatia.store.SirState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With {@code vanishHideFromServerList} on, vanished players are left out of the server list's
 * sample and online count, at the end of {@code MinecraftServer#buildPlayerStatus}.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {

    /**
     * Runs at return so the usual status is built first and only then filtered.
     */
    @Inject(method = "buildPlayerStatus", at = @At("RETURN"), cancellable = true)
    private void ixlatia$hideVanishedFromServerList(CallbackInfoReturnable<ServerStatus.Players> cir) {
        if (!SirConfig.get().vanishHideFromServerList) {
            return;
        }
        Set<UUID> vanished = SirState.vanishedPlayers();
        if (vanished.isEmpty()) {
            return; // Nobody vanished: the status is left as it is.
        }
        ServerStatus.Players original = cir.getReturnValue();
        // Without a player status there is no sample or count to filter.
        if (original == null) {
            return;
        }
        MinecraftServer server = (MinecraftServer) (Object) this;
        // Vanished players still online are subtracted from the count.
        int hiddenOnline = 0;
        // Only vanished players currently online are counted, so stored UUIDs of offline players
        // do not lower the count.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (vanished.contains(player.getUUID())) {
                hiddenOnline++;
            }
        }
        List<NameAndId> sample = new ArrayList<>();
        for (NameAndId entry : original.sample()) {
            if (!vanished.contains(entry.id())) {
                sample.add(entry);
            }
        }
        // The count is clamped at 0 so it can never go negative, for example online 2 with 3
        // hidden gives 0.
        cir.setReturnValue(new ServerStatus.Players(
                original.max(),
                Math.max(0, original.online() - hiddenOnline),
                List.copyOf(sample)));
    }
}
