// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: factories of the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;

import org.jetbrains.annotations.Nullable;

public class DamageSources {
    /**
     * Takes no registries here, where Minecraft's DamageSources is built from a registry access
     * and looks its damage types up in it.
     */
    public DamageSources() {
    }

    /**
     * Each call builds a new source holding its English death text, where Minecraft hands out one
     * shared source per damage type, whose message is a translation key.
     */
    private static DamageSource plain(String msgId, String deathText) {
        return new DamageSource(msgId, deathText, null, null);
    }

    public DamageSource generic() { return plain("generic", "died"); }
    public DamageSource fall() { return plain("fall", "hit the ground too hard"); }
    public DamageSource drown() { return plain("drown", "drowned"); }
    public DamageSource inFire() { return plain("inFire", "went up in flames"); }
    public DamageSource onFire() { return plain("onFire", "burned to death"); }
    public DamageSource lava() { return plain("lava", "tried to swim in lava"); }
    public DamageSource inWall() { return plain("inWall", "suffocated in a wall"); }
    public DamageSource cramming() { return plain("cramming", "was squished too much"); }
    public DamageSource starve() { return plain("starve", "starved to death"); }
    public DamageSource cactus() { return plain("cactus", "was pricked to death"); }
    public DamageSource flyIntoWall() { return plain("flyIntoWall", "experienced kinetic energy"); }
    public DamageSource magic() { return plain("magic", "was killed by magic"); }
    public DamageSource wither() { return plain("wither", "withered away"); }
    public DamageSource dragonBreath() { return plain("dragonBreath", "was roasted in dragon's breath"); }
    public DamageSource dryOut() { return plain("dryout", "died from dehydration"); }
    public DamageSource sweetBerryBush() { return plain("sweetBerryBush", "was poked to death by a sweet berry bush"); }
    public DamageSource freeze() { return plain("freeze", "froze to death"); }
    public DamageSource stalagmite() { return plain("stalagmite", "was impaled on a stalagmite"); }
    public DamageSource hotFloor() { return plain("hotFloor", "discovered the floor was lava"); }
    public DamageSource lightningBolt() { return plain("lightningBolt", "was struck by lightning"); }
    public DamageSource campfire() { return plain("campfire", "was burned by a campfire"); }
    public DamageSource fellOutOfWorld() { return plain("outOfWorld", "fell out of the world"); }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource("player", "was slain", attacker, attacker);
    }

    public DamageSource fireworks(FireworkRocketEntity rocket, @Nullable Entity shooter) {
        return new DamageSource("fireworks", "went off with a bang", rocket, shooter);
    }
}
