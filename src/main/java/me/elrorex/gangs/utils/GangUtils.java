/*
 * Finds the online players of a gang or of its allied gangs, sends gang-wide notifications and
 * plays feedback sounds. Membership comes from the cache manager's online-members map keyed by
 * UUID, and allies come from its "ally" contact list of gang ids. Players who are online but
 * absent from that map are never counted. Each notification is a formatted language entry followed
 * by the "notification" sound, which playSound skips when the config's "sound" flag is off.
 */
package me.elrorex.gangs.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.phoenixra.atum.core.tuples.PairRecord;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.dataobject.GangUser;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class GangUtils {
    /**
     * Lists online players in the same gang as gangUser, leaving gangUser out of the result.
     */
    public static List<Player> getOnlineGangMembers(GangUser gangUser) {
        List<Player> members = new ArrayList<>();
        for(Player player : Bukkit.getOnlinePlayers()) {
            if(player.getUniqueId().equals(gangUser.getUuid())) continue;
            GangUser gangUserCheck = Gang.getPlugin().getCacheManager().getOnlineMembers().get(player.getUniqueId());
            // Gang ids are compared with equals, as boxed values; players missing from the
            // online-members cache are skipped.
            if(gangUserCheck == null || (!gangUser.getGangId().equals(gangUserCheck.getGangId())))continue;
            members.add(player);
        }
        return members;
    }
    public static List<Player> getOnlineGangAllyMembers(GangUser gangUser) {
        // A null contact list means no allies, so an empty list is returned without scanning
        // players.
        final List<Long> listAlly = Gang.getPlugin().getCacheManager().getContacts("ally", gangUser.getGangId());
        if(listAlly == null)return new ArrayList<>();
        List<Player> allies = new ArrayList<>();
        for(Player player : Bukkit.getOnlinePlayers()) {
            if(player.getUniqueId().equals(gangUser.getUuid()))continue;
            GangUser gangUserCheck = Gang.getPlugin().getCacheManager().getOnlineMembers().get(player.getUniqueId());
            // Matches when the player's gang id is in the ally list, so members of gangUser's own
            // gang appear only if that id is listed too.
            if(gangUserCheck == null || (!listAlly.contains(gangUserCheck.getGangId())))continue;
            allies.add(player);
        }
        return allies;
    }
    /**
     * Unlike the GangUser overload, this keeps every online member, since there is no requesting
     * player to leave out.
     */
    public static List<Player> getOnlineGangMembers(long gangId) {
        List<Player> members = new ArrayList<>();
        for(Player player : Bukkit.getOnlinePlayers()) {
            GangUser gangUserCheck = Gang.getPlugin().getCacheManager().getOnlineMembers().get(player.getUniqueId());
            if(gangUserCheck == null || (gangId != gangUserCheck.getGangId()))continue;
            members.add(player);
        }
        return members;
    }
    public static List<Player> getOnlineGangAllyMembers(long gangId) {
        final List<Long> listAlly = Gang.getPlugin().getCacheManager().getContacts("ally", gangId);
        if(listAlly == null)return new ArrayList<>();
        List<Player> allies = new ArrayList<>();
        for(Player player : Bukkit.getOnlinePlayers()) {
            GangUser gangUserCheck = Gang.getPlugin().getCacheManager().getOnlineMembers().get(player.getUniqueId());
            if(gangUserCheck == null || (!listAlly.contains(gangUserCheck.getGangId())))continue;
            allies.add(player);
        }
        return allies;
    }

    /**
     * Members whose name has no exact online match are skipped, as is the player whose UUID equals
     * ignoreUUID.
     */
    public static void sendNotificationAllMember(String path, Collection<PairRecord<String, String>> variables, Long gangId, UUID ignoreUUID) {
        // Iterates the cached online members, not the server's player list, so only members in
        // that cache are notified.
        Gang.getPlugin().getCacheManager().getOnlineMembers().forEach((uuid, gangUser) -> {
            Player player = Bukkit.getPlayerExact(gangUser.getPlayerName());
            if(!gangUser.getGangId().equals(gangId)||player == null||player.getUniqueId().equals(ignoreUUID))return;
            // The message goes to the player found by UUID, while the null check and the sound use
            // the player found by name.
            Bukkit.getPlayer(gangUser.getUuid()).sendMessage(MessageUtils.getFormatString(path, variables));
            playSound(player, "notification");
        });
    }

    /**
     * Ignore entries are compared as UUID strings, so each must match the form UUID.toString()
     * produces; an empty list excludes nobody.
     */
    public static void sendNotificationAllMember(String path, Collection<PairRecord<String, String>> variables, Long gangId, List<String> listIgnoreUUID) {
        Gang.getPlugin().getCacheManager().getOnlineMembers().forEach((uuid, gangUser) -> {
            Player player = Bukkit.getPlayerExact(gangUser.getPlayerName());
            if(!gangUser.getGangId().equals(gangId)||player == null||listIgnoreUUID.contains(player.getUniqueId().toString()))return;
            Bukkit.getPlayer(gangUser.getUuid()).sendMessage(MessageUtils.getFormatString(path, variables));
            playSound(player, "notification");
        });
    }

    /**
     * Notifies every cached member of the gang whose name resolves to an online player, with no
     * exclusions.
     */
    public static void sendNotificationAllMember(String path, Collection<PairRecord<String, String>> variables, Long gangId) {
        Gang.getPlugin().getCacheManager().getOnlineMembers().forEach((uuid, gangUser) -> {
            Player player = Bukkit.getPlayerExact(gangUser.getPlayerName());
            if(!gangUser.getGangId().equals(gangId)||player == null)return;
            Bukkit.getPlayer(gangUser.getUuid()).sendMessage(MessageUtils.getFormatString(path, variables));
            playSound(player, "notification");
        });
    }

    public static void playSound(Player player, String type) {
        // With the "sound" flag off nothing plays, and an unrecognized type also plays nothing.
        if (!Gang.getPlugin().getConfigYml().getBool("sound")) return;
        switch (type) {
            case "teleport":
                // Each sound plays at the player's own location at volume 2, with pitch 0.8 for
                // teleport, success and notification, 1 for disband and create, and 0.1 for fail.
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 2f, 0.8f);
                break;
            case "success":
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_CHIME, 2f, 0.8f);
                break;
            case "notification":
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BELL, 2f, 0.8f);
                break;
            case "disband":
                player.playSound(player.getLocation(), Sound.ENTITY_WITHER_DEATH, 2f, 1f);
                break;
            case "create":
                player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 2f, 1f);
                break;
            case "fail":
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BASS, 2f, 0.1f);
                break;
            default:
                break;
        }
    }

}
