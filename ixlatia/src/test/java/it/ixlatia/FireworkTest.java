/*
 * Tests /fuochi: named shows that are queued and launched over server ticks, single rockets with a
 * chosen shape, colours and style, refused arguments, and rockets that do no harm. Rockets are
 * found by scanning the level for firework entities that carry FireworkShows.SAFE_TAG within 12
 * blocks of a player, measured horizontally. Before each test the staff member and the target are
 * put 1600 blocks apart on both axes, so a scan around one never counts the other's rockets. Shows
 * are stopped before and after each test so no queue carries over.
 */
package it.ixlatia;

import static it.ixlatia.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import it.ixlatia.feature.FireworkShows;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.FireworkExplosion;

/** Job 14: /fuochi shows and single rockets, launched over ticks and harmless to players. */
class FireworkTest {

    private ServerPlayer staff;
    private ServerPlayer target;

    @BeforeEach
    void players() {
        staff = TestServer.player("T2Fuoco", 4);
        target = TestServer.player("T2Bersaglio", 0);
        staff.teleportTo(-800, 64, -800);
        target.teleportTo(800, 64, 800);
        // Empties any queue left by an earlier test before counting starts.
        TestServer.console("fuochi ferma");
    }

    @AfterEach
    void stopShows() {
        TestServer.console("fuochi ferma");
    }

    /** Decorative rockets in the level within 12 blocks (horizontally) of the player. */
    private static List<FireworkRocketEntity> rocketsNear(ServerPlayer player) {
        List<FireworkRocketEntity> found = new ArrayList<>();
        for (Entity entity : player.level().getAllEntities()) {
            // Rockets that have already burst are removed and skipped, and the tag keeps out
            // firework entities that no show launched.
            if (entity instanceof FireworkRocketEntity rocket && !rocket.isRemoved()
                    && rocket.entityTags().contains(FireworkShows.SAFE_TAG)
                    && Math.hypot(rocket.getX() - player.getX(), rocket.getZ() - player.getZ()) < 12) {
                found.add(rocket);
            }
        }
        return found;
    }

    @Test
    void showIsQueuedAndLaunchedOverTicks() {
        assertTrue(has(TestServer.run(staff, "/fuochi elenco"), "Spettacoli: arcobaleno, cuore, stella, spirale, finale, festa."));
        assertTrue(has(TestServer.run(staff, "/fuochi spettacolo cuore"), "Spettacolo cuore avviato qui con 24 razzi sicuri."));
        assertTrue(has(TestServer.run(staff, "/fuochi"), "Razzi ancora in coda: 24."));
        assertTrue(rocketsNear(staff).isEmpty(), "nothing is launched before a tick");

        // The heart launches one rocket every two ticks: all 24 within 48 ticks.
        Set<FireworkRocketEntity> seen = new LinkedHashSet<>();
        // The set gathers rockets across ticks, so one that bursts between two scans is still
        // counted once.
        for (int tick = 1; tick <= 48; tick++) {
            TestServer.ticks(1);
            seen.addAll(rocketsNear(staff));
            if (tick == 1) {
                assertEquals(1, seen.size(), "the first rocket goes up on the first tick");
            }
        }
        assertEquals(24, seen.size(), "every rocket of the heart was launched around the player");
        assertTrue(has(TestServer.run(staff, "/fuochi"), "Razzi ancora in coda: 0."));

        // A show stopped halfway launches nothing more.
        assertTrue(has(TestServer.run(staff, "/fuochi spettacolo stella su T2Bersaglio"),
                "Spettacolo stella avviato su T2Bersaglio con 20 razzi sicuri."));
        // After 4 ticks, some of the star's 20 rockets are up.
        TestServer.ticks(4);
        // launched counts the rockets alive at the target now; with 2 up, for example, the stop
        // must report 18 removed.
        int launched = rocketsNear(target).size();
        assertTrue(launched > 0, "the show runs at the target player");
        assertTrue(has(TestServer.run(staff, "/fuochi ferma"), "Spettacolo fermato: " + (20 - launched) + " razzi ancora in coda rimossi."));
        // Any rocket seen after the stop must be one that was already there, so none was launched
        // late.
        Set<FireworkRocketEntity> before = new LinkedHashSet<>(rocketsNear(target));
        TestServer.ticks(5);
        assertTrue(before.containsAll(rocketsNear(target)), "no rocket after /fuochi ferma");
    }

