package it.ixlatia.perms;

import it.ixlatia.IxlaTia;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Unified permission check. Deliberately does NOT depend on the permission API jar
 * at compile time: it auto-detects what is present at runtime.
 *
 * Priority:
 *   1. fabric-permissions-api -> asks whichever permission manager backs it.
 *   2. LuckPerms API present directly -> query it directly.
 *   3. otherwise fall back to vanilla operator level.
 *
 * Players go through the detected backend; other command sources (console included)
 * use the vanilla operator level.
 */
public final class Perms {

    /** Default operator level used when none is given. */
    public static final int DEFAULT_OP_LEVEL = 2;

    /**
     * Set before probing so a failed or partial detection is never retried; backend choice is
     * fixed for the life of the process.
     */
    private static boolean initialised = false;

    // Reflection handled for fabric-permissions-api:
    //   Permissions.check(player, node, defaultValue)
    private static Method fabricApiCheck;

    // Reflection handled for the LuckPerms API:
    //   api = LuckPermsProvider.get();
    //   adapter = api.getPlayerAdapter(ServerPlayer.class);
    //   data = adapter.getPermissionData(player); // CachedPermissionData
    //   value = data.checkPermission(node); // Tristate -> TRUE/FALSE/UNDEFINED
    private static Method luckPermsGet, luckPermsGetPlayerAdapter, luckPermsGetPermissionData, luckPermsCheckPermission;

    private Perms() {
    }

    private static synchronized void init() {
        if (initialised) return;
        // Flag is set before probing, so a probe that throws leaves detection finished with
        // whatever fields were assigned by then.
        initialised = true;

        // 1) fabric-permissions-api (Class.forName: without the jar on the classpath
        //    no class is ever loaded -> NoClassDefFoundError impossible).
        try {
            Class<?> permissions = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            // Parameter types must match exactly (Entity, String, primitive boolean) or getMethod
            // throws and this backend is skipped.
            fabricApiCheck = permissions.getMethod("check", Entity.class, String.class, boolean.class);
            IxlaTia.LOGGER.info("Permessi: uso fabric-permissions-api.");
            // First backend found wins; the LuckPerms fields stay null, so check never reaches the
            // LuckPerms branch.
            return;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            fabricApiCheck = null;
        }

        // 2) LuckPerms API present directly.
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Class<?> luckPerms = Class.forName("net.luckperms.api.LuckPerms");
            Class<?> playerAdapter = Class.forName("net.luckperms.api.platform.PlayerAdapter");
            Class<?> cachedPermissionData = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData");
            // Loaded only to confirm the class exists: resolveLuckPermsDecision reads the result
            // by its string form, so no method on it is needed.
            Class.forName("net.luckperms.api.util.Tristate");
            luckPermsGet = provider.getMethod("get");
            luckPermsGetPlayerAdapter = luckPerms.getMethod("getPlayerAdapter", Class.class);
            // The adapter takes Object, so the player is passed without a compile-time dependency
            // on the adapter's generic type.
            luckPermsGetPermissionData = playerAdapter.getMethod("getPermissionData", Object.class);
            // checkPermission(String) returns a Tristate.
            luckPermsCheckPermission = cachedPermissionData.getMethod("checkPermission", String.class);
            IxlaTia.LOGGER.info("Permessi: uso l'API diretta di LuckPerms.");
            return;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Only luckPermsGet is reset: it is the single flag the rest of the class tests, so
            // the other LuckPerms fields are never read while it is null.
            luckPermsGet = null;
        }

