/*
 * Runs one server-wide hide-and-seek round at a time. start builds the game, records each
 * participant's role and a snapshot of their pre-game effects and glow, and the server then calls
 * tick each tick to count down the hiding time and then the seeking time. Freezing, blindness,
 * speed, jump, night vision, the endgame glow and the seekers' compasses are recomputed from the
 * live settings by applyEffects, whenever the shown second changes, once a second while paused,
 * and on settingsChanged. markFound turns found hiders into seekers or removes them, and it calls
 * finish once no hider role remains. finish and cancel restore every participant; players who are
 * offline at that point are queued in a static map that onPlayerJoin drains.
 */
package it.ixlatia.game;

import it.ixlatia.feature.FireworkShows;
import it.ixlatia.mixin.EntitySharedFlagsAccessor;
import it.ixlatia.util.Msg;
import it.ixlatia.util.ProfileCompat;
import it.ixlatia.vanish.VanishManager;
import it.ixlatia.visibility.TeamSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * State machine for a nascondino round.
 *
 * <p>Flow: {@link Phase#HIDING} -> {@link Phase#SEEKING} -> {@link Phase#ENDED}.</p>
 */
public final class HideAndSeek {

    public enum Role { HIDER, SEEKER }
    /**
     * HIDING is skipped when the round starts with zero hiding seconds. ENDED is final: tick,
     * settingsChanged and finish do nothing in it.
     */
    public enum Phase { HIDING, SEEKING, ENDED }

    /**
     * Holds at most one game. start refuses while it is set, and finish and cancel reset it to
     * null.
     */
    @Nullable
    private static HideAndSeek active;

    private final MinecraftServer server;
    /**
     * Membership in this map is what makes a player a participant. A player passed in both lists
     * ends up HIDER, because the constructor puts hiders second. markFound can switch a hider to
     * SEEKER or drop them.
     */
    private final Map<UUID, Role> roles = new HashMap<>();
    /**
     * Hiders already counted by markFound. Set.add returning false is what rejects a second find
     * of the same player.
     */
    private final Set<UUID> found = new HashSet<>();
    /**
     * Kept so that tick can load the seeking time when the hiding phase runs out.
     */
    private final int seekSeconds;

    private Phase phase;
    /**
     * Remaining time in server ticks, at 20 per second, for the current phase.
     */
    private int ticksLeft;
    /**
     * Set to -1 to force the next tick to redraw the timer and reapply effects, because
     * secondsLeft is never negative.
     */
    private int lastShownSecond = -1;
    private boolean paused;
    /**
     * Counts ticks while paused so that effects and the timer refresh once every 20 ticks.
     */
    private int pausedTicks;
    /**
     * Anchor positions for frozen players. holdFrozenStill snaps them back here, and it takes the
     * player's current position when an anchor is missing.
     */
    private final Map<UUID, Vec3> frozenAt = new HashMap<>();
    private final HideSettings settings = new HideSettings();
    /**
     * Second at which the last automatic hint went out. It stops a repeat hint when added time
     * brings the clock back to the same second.
     */
    private int lastHintSecond = -1;
    /**
     * Position in the HintKind cycle. It grows by one per hint batch, or by two when a bonus hint
     * is drawn.
     */
    private int hintRotation;

    /** A private glow granted by a hint: which seeker sees which hider, and for how much longer. */
    private record HintGlowKey(UUID viewer, UUID target) {}
    /**
     * ticksLeft counts down on unpaused ticks only. shown records whether the viewer was last sent
     * the glowing flag, so a packet goes out only when visibility changes.
     */
    private static final class HintGlowWindow {
        int ticksLeft;
        boolean shown;
        HintGlowWindow(int ticksLeft) { this.ticksLeft = ticksLeft; }
    }
    private final Map<HintGlowKey, HintGlowWindow> hintGlows = new HashMap<>();
    /** Each participant's pre-game effects and glow, restored at the end of the game. */
    private final Map<UUID, PlayerState> originalStates = new HashMap<>();
    /**
     * Static so it outlives the game object. It holds snapshots of participants who were offline
     * when the round ended, keyed by UUID, and onPlayerJoin removes and applies each one.
     */
    private static final Map<UUID, PlayerState> PENDING_RESTORE = new HashMap<>();
    /**
     * The effects the game adds and removes. Only these are snapshotted at capture time and wiped
     * before a restore, so any other effects a player has are left alone.
     */
    private static final List<Holder<MobEffect>> CONTROLLED_EFFECTS = List.of(
            MobEffects.SLOWNESS,
            MobEffects.JUMP_BOOST,
            MobEffects.BLINDNESS,
            MobEffects.DARKNESS,
            MobEffects.SPEED,
            MobEffects.NIGHT_VISION);
    /**
     * The game compass is recognised by this exact custom name on a compass item. Any compass that
     * carries the same name is treated, and removed, as the game compass.
     */
    private static final String COMPASS_NAME = "Bussola del nascondino";

    private record PlayerState(List<MobEffectInstance> effects, boolean glowing) {}

    /**
     * Declaration order is the order the hint rotation cycles through.
     */
    private enum HintKind {
        CALDO_FREDDO,
        DIREZIONE,
        ALTEZZA,
        LUOGO,
        MOVIMENTO,
        RIPARO,
        TERRENO
    }

    /**
     * With hideSeconds 30, the round starts in HIDING with 600 ticks. With hideSeconds 0, it
     * starts in SEEKING with seekSeconds * 20 ticks, and no hiding phase happens.
     */
    private HideAndSeek(MinecraftServer server, List<ServerPlayer> seekers, List<ServerPlayer> hiders, int hideSeconds, int seekSeconds) {
        this.server = server;
        this.seekSeconds = seekSeconds;
        for (ServerPlayer s : seekers) roles.put(s.getUUID(), Role.SEEKER);
        for (ServerPlayer h : hiders) roles.put(h.getUUID(), Role.HIDER);
        this.phase = hideSeconds > 0 ? Phase.HIDING : Phase.SEEKING;
        this.ticksLeft = (hideSeconds > 0 ? hideSeconds : seekSeconds) * 20;
    }

    @Nullable
    public static HideAndSeek active() {
        return active;
    }

    public HideSettings settings() {
        return settings;
    }

    /**
     * Clamped to at least one second: 0 or a negative value becomes 20 ticks.
     */
    public void setSecondsLeft(int seconds) {
        this.ticksLeft = Math.max(1, seconds) * 20;
        this.lastShownSecond = -1;
    }

    /**
     * Accepts negative seconds to take time away, with a floor of 20 ticks. For example, ticksLeft
     * 100 with seconds -10 gives 100 - 200 = -100, which is raised to 20.
     */
    public void addSeconds(int seconds) {
        this.ticksLeft = Math.max(20, this.ticksLeft + seconds * 20);
        this.lastShownSecond = -1;
    }

    /**
     * Starts a round. Returns the game on success, {@code null} if one is already running.
     *
     * @param hideSeconds seconds hiders get before seekers are released (0 = start seeking at once)
     * @param seekSeconds total length of the seeking phase
     * @param template    settings to start from (a private copy is made), or {@code null} for defaults
     */
    @Nullable
    public static HideAndSeek start(MinecraftServer server, List<ServerPlayer> seekers, List<ServerPlayer> hiders, int hideSeconds, int seekSeconds, @Nullable HideSettings template) {
        // The order matters here. Settings are copied before freezing so that the freeze flags
        // come from the template. Originals are captured before any effect is applied, so the
        // snapshots hold the pre-game state.
        if (active != null) return null;
        HideAndSeek game = new HideAndSeek(server, seekers, hiders, hideSeconds, seekSeconds);
        if (template != null) game.settings.copyFrom(template);
        active = game;
        game.captureParticipants();
        game.announceStart(hideSeconds);
        game.applyVisibility();
        if (game.phase == Phase.HIDING) {
            game.freezeParticipants(hideSeconds);
        }
        return game;
    }

    /**
     * Only participants who are online are snapshotted here. A player who is offline gets
     * snapshotted later through onPlayerJoin or settingsChanged.
     */
    private void captureParticipants() {
        for (ServerPlayer player : onlineParticipants()) captureOriginal(player);
    }

    private void captureOriginal(ServerPlayer player) {
        // computeIfAbsent keeps the first snapshot, so later calls from settingsChanged or a
        // rejoin do not overwrite it with effects the game itself applied. Each effect is copied,
        // so later changes to the live instances do not alter the snapshot.
        originalStates.computeIfAbsent(player.getUUID(), ignored -> {
            List<MobEffectInstance> effects = new ArrayList<>();
            for (Holder<MobEffect> effect : CONTROLLED_EFFECTS) {
                MobEffectInstance current = player.getEffect(effect);
                if (current != null) effects.add(new MobEffectInstance(current));
            }
            return new PlayerState(effects, player.hasGlowingTag());
        });
    }

    /**
     * A leftover restore from an ended round runs first. That way, if the player is also in the
     * current game, captureOriginal snapshots the restored state rather than the stale game
     * effects.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        PlayerState pending = PENDING_RESTORE.remove(player.getUUID());
        if (pending != null) removeCompass(player);
        if (pending != null) restoreState(player, pending);

        HideAndSeek game = active;
        if (game != null && game.isParticipant(player)) {
            game.captureOriginal(player);
            game.settingsChanged();
        }
    }

    private static void removeControlledEffects(ServerPlayer player) {
        for (Holder<MobEffect> effect : CONTROLLED_EFFECTS) player.removeEffect(effect);
    }

    /**
     * Controlled effects are cleared before the snapshot copies are re-added, so an effect granted
     * by the game does not outlast the round when the player had none of it before.
     */
    private static void restoreState(ServerPlayer player, PlayerState state) {
        removeControlledEffects(player);
        for (MobEffectInstance effect : state.effects()) player.addEffect(new MobEffectInstance(effect));
        player.setGlowingTag(state.glowing());
    }

    /**
     * Used for a single hider who leaves the round. Without a snapshot, the controlled effects and
     * the glow are simply cleared.
     */
    private void restorePlayer(ServerPlayer player) {
        removeCompass(player);
        PlayerState state = originalStates.remove(player.getUUID());
        if (state != null) {
            restoreState(player, state);
        } else {
            removeControlledEffects(player);
            player.setGlowingTag(false);
        }
    }

    private void restoreAllParticipants() {
        // A player who is offline and has no snapshot gets nothing queued. A queued player loses
        // the compass later, in onPlayerJoin.
        for (UUID uuid : new HashSet<>(roles.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            PlayerState state = originalStates.remove(uuid);
            if (player != null) {
                removeCompass(player);
                if (state != null) restoreState(player, state);
                else {
                    removeControlledEffects(player);
                    player.setGlowingTag(false);
                }
            } else if (state != null) {
                PENDING_RESTORE.put(uuid, state);
            }
        }
    }

    /**
     * Pause takes priority over phase. While seeking and unpaused, nobody is frozen.
     */
    private boolean shouldFreeze(Role role) {
        if (paused) return settings.pausaImmobilizzaTutti;
        if (phase != Phase.HIDING) return false;
        return role == Role.SEEKER ? settings.immobilizzaCercatori : settings.immobilizzaNascosti;
    }

    /**
     * Outside a pause, only seekers during hiding can be blinded.
     */
    private boolean shouldBlind(Role role) {
        return paused
                ? settings.pausaAccecaTutti
                : phase == Phase.HIDING && role == Role.SEEKER && settings.accecaCercatori;
    }

    /**
     * Freezes every role that shouldFreeze allows, including hiders when
     * immobilizzaNascosti is set. Velocity is zeroed so momentum does not carry the player off the
     * anchor.
     */
    private void freezeParticipants(int hideSeconds) {
        for (ServerPlayer player : onlineParticipants()) {
            Role role = roleOf(player);
            if (role == null || !shouldFreeze(role)) continue;
            // The anchor is the position at freeze time. holdFrozenStill compares against it on
            // every hiding tick.
            frozenAt.put(player.getUUID(), player.position());
            player.setDeltaMovement(Vec3.ZERO);
        }
        applyEffects();
    }

    /**
     * Strips every controlled effect, including ones from before the game, along with the glow and
     * the compass. Callers either follow with applyEffects, as at the start of seeking, or with
     * restoreAllParticipants, as at the end, which re-adds the snapshots.
     */
    private void unfreezeParticipants() {
        for (ServerPlayer player : onlineParticipants()) {
            removeCompass(player);
            removeControlledEffects(player);
            player.setGlowingTag(false);
        }
        frozenAt.clear();
    }

    /** Applies changed live settings without restarting the round. */
    public void settingsChanged() {
        if (phase == Phase.ENDED) return;
        for (ServerPlayer player : onlineParticipants()) {
            captureOriginal(player);
            Role role = roleOf(player);
            if (role != null && shouldFreeze(role)) frozenAt.putIfAbsent(player.getUUID(), player.position());
            else frozenAt.remove(player.getUUID());
        }
        if (!settings.baglioreIndizi) clearAllHintGlows();
        applyEffects();
        applyVisibility();
        showTimer(secondsLeft());
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Anchors are cleared so that settingsChanged re-anchors frozen players where they stand now.
     * Hint glows are dropped, because tickHintGlows does not run while paused.
     */
    public boolean pause() {
        if (phase == Phase.ENDED || paused) return false;
        paused = true;
        pausedTicks = 0;
        frozenAt.clear();
        clearAllHintGlows();
        settingsChanged();
        for (ServerPlayer player : onlineParticipants()) {
            Msg.title(player,
                    Component.literal("PAUSA").withStyle(ChatFormatting.YELLOW),
                    Component.literal("Il timer e' fermo"), 5, 40, 10);
        }
        return true;
    }

    /**
     * Clearing frozenAt re-anchors hiding-phase freezes at the current positions, and
     * lastShownSecond -1 makes the next tick redraw the timer.
     */
    public boolean resume() {
        if (phase == Phase.ENDED || !paused) return false;
        paused = false;
        frozenAt.clear();
        lastShownSecond = -1;
        settingsChanged();
        for (ServerPlayer player : onlineParticipants()) {
            Msg.title(player,
                    Component.literal("SI RIPARTE!").withStyle(ChatFormatting.GREEN), null, 5, 30, 10);
        }
        return true;
    }

    /**
     * Refused outside seeking, while paused, or when no hider is online. It also uses the hint
     * rotation and so shifts the next automatic hint kind.
     */
    public boolean sendHintNow() {
        if (phase != Phase.SEEKING || paused || playersWithRole(Role.HIDER).isEmpty()) return false;
        sendHints();
        return true;
    }

    /**
     * Keeps per-round player effects in sync with the current phase.
     */
    private void applyEffects() {
        for (ServerPlayer player : onlineParticipants()) {
            Role role = roleOf(player);
            if (role == null) continue;
            boolean freeze = shouldFreeze(role);
            boolean blind = shouldBlind(role);

            if (freeze) {
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 255, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 60, 128, false, false, false));
            } else {
                player.removeEffect(MobEffects.SLOWNESS);
                applyLevelled(player, MobEffects.SPEED, role == Role.SEEKER
                        ? settings.velocitaCercatori : settings.velocitaNascosti);
                applyLevelled(player, MobEffects.JUMP_BOOST, role == Role.SEEKER
                        ? settings.saltoCercatori : settings.saltoNascosti);
            }
            // A blinded player skips the rest of the loop, so night vision is neither added nor
            // removed while blind.
            if (blind) {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false, false));
                continue;
            } else {
                player.removeEffect(MobEffects.BLINDNESS);
                player.removeEffect(MobEffects.DARKNESS);
            }
            boolean nightVision = role == Role.SEEKER ? settings.visioneNotturnaCercatori : settings.visioneNotturnaNascosti;
            if (nightVision) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, false, false));
            } else {
                player.removeEffect(MobEffects.NIGHT_VISION);
            }
        }
        applyEndgameGlow();
        updateCompasses();
    }

    /**
     * Each seeker's compass points at the nearest hider in the same level, measured by squared
     * distance. If the compass is missing, a named one is made. When the inventory will not take
     * it, that seeker is skipped until the next refresh. With no hider in the seeker's dimension,
     * the target is removed.
     */
    private void updateCompasses() {
        if (!settings.bussolaCercatori) {
            for (ServerPlayer player : onlineParticipants()) removeCompass(player);
            return;
        }
        List<ServerPlayer> hiders = playersWithRole(Role.HIDER);
        for (ServerPlayer seeker : playersWithRole(Role.SEEKER)) {
            ServerPlayer closest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer hider : hiders) {
                if (hider.level() != seeker.level()) continue;
                double distance = hider.distanceToSqr(seeker);
                if (distance < best) {
                    best = distance;
                    closest = hider;
                }
            }
            ItemStack compass = findCompass(seeker);
            if (compass == null) {
                compass = new ItemStack(Items.COMPASS);
                compass.set(DataComponents.CUSTOM_NAME,
                        Component.literal(COMPASS_NAME).withStyle(ChatFormatting.AQUA));
                // The found stack is edited in place, because findCompass returns the live
                // inventory stack.
                if (!seeker.getInventory().add(compass)) continue;
            }
            if (closest == null) {
                compass.remove(DataComponents.LODESTONE_TRACKER);
            } else {
                compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                        Optional.of(GlobalPos.of(closest.level().dimension(), closest.blockPosition())), false));
            }
        }
    }

    /**
     * Returns the first matching slot, scanning from slot 0.
     */
    @Nullable
    private static ItemStack findCompass(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.COMPASS) && isGameCompass(stack)) return stack;
        }
        return null;
    }

    private static boolean isGameCompass(ItemStack stack) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        return name != null && COMPASS_NAME.equals(name.getString());
    }

    /**
     * Empties every matching slot, not just the first.
     */
    private static void removeCompass(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.COMPASS) && isGameCompass(stack)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * A setting of 1 gives amplifier 0 and a setting of 3 gives amplifier 2. Zero or a negative
     * setting removes the effect.
     */
    private static void applyLevelled(ServerPlayer player, Holder<MobEffect> effect, int level) {
        if (level > 0) {
            player.addEffect(new MobEffectInstance(effect, 60, level - 1, false, false, false));
        } else {
            player.removeEffect(effect);
        }
    }

    /**
     * Glow turns on for hiders only in SEEKING, once the remaining seconds reach
     * secondiBaglioreFinale. It is written on every call, so it also overrides glow from other
     * sources.
     */
    private void applyEndgameGlow() {
        boolean on = settings.baglioreFinale && phase == Phase.SEEKING
                && secondsLeft() <= settings.secondiBaglioreFinale;
        for (ServerPlayer player : onlineParticipants()) {
            if (roleOf(player) == Role.HIDER) player.setGlowingTag(on);
        }
    }

    /** Sends every seeker a private clue about the nearest hider in their dimension. */
    private void sendHints() {
        List<ServerPlayer> hiders = playersWithRole(Role.HIDER);
        if (hiders.isEmpty()) return;
        HintKind[] kinds = HintKind.values();
        HintKind primary = kinds[hintRotation++ % kinds.length];
        boolean doubleHint = ThreadLocalRandom.current().nextInt(100) < settings.probabilitaDoppioIndizio;
        HintKind secondary = doubleHint ? kinds[hintRotation++ % kinds.length] : null;
        Set<UUID> warnedHiders = new HashSet<>();

        for (ServerPlayer seeker : playersWithRole(Role.SEEKER)) {
            ServerPlayer closest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer hider : hiders) {
                if (hider.level() != seeker.level()) continue;
                double distance = hider.distanceToSqr(seeker);
                if (distance < best) {
                    best = distance;
                    closest = hider;
                }
            }
            if (closest == null) {
                seeker.sendSystemMessage(Msg.info("Nessun nascosto nel tuo mondo."));
                continue;
            }
            seeker.sendSystemMessage(Component.empty()
                    .append(Msg.PREFIX)
                    .append(Component.literal("Indizio: ").withStyle(ChatFormatting.GOLD))
                    .append(buildHint(primary, seeker, closest, best)));
            if (secondary != null) {
                seeker.sendSystemMessage(Component.empty()
                        .append(Msg.PREFIX)
                        .append(Component.literal("Indizio bonus: ").withStyle(ChatFormatting.LIGHT_PURPLE))
                        .append(buildHint(secondary, seeker, closest, best)));
            }
            if (settings.baglioreIndizi) startHintGlow(seeker, closest);
            // warnedHiders makes a hider hear the drum once per batch, even when several seekers
            // target them. The sound packet goes only to that hider, at their own position.
            if (settings.suonoIndizi && warnedHiders.add(closest.getUUID())) {
                closest.connection.send(new ClientboundSoundPacket(
                        SoundEvents.NOTE_BLOCK_BASEDRUM, SoundSource.MASTER,
                        closest.getX(), closest.getY(), closest.getZ(), 0.6F, 1.0F, 0L));
            }
        }
    }

    /**
     * Distances are in blocks, using the square root of the squared distance passed in. For
     * example, 400 becomes 20, which falls in the under-25 band. In ALTEZZA, a delta of 5 counts
     * as higher and a delta of 13 as much higher. Within 3 blocks either way counts as the same
     * height.
     */
    private Component buildHint(HintKind kind, ServerPlayer seeker, ServerPlayer hider, double distanceSquared) {
        double distance = Math.sqrt(distanceSquared);
        return switch (kind) {
            case CALDO_FREDDO -> Component.literal(distance < 10 ? "Brucia: e' vicinissimo!"
                            : distance < 25 ? "Fa molto caldo: e' vicino."
                            : distance < 60 ? "La pista e' tiepida."
                            : distance < 120 ? "Fa freddo: devi cercare piu' lontano."
                            : "Gelo assoluto: e' molto lontano.")
                    .withStyle(ChatFormatting.AQUA);
            case DIREZIONE -> Component.literal("Il vento porta le sue tracce verso "
                            + cardinalDirection(hider.getX() - seeker.getX(), hider.getZ() - seeker.getZ()) + ".")
                    .withStyle(ChatFormatting.GREEN);
            case ALTEZZA -> {
                double delta = hider.getY() - seeker.getY();
                String where = delta > 12 ? "molto piu' in alto" : delta > 3 ? "piu' in alto"
                        : delta < -12 ? "molto piu' in basso" : delta < -3 ? "piu' in basso"
                        : "quasi alla tua stessa altezza";
                yield Component.literal("La sua ombra si trova " + where + ".")
                        .withStyle(ChatFormatting.YELLOW);
            }
            case LUOGO -> Component.literal("La traccia viene da " + readableId(hider.level().dimension().identifier().toString())
                            + ", bioma " + readableId(hider.level().getBiome(hider.blockPosition()).getRegisteredName()) + ".")
                    .withStyle(ChatFormatting.DARK_AQUA);
            case MOVIMENTO -> Component.literal(movementHint(hider))
                    .withStyle(ChatFormatting.WHITE);
            case RIPARO -> Component.literal(hider.level().canSeeSky(hider.blockPosition())
                            ? "In questo istante ha il cielo sopra la testa."
                            : "In questo istante c'e' qualcosa sopra la sua testa.")
                    .withStyle(ChatFormatting.BLUE);
            case TERRENO -> Component.literal("Sotto i suoi piedi c'e' ")
                    .append(hider.level().getBlockState(hider.blockPosition().below()).getBlock().getName())
                    .append(Component.literal(".")).withStyle(ChatFormatting.GRAY);
        };
    }

    /**
     * Uses the angle from +X (east) toward +Z (south), rounded to 45-degree sectors. For dx 0 and
     * dz 10, atan2 gives pi/2, which is sector 2, "sud". For dz -10, the result is -2, which
     * floorMod maps to 6, "nord". For dx -5 and dz 0, the result is sector 4, "ovest".
     */
    private static String cardinalDirection(double dx, double dz) {
        String[] names = {"est", "sud-est", "sud", "sud-ovest", "ovest", "nord-ovest", "nord", "nord-est"};
        int index = Math.floorMod((int)Math.round(Math.atan2(dz, dx) / (Math.PI / 4.0)), 8);
        return names[index];
    }

    /**
     * The first check that matches wins, so a hider who is sprinting in water reads as being in
     * water. The 0.0025 threshold is a squared horizontal speed of 0.05 blocks per tick.
     */
    private static String movementHint(ServerPlayer hider) {
        if (hider.isInWater()) return "Senti degli schizzi: e' nell'acqua.";
        if (hider.isSprinting()) return "Passi rapidi: in questo istante sta correndo.";
        if (hider.isCrouching()) return "Passi leggerissimi: si sta muovendo accovacciato.";
        if (hider.getDeltaMovement().horizontalDistanceSqr() > 0.0025) return "La traccia e' fresca: si sta muovendo.";
        return "Nessun passo: in questo istante e' quasi fermo.";
    }

    /**
     * Drops everything up to and including the first colon and turns underscores into spaces. For
     * example, "minecraft:the_nether" becomes "the nether". An id with no colon keeps its whole
     * text.
     */
    private static String readableId(String id) {
        int separator = id.indexOf(':');
        String path = separator >= 0 ? id.substring(separator + 1) : id;
        return path.replace('_', ' ');
    }

    /**
     * A new hint for the same seeker and hider replaces the old window and restarts its timer,
     * keeping the old window's shown flag; updateHintGlow is called at once so the glow can appear
     * (or go, out of range) on the same tick.
     */
    private void startHintGlow(ServerPlayer viewer, ServerPlayer target) {
        HintGlowKey key = new HintGlowKey(viewer.getUUID(), target.getUUID());
        HintGlowWindow old = hintGlows.put(key, new HintGlowWindow(settings.secondiBaglioreIndizio * 20));
        if (old != null) hintGlows.get(key).shown = old.shown;
        updateHintGlow(key, hintGlows.get(key));
    }

    /**
     * An entry ends when its time runs out or when updateHintGlow reports it invalid, for example
     * because the setting is off, a player is offline, or a role changed. The viewer is sent an
     * unglow only if the glow was shown.
     */
    private void tickHintGlows() {
        var iterator = hintGlows.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            HintGlowWindow window = entry.getValue();
            if (--window.ticksLeft <= 0 || !updateHintGlow(entry.getKey(), window)) {
                clearHintGlow(entry.getKey(), window);
                iterator.remove();
            }
        }
    }

    /**
     * Compares squared distance against range squared. For example, a range of 16 allows up to
     * 256. Leaving range or changing dimension hides the glow, but keeps the window alive until it
     * expires.
     */
    private boolean updateHintGlow(HintGlowKey key, HintGlowWindow window) {
        ServerPlayer viewer = server.getPlayerList().getPlayer(key.viewer());
        ServerPlayer target = server.getPlayerList().getPlayer(key.target());
        if (!settings.baglioreIndizi || viewer == null || target == null
                || roleOf(viewer) != Role.SEEKER || roleOf(target) != Role.HIDER) return false;
        double range = settings.distanzaBaglioreIndizio;
        boolean shouldShow = viewer.level() == target.level() && viewer.distanceToSqr(target) <= range * range;
        if (shouldShow != window.shown) {
            sendPrivateGlow(viewer, target, shouldShow);
            window.shown = shouldShow;
        }
        return true;
    }

    /**
     * Only the viewer receives this metadata packet, so other players see the target unchanged. To
     * hide the glow, the target's real flag byte is resent, which returns the viewer to whatever
     * the server actually holds.
     */
    private static void sendPrivateGlow(ServerPlayer viewer, ServerPlayer target, boolean glowing) {
        var flags = EntitySharedFlagsAccessor.ixlatia$getSharedFlagsAccessor();
        byte actualFlags = target.getEntityData().get(flags);
        byte sentFlags = glowing ? (byte)(actualFlags | 0x40) : actualFlags;
        viewer.connection.send(new ClientboundSetEntityDataPacket(
                target.getId(), List.of(SynchedEntityData.DataValue.create(flags, sentFlags))));
    }

    /**
     * Nothing is sent if the glow was never shown, or if either player is offline.
     */
    private void clearHintGlow(HintGlowKey key, HintGlowWindow window) {
        if (!window.shown) return;
        ServerPlayer viewer = server.getPlayerList().getPlayer(key.viewer());
        ServerPlayer target = server.getPlayerList().getPlayer(key.target());
        if (viewer != null && target != null) sendPrivateGlow(viewer, target, false);
    }

    /**
     * Called when a hider is found, so that no seeker keeps a hint glow on them.
     */
    private void clearHintGlowsForTarget(UUID target) {
        var iterator = hintGlows.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (entry.getKey().target().equals(target)) {
                clearHintGlow(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
    }

    private void clearAllHintGlows() {
        for (var entry : hintGlows.entrySet()) clearHintGlow(entry.getKey(), entry.getValue());
        hintGlows.clear();
    }

    /** Snaps frozen participants back to their anchor if they drift. */
    private void holdFrozenStill() {
        for (ServerPlayer player : onlineParticipants()) {
            Role role = roleOf(player);
            if (role == null || !shouldFreeze(role)) continue;
            Vec3 anchor = frozenAt.get(player.getUUID());
            if (anchor == null) {
                frozenAt.put(player.getUUID(), player.position());
                continue;
            }
            if (player.position().distanceToSqr(anchor) > 0.35) {
                player.teleportTo(anchor.x, anchor.y, anchor.z);
                player.setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    @Nullable
    public Role roleOf(ServerPlayer player) {
        return roles.get(player.getUUID());
    }

    public boolean isParticipant(ServerPlayer player) {
        return roles.containsKey(player.getUUID());
    }

    public boolean isFound(ServerPlayer player) {
        return found.contains(player.getUUID());
    }

    public Phase phase() {
        return phase;
    }

    /**
     * Ceiling division of ticks into seconds. 21 ticks shows 2, 20 shows 1, and 0 shows 0. Any
     * negative tick count is clamped to 0.
     */
    public int secondsLeft() {
        return Math.max(0, (ticksLeft + 19) / 20);
    }

    /**
     * Skips offline players. The order follows HashMap iteration, so it is not stable between
     * calls.
     */
    public List<ServerPlayer> playersWithRole(Role role) {
        List<ServerPlayer> result = new ArrayList<>();
        for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
            if (entry.getValue() != role) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) result.add(player);
        }
        return result;
    }

    /** Online participants of this round (hiders and seekers who are still connected). */
    public List<ServerPlayer> onlineParticipants() {
        List<ServerPlayer> result = new ArrayList<>();
        for (UUID uuid : roles.keySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) result.add(player);
        }
        return result;
    }

    /**
     * Seeker names are joined with commas and broadcast to the whole server. The role titles go
     * only to participants who are online.
     */
    private void announceStart(int hideSeconds) {
        List<ServerPlayer> seekers = playersWithRole(Role.SEEKER);
        StringBuilder names = new StringBuilder();
        for (ServerPlayer seeker : seekers) {
            if (!names.isEmpty()) names.append(", ");
            names.append(ProfileCompat.name(seeker));
        }
        Msg.broadcast(server, Msg.ok("Nascondino iniziato! Cercatori: " + names));

        for (ServerPlayer player : onlineParticipants()) {
            Role role = roleOf(player);
            boolean seeker = role == Role.SEEKER;
            Msg.title(player,
                    Component.literal(seeker ? "SEI UN CERCATORE" : "NASCONDITI!")
                            .withStyle(seeker ? ChatFormatting.RED : ChatFormatting.GREEN),
                    Component.literal(hideSeconds > 0
                            ? (seeker ? "Aspetta " + hideSeconds + " secondi" : "Hai " + hideSeconds + " secondi")
                            : "La ricerca comincia adesso"),
                    10, 60, 20);
        }
    }

    /** Called once per server tick while the game is running. */
    public void tick() {
        if (phase == Phase.ENDED) return;

        if (paused) {
            holdFrozenStill();
            if (++pausedTicks >= 20) {
                pausedTicks = 0;
                applyEffects();
                showTimer(secondsLeft());
            }
            return;
        }

        if (phase == Phase.HIDING) holdFrozenStill();
        tickHintGlows();

        ticksLeft--;
        if (ticksLeft <= 0) {
            if (phase == Phase.HIDING) {
                phase = Phase.SEEKING;
                ticksLeft = seekSeconds * 20;
                lastShownSecond = -1;
                onSeekingStarted();
            } else {
                finish(false); // time ran out, hiders win
                return;
            }
        }

        int seconds = secondsLeft();
        if (seconds != lastShownSecond) {
            lastShownSecond = seconds;
            showTimer(seconds);
            applyEffects();
            if (settings.suonoContoAllaRovescia && seconds > 0 && seconds <= 5) {
                // Pitch rises by 0.1 per second, from 0.8 at 5 seconds to 1.2 at 1 second.
                float pitch = 0.8f + (5 - seconds) * 0.1f;
                for (ServerPlayer player : onlineParticipants()) {
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 0.7f, pitch);
                }
            }
            if (phase == Phase.SEEKING && settings.indizioOgniSecondi > 0
                    && seconds != lastHintSecond && seconds % settings.indizioOgniSecondi == 0) {
                lastHintSecond = seconds;
                sendHints();
            }
        }
    }

    /** Whether damage to a participant should be cancelled. */
    public boolean shouldCancelDamage(ServerPlayer victim, @Nullable ServerPlayer attacker) {
        if (!isParticipant(victim)) return false;
        if (paused) return true;
        if (attacker != null && isParticipant(attacker)) return !settings.dannoTraGiocatori;
        return !settings.dannoDaAmbiente;
    }

    /**
     * unfreezeParticipants strips the hiding-phase effects first, and applyEffects then adds the
     * ones that apply while seeking.
     */
    private void onSeekingStarted() {
        unfreezeParticipants();
        for (ServerPlayer player : onlineParticipants()) {
            Msg.title(player,
                    Component.literal("VIA ALLA RICERCA!").withStyle(ChatFormatting.GOLD),
                    null, 5, 40, 10);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 1.0f, 1.2f);
        }
        applyVisibility();
        applyEffects();
    }

    /**
     * With the timer off, the action bar is blanked rather than left showing a stale value. The
     * colour is red at 10 seconds or less and yellow at 30 or less. The hider count includes
     * hiders who are offline but not yet found.
     */
    private void showTimer(int seconds) {
        if (!settings.mostraTimer) {
            for (ServerPlayer player : onlineParticipants()) Msg.actionBar(player, Component.empty());
            return;
        }
        if (paused) {
            Component pauseLabel = Component.literal("PAUSA  ").withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal("tempo fermo a " + Msg.clock(seconds)).withStyle(ChatFormatting.GRAY));
            for (ServerPlayer player : onlineParticipants()) Msg.actionBar(player, pauseLabel);
            return;
        }
        ChatFormatting colour = seconds <= 10 ? ChatFormatting.RED
                : seconds <= 30 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        int hidersLeft = 0;
        for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
            if (entry.getValue() == Role.HIDER && !found.contains(entry.getKey())) hidersLeft++;
        }
        Component label = Component.literal(phase == Phase.HIDING ? "Nascondetevi " : "Ricerca ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(Msg.clock(seconds)).withStyle(colour))
                .append(Component.literal("  |  ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("Nascosti: " + hidersLeft).withStyle(ChatFormatting.AQUA));
        for (ServerPlayer player : onlineParticipants()) Msg.actionBar(player, label);
    }

    /** Marks a hider as found by a seeker. Returns true if counted. */
    public boolean markFound(ServerPlayer seeker, ServerPlayer target) {
        if (phase != Phase.SEEKING) return false;
        if (roleOf(seeker) != Role.SEEKER || roleOf(target) != Role.HIDER) return false;
        double reach = settings.distanzaRitrovamento;
        if (seeker.level() != target.level() || seeker.distanceToSqr(target) > reach * reach) return false;
        if (!found.add(target.getUUID())) return false; // already found this round

        clearHintGlowsForTarget(target.getUUID());
        if (settings.trovatiDiventanoCercatori) {
            roles.put(target.getUUID(), Role.SEEKER);
            // The endgame glow only updates hiders, so a new seeker's glow goes off here.
            target.setGlowingTag(false);
        } else {
            restorePlayer(target);
            roles.remove(target.getUUID());
            Msg.title(target, Component.literal("SEI FUORI").withStyle(ChatFormatting.RED), null, 5, 40, 10);
        }

        Component message = Component.literal(ProfileCompat.name(target)).withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(" e' stato trovato da ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(ProfileCompat.name(seeker)).withStyle(ChatFormatting.RED));
        if (settings.annunciaRitrovamenti) {
            for (ServerPlayer player : onlineParticipants()) {
                Msg.title(player, Component.literal("TROVATO!").withStyle(ChatFormatting.RED), message, 5, 40, 10);
                player.sendSystemMessage(Component.empty().append(Msg.PREFIX).append(message));
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.MASTER, 1.0f, 1.0f);
            }
        } else {
            seeker.sendSystemMessage(Component.empty().append(Msg.PREFIX).append(message));
            target.sendSystemMessage(Component.empty().append(Msg.PREFIX).append(message));
        }
        applyVisibility();

        // Checks roles, not online players, so an offline hider who is still unfound keeps the
        // round going.
        boolean anyHiderLeft = roles.values().stream().anyMatch(role -> role == Role.HIDER);
        if (!anyHiderLeft) finish(true);
        return true;
    }

    /** Ends the game and restores every participant. */
    public void finish(boolean seekersWon) {
        if (phase == Phase.ENDED) return;
        clearAllHintGlows();
        unfreezeParticipants();
        phase = Phase.ENDED;
        List<ServerPlayer> participants = onlineParticipants();
        Component title = seekersWon
                ? Component.literal("CERCATORI VINCONO").withStyle(ChatFormatting.RED)
                : Component.literal("NASCOSTI VINCONO").withStyle(ChatFormatting.GREEN);
        Msg.titleAll(participants, title, Component.literal("Round finito"), 10, 70, 20);
        Msg.broadcast(server, Msg.ok(seekersWon
                ? "Nascondino finito: i cercatori hanno trovato tutti!"
                : "Nascondino finito: il tempo e' scaduto, i nascosti hanno vinto!"));
        for (ServerPlayer player : participants) Msg.actionBar(player, Component.empty());
        if (settings.fuochiFinali) FireworkShows.celebratePlayers(participants, seekersWon);
        restoreAllParticipants();
        roles.clear();
        found.clear();
        active = null;
        TeamSync.clearFor(server);
        TeamSync.refresh(server);
    }

    /** Aborts without declaring a winner. */
    public static void cancel(MinecraftServer server) {
        HideAndSeek game = active;
        if (game == null) return;
        game.clearAllHintGlows();
        game.unfreezeParticipants();
        game.phase = Phase.ENDED;
        List<ServerPlayer> participants = game.onlineParticipants();
        for (ServerPlayer player : participants) Msg.actionBar(player, Component.empty());
        game.restoreAllParticipants();
        game.roles.clear();
        game.found.clear();
        active = null;
        Msg.broadcast(server, Msg.warn("Nascondino annullato."));
        TeamSync.clearFor(server);
        TeamSync.refresh(server);
    }

    private void applyVisibility() {
        TeamSync.refresh(server);
        VanishManager.syncWaypoints(server);
    }

    /** Picks {@code count} random players from the provided list for the seeking team. */
    public static List<ServerPlayer> pickRandomSeekers(List<ServerPlayer> candidates, int count) {
        List<ServerPlayer> shuffled = new ArrayList<>(candidates);
        Collections.shuffle(shuffled);
        return new ArrayList<>(shuffled.subList(0, Math.min(count, shuffled.size())));
    }
}
