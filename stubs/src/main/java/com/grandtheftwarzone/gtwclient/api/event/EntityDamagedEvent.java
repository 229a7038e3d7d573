// Stand-in for the client mod's server side, written from this project's callers; not the real mod.
package com.grandtheftwarzone.gtwclient.api.event;

import java.util.UUID;

/** The mod's damage event: who is hurt, the direct damager and the real one (a projectile's shooter). */
public class EntityDamagedEvent {
    private final UUID entity;
    private final UUID damager;
    private final UUID realDamager;
    private final float damage;
    private boolean cancelled;

    public EntityDamagedEvent(UUID entity, UUID damager, UUID realDamager, float damage) {
        this.entity = entity;
        this.damager = damager;
        this.realDamager = realDamager;
        this.damage = damage;
    }

    public UUID getEntity() {
        return entity;
    }

    public UUID getDamager() {
        return damager;
    }

    public UUID getRealDamager() {
        return realDamager;
    }

    public float getDamage() {
        return damage;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
