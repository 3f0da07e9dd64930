/*
 * Tests /nascondino rounds on the test server: the change from hiding to seeking, pause and time
 * changes, finding a hider by right-click, time running out, refused commands, and rules with
 * their bounds. Finding is tested by calling Fabric's UseEntityCallback directly with the seeker
 * and the hider; the InteractionResult returned tells whether the click counted. Spectators are
 * not counted as players, so before each test every other non-spectator online is made a spectator
 * and his former mode saved; after each test the modes are restored and any round or firework show
 * is stopped. Timings assume 20 ticks a second.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

/** Job 5: hide and seek through /nascondino, server ticks and right-clicks on players. */
class HideAndSeekTest {

    private ServerPlayer seeker;
    private ServerPlayer hider;
    /** Players of other test classes, made spectators (so not eligible) while these tests run. */
    private final Map<ServerPlayer, GameType> others = new HashMap<>();

    @BeforeEach
    void onlyOurPlayersAreEligible() {
        // Both players are created before the scan, so the reference checks below can skip exactly
        // these two.
        seeker = TestServer.player("T2Cerca", 4);
        hider = TestServer.player("T2Nasc", 4);
        for (ServerPlayer p : TestServer.server().getPlayerList().getPlayers()) {
            // Players who are already spectators are left alone and not recorded, so cleanUp does
            // not change their mode.
            if (p != seeker && p != hider && !p.isSpectator()) {
                others.put(p, p.gameMode.getGameModeForPlayer());
                p.setGameMode(GameType.SPECTATOR);
            }
        }
        // One block apart, well inside the default finding distance of 4.
        seeker.teleportTo(500, 64, 500);
        hider.teleportTo(501, 64, 500);
    }

    @AfterEach
    void cleanUp() {
        TestServer.console("nascondino ferma");
        TestServer.console("fuochi ferma");
        // Each player gets back the exact mode saved for him.
        others.forEach((p, mode) -> p.setGameMode(mode));
    }

    /** The seeker right-clicks the hider, as the game's use-entity callback does. */
    private InteractionResult rightClick() {
        // The hit result is null, as none is needed here; the result returned is whatever the
        // registered listeners decide.
        return UseEntityCallback.EVENT.invoker().interact(seeker, seeker.level(), InteractionHand.MAIN_HAND, hider, null);
    }