        IxlaTia.LOGGER.warn("Permessi: nessun gestore trovato, uso il livello operatore vanilla."
                + " Installa LuckPerms per un controllo per-giocatore.");
    }

    /** Is a permissions backend (LuckPerms / fabric-permissions-api) present? */
    public static boolean hasBackend() {
        init();
        // Either a fabric-permissions-api or a LuckPerms backend counts; the vanilla fallback
        // alone returns false.
        return fabricApiCheck != null || luckPermsGet != null;
    }

    /**
     * Falls through from fabric-permissions-api to LuckPerms to the vanilla level; a reflective
     * failure in one backend is logged and the next is tried.
     */
    public static boolean check(ServerPlayer player, String node, int opLevel) {
        init();

        if (fabricApiCheck != null) {
            try {
                // The vanilla OP level is the default when no manager assigns the node.
                return (boolean) fabricApiCheck.invoke(null, player, node, hasVanillaLevel(player, opLevel));
            } catch (ReflectiveOperationException e) {
                IxlaTia.LOGGER.error("Controllo permesso fallito tramite fabric-permissions-api", e);
            }
        }

        if (luckPermsGet != null) {
            try {
                // The provider is looked up on every call rather than cached, so each check uses
                // whatever instance get() returns now.
                Object api = luckPermsGet.invoke(null);
                Object adapter = luckPermsGetPlayerAdapter.invoke(api, ServerPlayer.class);
                Object data = luckPermsGetPermissionData.invoke(adapter, player);
                Object tristate = luckPermsCheckPermission.invoke(data, node);
                // UNDEFINED inherits the vanilla OP result, so an op keeps access unless LuckPerms
                // explicitly sets the node to false.
                return resolveLuckPermsDecision(tristate, hasVanillaLevel(player, opLevel));
            } catch (ReflectiveOperationException e) {
                IxlaTia.LOGGER.error("Controllo permesso fallito tramite LuckPerms", e);
            }
        }

        // Reached with no backend, or after every present backend failed reflectively.
        return hasVanillaLevel(player, opLevel);
    }

    /**
     * Explicit check with no default level: the node must be explicitly granted;
     * no OP level is enough on its own.
     */
    public static boolean checkExplicit(ServerPlayer player, String node) {
        init();

        if (fabricApiCheck != null) {
            try {
                // Default false: a node no manager assigns is denied, whatever the player's OP
                // level.
                return (boolean) fabricApiCheck.invoke(null, player, node, false);
            } catch (ReflectiveOperationException e) {
                IxlaTia.LOGGER.error("Controllo permesso fallito tramite fabric-permissions-api", e);
            }
        }

        if (luckPermsGet != null) {
            try {
                Object api = luckPermsGet.invoke(null);
                Object adapter = luckPermsGetPlayerAdapter.invoke(api, ServerPlayer.class);
                Object data = luckPermsGetPermissionData.invoke(adapter, player);
                Object tristate = luckPermsCheckPermission.invoke(data, node);
                return resolveLuckPermsDecision(tristate, false);
            } catch (ReflectiveOperationException e) {
                IxlaTia.LOGGER.error("Controllo permesso fallito tramite LuckPerms", e);
                // Unlike check, a LuckPerms failure denies instead of falling back to the OP
                // level.
                return false;
            }
        }

        // No backend: not even the op level can ever grant commands.
        return false;
    }

    /**
     * Decodes the LuckPerms Tristate (TRUE/FALSE/UNDEFINED): UNDEFINED uses the
     * fallback (default level / false), explicit FALSE denies, TRUE grants.
     */
    private static boolean resolveLuckPermsDecision(Object tristate, boolean fallback) {
        // Compares the constant's name instead of the enum type, so the Tristate class is never
        // referenced at compile time; null becomes "NULL" and uses the fallback.
        String decision = String.valueOf(tristate).trim().toUpperCase(Locale.ROOT);
        if (decision.equals("TRUE")) {
            return true;
        }
        if (decision.equals("FALSE")) {
            return false;
        }
        return fallback;
    }

    /** Check for a command source (players go through the backend, console through the level). */
    public static boolean check(CommandSourceStack source, String node, int opLevel) {
        // getPlayer returns null for console, command blocks and other non-player sources.
        ServerPlayer player = source.getPlayer();
        if (player != null) {
            return check(player, node, opLevel);
        }
        // Any non-player source (including the console) goes through the vanilla level.
        return VanillaPermissionCompat.has(source, opLevel);
    }

    private static boolean hasVanillaLevel(ServerPlayer player, int opLevel) {
        return VanillaPermissionCompat.has(player, opLevel);
    }

    /** Shorthand with the default level (plain op). */
    public static boolean check(CommandSourceStack source, String node) {
        return check(source, node, DEFAULT_OP_LEVEL);
    }

    public static boolean check(ServerPlayer player, String node) {
        return check(player, node, DEFAULT_OP_LEVEL);
    }

    /**
     * Predicate for Brigadier .requires(): the command is usable if the source has
     * the node, or the operator level.
     */
    public static Predicate<CommandSourceStack> require(final String node) {
        // The level is read when the predicate runs, so permission changes apply without
        // re-registering the command.
        return src -> check(src, node, DEFAULT_OP_LEVEL);
    }

    public static Predicate<CommandSourceStack> require(final String node, final int opLevel) {
        return src -> check(src, node, opLevel);
    }

    /** Readable name of the backend in use (for startup/diagnostic messages). */
    public static String backendName() {
        init();
        if (fabricApiCheck != null) {
            // fabric-permissions-api may be backed by any manager; LuckPerms is named only when
            // its mod id is loaded.
            return "fabric-permissions-api" + (FabricLoader.getInstance().isModLoaded("luckperms") ? " (LuckPerms)" : "");
        }
        if (luckPermsGet != null) {
            return "LuckPerms";
        }
        return "livello operatore vanilla";
    }

    /**
     * Offline players are not checked: always returns false.
     */
    public static boolean checkOffline(UUID uuid, String node) {
        // uuid and node are ignored.
        return false;
    }
}
