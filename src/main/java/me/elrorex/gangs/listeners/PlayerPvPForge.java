/*
 * Applies the gang friendly-fire rules to damage events that arrive from the client side, as a
 * consumer of those events. The entity ids in each event are turned into Bukkit entities. A player
 * attacker is picked from the direct or the real damager. When both sides are cached gang members,
 * the hit is cancelled if friendly fire is off for their shared gang, or for either gang when the
 * two are allied. Each cancelled hit also sends the attacker a message and plays a sound.
 */
package me.elrorex.gangs.listeners;

import com.grandtheftwarzone.gtwclient.api.event.EntityDamagedEvent;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerPvPForge implements Consumer<EntityDamagedEvent> {

    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    @Override
    public void accept(EntityDamagedEvent entityDamagedEvent) {
        // Each id is resolved through Bukkit. An id with no matching entity gives null, and null
        // fails the instanceof checks below.
        Entity entity = Bukkit.getEntity(entityDamagedEvent.getEntity());
        Entity damager = Bukkit.getEntity(entityDamagedEvent.getDamager());
        Entity realDamager = Bukkit.getEntity(entityDamagedEvent.getRealDamager());
        plugin.getLogger().info("PlayerPvPForge called " + " ENITY: " + entity + " DAMAGER: " + damager + " REALDAMAGER: "+ realDamager + " DAMAGE: "+entityDamagedEvent.getDamage());
        Entity finalDamager = null;
        // The direct damager is preferred. The real damager is used only when the direct one is
        // not a player, for example when a non-player entity deals the hit for a player.
        if(damager instanceof Player){
            finalDamager = damager;
        } else if(realDamager instanceof Player){
            finalDamager = realDamager;
        }
        if(finalDamager == null){
            return;
        }

        // Get Player being hit
        if(entity instanceof Player){
            Player hurtPlayer = (Player) entity;
            // Get hurtPlayer UUID
            UUID hurtUUID = hurtPlayer.getUniqueId();

            // Get Player attacking
            Player attackingPlayer = (Player) finalDamager;
            // Get attackingPlayer UUID
            UUID attackingUUID = attackingPlayer.getUniqueId();

            // Make sure the attacking players invulnerability is removed.
            attackingPlayer.setInvulnerable(false);

            // Get the member object of the attacking player.
            GangUser memberAttacking = cacheManager.getOnlineMembers().get(attackingUUID);

            // Make sure that the memberAttacking object is not null
            if(memberAttacking == null){
                return;
            }

            // Get the member object for the hurt player.
            GangUser memberHurt = cacheManager.getOnlineMembers().get(hurtUUID);

            // Make sure that the memberHurt object is not null
            if(memberHurt == null){
                return;
            }

            // For hits within one gang, only the attacker's gang setting decides the outcome.
            GangData gangData = cacheManager.getGang(memberAttacking.getGangId());

            if(memberHurt.getGangId().equals(memberAttacking.getGangId())) {
                if (!gangData.getGangFriendlyFire()) {
                    entityDamagedEvent.setCancelled(true);
                    attackingPlayer.sendMessage(StringUtils.format(plugin.getLangYml().getString("pvp.player-pvp-off")));
                    GangUtils.playSound(attackingPlayer, "fail");
                }
            } else {
                // A null list means the attacker's gang has no recorded allies, so the hit goes
                // ahead unchanged.
                List<Long> listAlly = cacheManager.getContacts("ally", memberAttacking.getGangId());
                if(listAlly == null){
                    return;
                }
                if(listAlly.contains(memberHurt.getGangId())){
                    GangData gangHurt = cacheManager.getGang(memberHurt.getGangId());
                    // Both gangs must allow friendly fire. For example, if the attacker's gang has
                    // it on and the hurt gang has it off, the hit is cancelled.
                    if (!gangData.getGangFriendlyFire() ||
                            !gangHurt.getGangFriendlyFire()) {
                        entityDamagedEvent.setCancelled(true);
                        attackingPlayer.sendMessage(StringUtils.format(plugin.getLangYml().getString("pvp.player-pvp-off-ally")));
                        GangUtils.playSound(attackingPlayer, "fail");
                    }
                }
            }
        }
    }
}