    @Test
    void roundRunsThroughPhasesAndEndsWhenTheHiderIsFound() {
        // The hider's own Speed II (amplifier 1), applied before the round, lets the test check
        // that the round gives back effects it did not set.
        hider.addEffect(new MobEffectInstance(MobEffects.SPEED, 100_000, 1, false, false, true));
        int from = hider.connection.lines.size();
        // The seeker is chosen by name, followed by 120 seconds and 3 seconds of hiding.
        List<String> reply = TestServer.run(seeker, "/nascondino avvia scelti T2Cerca 120 3");
        assertTrue(has(reply, "Round avviato: 1 cercatori, 1 nascosti."), reply.toString());
        assertTrue(has(TestServer.received(hider, from), "[title] NASCONDITI!"), "the hider is told to hide");

        // Hiding: the seeker is frozen and blind, and snapped back if he moves; no one can be found yet.
        assertTrue(has(TestServer.run(seeker, "/nascondino stato"), "Fase: nascondersi"));
        // Slowness at amplifier 255 stops the seeker's movement.
        assertEquals(255, seeker.getEffect(MobEffects.SLOWNESS).getAmplifier(), "seeker slowed to a halt");
        assertTrue(seeker.hasEffect(MobEffects.BLINDNESS), "seeker blinded while the hiders hide");
        // The seeker is moved 10 blocks away; one tick later he must be back at X 500.
        seeker.teleportTo(510, 64, 500);
        TestServer.ticks(1);
        assertEquals(500, seeker.getX(), 0.01, "a frozen seeker is held at his spot");
        assertEquals(InteractionResult.PASS, rightClick(), "no finding during the hiding phase");

        // Seeking starts after the 3 hiding seconds.
        from = seeker.connection.lines.size();
        // 60 ticks are the 3 seconds of hiding.
        TestServer.ticks(60);
        assertTrue(has(TestServer.received(seeker, from), "[title] VIA ALLA RICERCA!"));
        assertFalse(seeker.hasEffect(MobEffects.SLOWNESS) || seeker.hasEffect(MobEffects.BLINDNESS),
                "seeker released when seeking starts");
        assertTrue(has(TestServer.run(seeker, "/nascondino stato"), "Fase: ricerca"));

        // Pause and resume; no hint while paused.
        assertTrue(has(TestServer.run(seeker, "/nascondino pausa"), "Nascondino in pausa"));
        assertTrue(has(TestServer.run(seeker, "/nascondino stato"), "(IN PAUSA)"));
        assertTrue(has(TestServer.run(seeker, "/nascondino indizio"), "non in pausa"));
        assertTrue(has(TestServer.run(seeker, "/nascondino riprendi"), "Nascondino ripreso."));

        // Time set and moved; a hint on demand; the participants.
        assertTrue(has(TestServer.run(seeker, "/nascondino tempo imposta 100"), "Tempo rimasto: 01:40."));
        // 100 minus 30 leaves 70 seconds, shown as 01:10.
        assertTrue(has(TestServer.run(seeker, "/nascondino tempo aggiungi -30"), "Tempo rimasto: 01:10."));
        assertTrue(has(TestServer.run(seeker, "/nascondino indizio"), "Indizio: "), "the seeker gets a hint");
        List<String> who = TestServer.run(seeker, "/nascondino partecipanti");
        assertTrue(has(who, "Cercatori: T2Cerca") && has(who, "Nascosti: T2Nasc"), who.toString());
        assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni"), "Regole del round in corso"));

        // Too far to be found, then found from close by: the seekers win and effects are restored.
        hider.teleportTo(520, 64, 500);
        assertEquals(InteractionResult.PASS, rightClick(), "a hider 20 blocks away cannot be found");
        // 2 blocks from the seeker, inside the distance.
        hider.teleportTo(502, 64, 500);
        from = hider.connection.lines.size();
        assertEquals(InteractionResult.SUCCESS, rightClick(), "a close hider is marked found");
        List<String> end = TestServer.received(hider, from);
        assertTrue(has(end, "T2Nasc e' stato trovato da T2Cerca"), end.toString());
        assertTrue(has(end, "[title] CERCATORI VINCONO"), end.toString());
        assertTrue(has(end, "i cercatori hanno trovato tutti!"), end.toString());
        assertTrue(has(TestServer.run(seeker, "/nascondino stato"), "Nessun round in corso."));
        // Once the round ends, the hider must again have Speed at amplifier 1, his own effect from
        // before the round.
        MobEffectInstance speed = hider.getEffect(MobEffects.SPEED);
        assertNotNull(speed, "the hider's own speed effect is given back");
        assertEquals(1, speed.getAmplifier());
        assertNull(seeker.getEffect(MobEffects.SLOWNESS));
    }