    @Test
    void singleRocketHasTheChosenShapeColoursAndStyle() {
        // Colours are joined with '+'. The expected list has red once and then white, so the
        // English red is taken as the same colour as rosso and is not added again.
        assertTrue(has(TestServer.run(staff, "/fuochi razzo stella rosso+bianco+red scia su T2Bersaglio"), "Razzo stella lanciato su T2Bersaglio."));
        List<FireworkRocketEntity> rockets = rocketsNear(target);
        assertEquals(1, rockets.size(), "one rocket at the target at once");
        // Launched at the target's own X and Z, one block above his feet.
        assertEquals(target.getY() + 1, rockets.get(0).getY(), 0.01, "launched a block above the player");
        // Reads the first explosion from the rocket item's FIREWORKS component.
        FireworkExplosion explosion = rockets.get(0).getItem().get(DataComponents.FIREWORKS).explosions().get(0);
        assertEquals(FireworkExplosion.Shape.STAR, explosion.shape());
        assertEquals(List.of(DyeColor.RED.getFireworkColor(), DyeColor.WHITE.getFireworkColor()), List.copyOf(explosion.colors()));
        assertTrue(explosion.hasTrail() && !explosion.hasTwinkle(), "scia: a trail and no twinkle");

        // Unknown names are refused and launch nothing; "su" needs ixlatia.fuochi.altri.
        assertTrue(has(TestServer.run(staff, "/fuochi spettacolo boh"), "Spettacolo sconosciuto: boh."));
        assertTrue(has(TestServer.run(staff, "/fuochi razzo triangolo rosso"), "Forma sconosciuta: triangolo."));
        assertTrue(has(TestServer.run(staff, "/fuochi razzo stella porpora"), "Nessun colore riconosciuto in: porpora."));
        assertTrue(has(TestServer.run(staff, "/fuochi razzo stella rosso lucido"), "Stile sconosciuto: lucido."));
        assertTrue(rocketsNear(staff).isEmpty(), "no rocket for a refused command");
        // Op level 0 takes away the rights that "su" needs; finally gives back level 4 even if the
        // assertion fails.
        TestServer.server().getPlayerList().op(staff.getUUID(), 0);
        try {
            assertFalse(has(TestServer.run(staff, "/fuochi razzo stella rosso su T2Bersaglio"), "lanciato"));
        } finally {
            TestServer.server().getPlayerList().op(staff.getUUID(), 4);
        }
    }

    @Test
    void decorativeRocketsDoNoDamage() {
        // Starts at full health, so any damage at all shows in the final check.
        staff.setHealth(staff.getMaxHealth());
        // get(0) throws if the command launched nothing near the player.
        TestServer.run(staff, "/fuochi razzo grande rosso");
        FireworkRocketEntity rocket = rocketsNear(staff).get(0);
        // The player flies along with the rocket, so he is next to it when it bursts.
        for (int tick = 0; tick < 40 && !rocket.isRemoved(); tick++) {
            staff.teleportTo(rocket.getX(), rocket.getY(), rocket.getZ());
            TestServer.ticks(1);
        }
        // The loop gives the rocket up to 40 ticks to burst; if it is still there after that, the
        // test fails.
        assertTrue(rocket.isRemoved(), "the rocket exploded");
        assertEquals(staff.getMaxHealth(), staff.getHealth(), "the explosion next to the player did no damage");
    }
}
