// Stand-in for Minecraft's net.minecraft.world.entity.projectile.FireworkRocketEntity: a rocket that rises for its flight time and then explodes, hurting living things nearby.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    private final ItemStack stack;
    private int life;
    private final int lifetime;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        this.stack = stack.copy();
        setPos(x, y, z);
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        int flight = fireworks != null ? fireworks.flightDuration() : 1;
        this.lifetime = 10 * (flight + 1) + getRandom().nextInt(6);
        setDeltaMovement(0.0, 0.05, 0.0);
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    public void tick() {
        // Only the vertical speed grows here, unlike Minecraft, which also speeds a rocket up
        // sideways as it flies.
        setDeltaMovement(getDeltaMovement().x, getDeltaMovement().y + 0.04, getDeltaMovement().z);
        setPos(getX(), getY() + getDeltaMovement().y, getZ());
        if (++life > lifetime && level() instanceof ServerLevel serverLevel) {
            explode(serverLevel);
        }
    }

    /** Living entities within 5 blocks take 5 damage plus 2 per explosion the rocket carries. */
    private void explode(ServerLevel level) {
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        int explosions = fireworks != null ? fireworks.explosions().size() : 0;
        if (explosions > 0) {
            DamageSource source = level.damageSources().fireworks(this, null);
            float damage = 5.0F + explosions * 2.0F;
            List<Entity> around = new ArrayList<>();
            level.getAllEntities().forEach(around::add);
            for (Entity entity : around) {
                // Every living entity within 5 blocks takes the full damage here; Minecraft also
                // needs a clear line to it and lowers the damage with distance.
                if (entity instanceof LivingEntity living && living.distanceToSqr(this) <= 25.0) {
                    living.hurtServer(level, source, damage);
                }
            }
        }
        discard();
    }
}
