package it.ixlatia.visibility;

import it.ixlatia.game.HideAndSeek;
import it.ixlatia.perms.Perms;
import it.ixlatia.store.SirConfig;
import it.ixlatia.store.SirState;

import net.minecraft.server.level.ServerPlayer;

/**
 * Motore di "chi vede chi": vanish e ruoli della partita decidono se un
 * giocatore vede l'entità, il cartellino-nome e il pallino di un altro.
 */
public final class Visibility {

    /** Chi possiede questo permesso vede i giocatori in vanish. */
    public static final String PERM_VANISH_SEE = "ixlatia.sparisci.vedi";

    private Visibility() {}

    /**
     * Il viewer può vedere l'entità del target: dipende solo dal vanish,
     * non dai ruoli della partita.
     */
    public static boolean canSeeEntity(ServerPlayer viewer, ServerPlayer target) {
        // A player always sees themselves, even while in vanish.
        if (viewer == target) return true;
        return !isVanishedFrom(viewer, target);
    }

    /** Cartellino-nome: nascosto se in vanish, o ai cercatori sui nascosti se la partita lo chiede. */
    public static boolean canSeeNameTag(ServerPlayer viewer, ServerPlayer target) {
        if (viewer == target) return true;
        if (isVanishedFrom(viewer, target)) return false;
        HideAndSeek game = HideAndSeek.active();
        // Hidden only when all three hold: an active game, a seeker looking at a hider, and the
        // option enabled.
        return !hiddenByGame(viewer, target)
                || game == null || !game.settings().nascondiNomiAiCercatori;
    }

    /** Pallino: nascosto se in vanish, o ai cercatori sui nascosti se la partita lo chiede. */
    public static boolean canSeeWaypoint(ServerPlayer viewer, ServerPlayer target) {
        if (viewer == target) return true;
        if (isVanishedFrom(viewer, target)) return false;
        HideAndSeek game = HideAndSeek.active();
        return !hiddenByGame(viewer, target)
                || game == null || !game.settings().nascondiPallinoAiCercatori;
    }

    private static boolean isVanishedFrom(ServerPlayer viewer, ServerPlayer target) {
        // Non-vanished targets are always visible here, whatever the viewer's permissions.
        if (!SirState.isVanished(target.getUUID())) return false;
        // Vista da admin, se la config lo consente.
        if (SirConfig.get().vanishVisibleToOps
                && Perms.check(viewer, PERM_VANISH_SEE, 3)) return false;
        // Vista da chi ha il permesso esplicito.
        return !Perms.checkExplicit(viewer, PERM_VANISH_SEE);
    }

    /** Vero se in partita il viewer è cercatore e il target è nascosto. */
    private static boolean hiddenByGame(ServerPlayer viewer, ServerPlayer target) {
        HideAndSeek game = HideAndSeek.active();
        if (game == null) return false;
        HideAndSeek.Role viewerRole = game.roleOf(viewer), targetRole = game.roleOf(target);
        // Players without a role in the game, such as spectators, are never hidden by the game.
        if (viewerRole == null || targetRole == null) return false; // senza ruolo: non nascosto
        // Only the seeker-to-hider direction hides anything. Hiders still see seekers, and players
        // with the same role see each other.
        return viewerRole == HideAndSeek.Role.SEEKER && targetRole == HideAndSeek.Role.HIDER;
    }
}