    private boolean hasCompass(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // Every inventory slot is checked, and the compass is known only by its display name.
            if (player.getInventory().getItem(slot).getHoverName().getString().equals("Bussola del nascondino")) return true;
        }
        return false;
    }

    @Test
    void aSeekerWhoLeftMidRoundGetsNoCompassBack() {
        // Seekers get a compass only while this rule is on; finally turns it off again for the
        // other tests.
        TestServer.console("nascondino impostazioni bussolacercatori si");
        try {
            // One second of hiding, so 40 ticks (2 seconds) reach the seeking phase, when the
            // compass is handed out.
            TestServer.run(seeker, "/nascondino avvia scelti T2Cerca 120 1");
            TestServer.ticks(40);
            assertTrue(hasCompass(seeker), "the seeker gets the compass");
            // The seeker leaves while the round runs and the round is stopped while he is away;
            // asking TestServer for the same name then brings him back.
            TestServer.server().disconnect(seeker);
            TestServer.console("nascondino ferma");
            seeker = TestServer.player("T2Cerca", 4);
            assertFalse(hasCompass(seeker), "rejoining after the round, the compass is gone");
        } finally {
            TestServer.console("nascondino impostazioni bussolacercatori no");
        }
    }

    @Test
    void timeRunningOutMakesTheHidersWin() {
        // One second to hide, then two seconds of seeking with no one found.
        assertTrue(has(TestServer.run(seeker, "/nascondino avvia casuale 1 2 1"), "Round avviato: 1 cercatori, 1 nascosti."));
        int from = hider.connection.lines.size();
        // One second of hiding and two of seeking make 60 ticks, so 59 leaves one tick to go.
        TestServer.ticks(59);
        assertTrue(has(TestServer.run(seeker, "/nascondino stato"), "Fase: ricerca"), "still seeking before the end");
        // The 60th tick runs out the time.
        TestServer.ticks(1);
        List<String> end = TestServer.received(hider, from);
        assertTrue(has(end, "[title] NASCOSTI VINCONO"), end.toString());
        assertTrue(has(end, "il tempo e' scaduto, i nascosti hanno vinto!"), end.toString());
    }

    @Test
    void startsAndRoundCommandsAreRefusedWhenTheyCannotWork() {
        // With only the two test players online, two seekers would leave no one to hide.
        assertTrue(has(TestServer.run(seeker, "/nascondino avvia casuale 2 60"), "Troppi cercatori: online ci sono 2"));
        assertTrue(has(TestServer.run(seeker, "/nascondino avvia scelti \"T2Cerca,T2Nessuno\" 60"),
                "Non trovo questi giocatori online: T2Nessuno"));
        // A ';' list also names two seekers, as the refusal shows: it leaves no hider.
        assertTrue(has(TestServer.run(seeker, "/nascondino avvia scelti \"T2Cerca;T2Nasc\" 60"),
                "Devi lasciare almeno un giocatore da nascondere."));
        // Each of these round commands is refused when no round is running.
        for (String command : List.of("pausa", "riprendi", "tempo imposta 10", "partecipanti", "ferma")) {
            assertTrue(has(TestServer.run(seeker, "/nascondino " + command), "Non c'e' nessun round in corso."), command);
        }
        // With the hider a spectator, only one player counts, below the minimum of two.
        hider.setGameMode(GameType.SPECTATOR);
        try {
            assertTrue(has(TestServer.run(seeker, "/nascondino avvia casuale 1 60"), "Servono almeno 2 giocatori online"),
                    "a spectator does not count as a player");
        } finally {
            hider.setGameMode(GameType.SURVIVAL);
        }
        // Starts a round so the refusals below are tested with one running.
        TestServer.run(seeker, "/nascondino avvia scelti T2Cerca 60");
        assertTrue(has(TestServer.run(seeker, "/nascondino avvia scelti T2Nasc 60"), "C'e' gia' un round in corso."));
        assertTrue(has(TestServer.run(seeker, "/nascondino riprendi"), "Il round non e' in pausa."));
        // Right after the start the round is still in its hiding phase, so a hint is refused.
        assertTrue(has(TestServer.run(seeker, "/nascondino indizio"), "durante la ricerca"), "no hint while hiding");
    }

    @Test
    void settingsAreParsedAndKeptWithinTheirBounds() {
        try {
            List<String> list = TestServer.run(seeker, "/nascondino impostazioni");
            assertTrue(has(list, "Regole preparate per il prossimo round:"), list.toString());
            // The default is 4, within a range of 1 to 16.
            assertTrue(has(list, "distanzaritrovamento = 4  (1-16)"), list.toString());
            assertTrue(has(list, "immobilizzacercatori = si  (si/no)"), list.toString());
            // Yes/no words and their synonyms, any case; anything else refused.
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni immobilizzacercatori off"), "immobilizzacercatori ora vale no."));
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni IMMOBILIZZACERCATORI Vero"), "immobilizzacercatori ora vale si."));
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni immobilizzacercatori forse"), "scrivi si oppure no"));
            // Numbers inside the rule's own bounds, both ends included.
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni distanzaritrovamento 16"), "distanzaritrovamento ora vale 16."));
            for (String bad : List.of("0", "17")) {
                assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni distanzaritrovamento " + bad),
                        "distanzaritrovamento accetta valori fra 1 e 16."), bad);
            }
            // A word instead of a number gets its own message, naming the range.
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni distanzaritrovamento tanti"), "serve un numero fra 1 e 16"));
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni distanzaritrovamento 1"), "ora vale 1."));
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni nonesiste 1"), "Regola sconosciuta: nonesiste"));
            // The prepared rules are what the next round starts with.
            TestServer.run(seeker, "/nascondino avvia scelti T2Cerca 60 0");
            assertTrue(has(TestServer.run(seeker, "/nascondino impostazioni"), "distanzaritrovamento = 1  (1-16)"));
            // The hider is at X 503 and the seeker at 500: 3 blocks apart.
            hider.teleportTo(503, 64, 500);
            assertEquals(InteractionResult.PASS, rightClick(), "3 blocks is beyond a finding distance of 1");
        } finally {
            TestServer.console("nascondino ferma");
            // Puts the distance back to its default of 4 for the other tests.
            TestServer.console("nascondino impostazioni distanzaritrovamento 4");
        }
    }
}
