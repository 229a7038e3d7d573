package me.elrorex.gangs.listeners;

import java.util.List;
import java.util.UUID;

import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * PlayerPvP
 * This is a serverside PvP check to verify that a
 * player that a person is attacking is not in the
 * same group. If they are a check is ran to see
 * whether friendly fire is allowed on their gang.
 */
public class PlayerPvP implements Listener {

    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    // Cancels hits on members of the same or an allied gang when friendly fire is off
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerHit(EntityDamageByEntityEvent event) {
        // Only direct player-on-player hits are handled; a projectile's damager is the projectile,
        // so those hits pass unchecked.
        if(!(event.getDamager() instanceof Player) || !(event.getEntity() instanceof Player)){
            return;
        }

        // Get Player being hit
        Player hurtPlayer = (Player) event.getEntity();
        // Get hurtPlayer UUID
        UUID hurtUUID = hurtPlayer.getUniqueId();

        // Get Player attacking
        Player attackingPlayer = (Player) event.getDamager();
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

        GangData gangData = cacheManager.getGang(memberAttacking.getGangId());
        // Within one gang only the attacker's gang flag matters.
        if(memberHurt.getGangId().equals(memberAttacking.getGangId())) {
            if (!gangData.getGangFriendlyFire()) {
                event.setCancelled(true);
                attackingPlayer.sendMessage(StringUtils.format(plugin.getLangYml().getString("pvp.player-pvp-off")));
                GangUtils.playSound(attackingPlayer, "fail");
            }
        } else {
            // Only the attacker's ally list is checked; a hit on an ally is cancelled unless both
            // gangs allow friendly fire.
            List<Long> listAlly = cacheManager.getContacts("ally", memberAttacking.getGangId());
            // No ally list means there is nothing left to check, and the hit goes ahead.
            if(listAlly == null){
                return;
            }
            if(listAlly.contains(memberHurt.getGangId())){
                GangData gangHurt = cacheManager.getGang(memberHurt.getGangId());
                if (!gangData.getGangFriendlyFire() ||
                        !gangHurt.getGangFriendlyFire()) {
                    event.setCancelled(true);
                    attackingPlayer.sendMessage(StringUtils.format(plugin.getLangYml().getString("pvp.player-pvp-off-ally")));
                    GangUtils.playSound(attackingPlayer, "fail");
                }
            }
        }
    }
}
