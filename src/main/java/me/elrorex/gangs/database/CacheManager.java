package me.elrorex.gangs.database;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.grandtheftwarzone.gtwclient.api.player.PlayerData;
import com.grandtheftwarzone.gtwclient.mod.GTWClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.event.GangAllianceBreakEvent;
import me.elrorex.gangs.event.GangAllianceFormedEvent;
import me.elrorex.gangs.event.PlayerGangChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Caches gangs, members, gang lists and ally/opponent maps from StorageManager, and listens for
 * joins and quits to keep the online member map current.
 */
public class CacheManager implements Listener {
    private final StorageManager storageManager;
    private LoadingCache<UUID, GangUser> members;
    private LoadingCache<String, List<GangData>> listes; // list of GangData objects
    private LoadingCache<String, Map<Long, List<Long>>> contacts; // list of a gangId with a list of all the gangIds having this relationship
    private LoadingCache<Long, List<GangUser>> membersList; // list of all the members of a Gang
    private LoadingCache<Long, GangData> gangs; // list of a gang data
    private Map<UUID, GangUser> onlineMembers = new HashMap<>();

    public CacheManager() {
        storageManager = new StorageManager();
        // Entries expire three minutes after being written; put() in addGangUser resets that
        // timer.
        members = Caffeine.newBuilder()
                .expireAfterWrite(3, java.util.concurrent.TimeUnit.MINUTES)
                .build(this::getGangUser);
        gangs = Caffeine.newBuilder()
                .expireAfterWrite(5, java.util.concurrent.TimeUnit.MINUTES)
                .build(storageManager::getGangData);
        // The loader returns null for any key but "gangs"; Caffeine does not cache a null result,
        // and get() returns null.
        listes = Caffeine.newBuilder()
                .expireAfterWrite(2, java.util.concurrent.TimeUnit.MINUTES)
                .build(this::getDataList);
        // Only "ally" and "opponent" load a map; other keys return null and are not cached.
        contacts = Caffeine.newBuilder()
                .expireAfterWrite(15, java.util.concurrent.TimeUnit.MINUTES)
                .build(this::getContactsList);
        membersList = Caffeine.newBuilder()
                .expireAfterWrite(2, java.util.concurrent.TimeUnit.MINUTES)
                .build(this::getMembersList);

        // Put online players in memory
        for (Player player : Bukkit.getOnlinePlayers()) {
            GangUser user = storageManager.getGangUser(player.getUniqueId());
            if (user != null) {
                onlineMembers.put(player.getUniqueId(), user);
            }
        }
    }

    public void createGang(String gangName, String gangPrefix, String gangOwnerUUID, String gangOwnerName) {
        GangData gang = storageManager.createGang(gangName, gangPrefix, gangOwnerUUID, gangOwnerName);
        // Assertions only run when enabled; otherwise a null gang fails on the next line.
        assert gang != null;
        // Cached before addGangUser, which reads this entry to increment the member count.
        gangs.put(gang.getGangId(), gang);
        // A new gang changes the gang list, so every list entry is dropped.
        listes.invalidateAll();
        contacts.invalidateAll();
        addGangUser(gang.getGangOwnerUUID(), gang.getGangOwnerName(), gang.getGangId(), "owner");
    }

    /**
     * Add a player to a gang
     * @param uuid              player's UUID
     * @param name              player's name
     * @param gangId            gang's id
     * @param rank              player's rank (owner, member)
     *
     * @apiNote This method will add the player to the gang and update the GangData object of the gang
     */

    public void addGangUser(UUID uuid, String name, Long gangId, String rank) {
        GangUser gangUser = storageManager.addGangUser(uuid, name, gangId, rank);
        // Loads the gang if it is not cached; throws if storage has no gang with this id. The
        // count is changed only on the cached object.
        Objects.requireNonNull(gangs.get(gangId)).setGangMemberCount(Objects.requireNonNull(gangs.get(gangId)).getGangMemberCount() + 1);
        contacts.invalidate("members");
        membersList.invalidate(gangId);
        members.put(uuid, gangUser);

        // Only an online player enters the online map and gets the client packet and the change
        // event; storage and the other caches are updated in either case.
        Player player = Bukkit.getPlayer(uuid);
        if (player == null || !player.isOnline()) {
            return;
        } else {
            onlineMembers.put(uuid, gangUser);
            try {
                GTWClient.instance.getNetworkManager().sendPlayerData(PlayerData.asEmptyPacket().setGang(getGang(gangId).getGangPrefix()), uuid);
                new PlayerGangChangeEvent(player, gangUser).call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a player to a gang with the rank "member" by default
     * @param uuid              player's UUID
     * @param name              player's name
     * @param gangId            gang's id
     */

    public void addGangUser(UUID uuid, String name, Long gangId) {
        addGangUser(uuid, name, gangId, "member");
    }

    /**
     * Remove a player from a gang
     * @param uuid              player's UUID
     * @param gangId            gang's id
     *
     * @apiNote This method will remove the player from the gang and update the cached member data
     */

    public void removeGangUser(UUID uuid, Long gangId) {
        storageManager.removeGangUser(uuid, gangId);
        // Storage lowers the count, so a cached gang lowers it too.
        GangData gang = gangs.getIfPresent(gangId);
        if (gang != null) {
            gang.setGangMemberCount(gang.getGangMemberCount() - 1);
        }
        contacts.invalidate("members");
        membersList.invalidate(gangId);
        // Remove from onlineMembers before invalidating members, because the members loader checks
        // onlineMembers first and would otherwise reload the old GangUser.
        onlineMembers.remove(uuid);
        members.invalidate(uuid);
        Player player = Bukkit.getPlayer(uuid);
        if (player == null || !player.isOnline()) {
            return;
        } else {
            try {
                GTWClient.instance.getNetworkManager().sendPlayerData(PlayerData.asEmptyPacket().setGang(""), uuid);
                new PlayerGangChangeEvent(player, null).call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove a gang
     * @param gangId            gang's id
     *
     * @apiNote This method will remove the gang and all the data linked to it
     */

    public void removeGang(Long gangId) {
        storageManager.removeGang(gangId);
        storageManager.removeContactGang(gangId);
        gangs.invalidate(gangId);
        listes.invalidateAll();
        // Ally and opponent lists may reference the removed gang, so all contact lists are
        // dropped.
        contacts.invalidateAll();
        membersList.invalidate(gangId);
        // Players are collected first and notified only after all cache entries are cleared, so
        // event handlers see the gang already gone.
        List<Player> removedPlayers = new ArrayList<>();
        // Cached and online members are scanned from a copy, so removing entries while iterating
        // does not throw, and an online member missing from the members cache leaves too.
        Map<UUID, GangUser> gangUsers = new HashMap<>(members.asMap());
        gangUsers.putAll(onlineMembers);
        gangUsers.forEach((uuid, gangUser) -> {
            if (gangUser.getGangId().equals(gangId)) {
                onlineMembers.remove(uuid);
                members.invalidate(uuid);
                Player player = Bukkit.getPlayer(uuid);
                if (player == null || !player.isOnline()) {
                    // This return only ends the lambda for this entry, acting like a continue.
                    return;
                } else {
                    removedPlayers.add(player);
                }
            }
        });
        // One try covers the whole loop, so an exception for one player skips the notifications
        // for the players after it.
        try {
            removedPlayers.forEach(player -> {
                GTWClient.instance.getNetworkManager().sendPlayerData(PlayerData.asEmptyPacket().setGang(""), player.getUniqueId());
                new PlayerGangChangeEvent(player, null).call();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit the owner of a gang
     * @param newOwnerUUID             new owner's UUID
     * @param newOwnerName             new owner's name
     * @param lastOwnerUUID            last owner's UUID
     * @param gangId                   gang's id
     * @apiNote This method will edit the owner of the gang and update in cache
     */

    public void setGangOwner(UUID newOwnerUUID, String newOwnerName, UUID lastOwnerUUID, Long gangId) {
        storageManager.editGangOwner(newOwnerUUID, newOwnerName, lastOwnerUUID, gangId);
        // Cached objects are changed in place after storage; if a lookup throws here, storage
        // already holds the new owner.
        Objects.requireNonNull(gangs.get(gangId)).editGangOwner(newOwnerUUID, newOwnerName);
        Objects.requireNonNull(members.get(lastOwnerUUID)).setRank("member");
        Objects.requireNonNull(members.get(newOwnerUUID)).setRank("owner");
        membersList.invalidate(gangId);
    }

    /**
     * Rename a gang
     * @param gangId            gang's id
     * @param gangName          new gang name
     * @param gangPrefix        new gang prefix
     *
     * @apiNote This method will rename the gang and update the GangData object in cache
     */

    public void renameGang(Long gangId, String gangName, String gangPrefix) {
        storageManager.renameGang(gangId, gangName, gangPrefix);
        Objects.requireNonNull(gangs.get(gangId)).setGangName(gangName);
        Objects.requireNonNull(gangs.get(gangId)).setGangPrefix(gangPrefix);
        // A new name changes the gang list, so every list entry is dropped.
        listes.invalidateAll();
        // Online members' clients get the new prefix, as addGangUser sends it.
        onlineMembers.forEach((uuid, gangUser) -> {
            if (gangUser.getGangId().equals(gangId)) {
                GTWClient.instance.getNetworkManager().sendPlayerData(PlayerData.asEmptyPacket().setGang(gangPrefix), uuid);
            }
        });
    }

    /**
     * Edit the rank of a member
     * @param uuid            member's UUID
     * @param rank            new rank
     *
     * @apiNote This method will edit the rank of the member and update the GangUser object in cache
     */

    public void setRankMember(UUID uuid, String rank) {
        storageManager.editMemberRank(uuid, rank);
        Objects.requireNonNull(members.get(uuid)).setRank(rank);
        // Only the UUID is known, not the gang, so every member list is dropped.
        membersList.invalidateAll();
    }

    /**
     * Set the friendly fire of a gang
     * @param gangId            gang's id
     * @param friendlyFire      friendly fire status
     *
     * @apiNote This method will set the friendly fire of the gang and update the GangData object in cache
     */

    public void setGangFriendlyFire(Long gangId, boolean friendlyFire) {
        storageManager.setGangFriendlyFire(gangId, friendlyFire);
        GangData gangData = gangs.get(gangId);
        Objects.requireNonNull(gangData).setGangFriendlyFire(friendlyFire);
    }

    public String checkGangNameReturnOwner(String gangName) {
        return storageManager.checkGangNameReturnOwner(gangName);
    }

    /**
     * Set the home location of a gang
     * @param gangId            gang's id
     * @param gangHome          gang's home location
     *
     * @apiNote This method will set the home location of the gang and update the GangData object in cache
     */

    public void setGangHomeLocation(Long gangId, String gangHome){
        storageManager.setGangHomeLocation(gangId, gangHome);
        // "NULL" is passed to storage as given but cached as a null home location.
        if (!gangHome.equals("NULL")) {
            Objects.requireNonNull(gangs.get(gangId)).setGangHomeLocation(gangHome);
        } else {
            Objects.requireNonNull(gangs.get(gangId)).setGangHomeLocation(null);
        }
    }

    /**
     * Set the home status of a gang
     * @param gangId            gang's id
     * @param status            home status
     *
     * @apiNote This method will set the home status of the gang and update the GangData object in cache
     */

    public void setGangHomeStatus(Long gangId, boolean status){
        storageManager.setGangHomeStatus(gangId, status);
        Objects.requireNonNull(gangs.get(gangId)).setIsGangHome(status);
    }

    /**
     * Set the ally of a gang
     * @param gangId            gang's id
     * @param allyGangId        ally gang's id
     *
     * @apiNote This method will set the ally of the gang and update the list of allies in cache
     */

    public void setAlly(long gangId, long allyGangId) {
        storageManager.setAlly(gangId, allyGangId);
        // Only the ally map changes here, so the opponent map stays cached.
        contacts.invalidate("ally");
        try {
            new GangAllianceFormedEvent(gangId, allyGangId).call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the ally of a gang
     * @param gangId            gang's id
     * @param allyGangId        ally gang's id
     *
     * @apiNote This method will remove the ally of the gang and update the list of allies in cache
     */

    public void removeAlly(long gangId, long allyGangId) {
        storageManager.removeAlly(gangId, allyGangId);
        contacts.invalidate("ally");
        try {
            new GangAllianceBreakEvent(gangId, allyGangId).call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the gang data of a gang in its name
     * @param gangName            gang's name
     * @return                    GangData object
     *
     * @apiNote This method check in the cache for GangData if there is one with the name in input
     */

    @Nullable
    public GangData getGangInName(String gangName) {
        // Exact, case-sensitive name match over cached gangs only; a miss falls back to storage
        // and caches the result.
        for (GangData gang : gangs.asMap().values()) {
            if (gang.getGangName().equals(gangName)) {
                return gang;
            }
        }
        GangData targetGang = storageManager.getGangInName(gangName);
        if (targetGang != null) {
            gangs.put(targetGang.getGangId(), targetGang);
            return targetGang;
        }
        return null;
    }

    /**
     * Check if a gang name is already used
     * @param gangName            gang's name
     * @return                    true if the gang name is already used
     *
     * @apiNote This method checks the storage for a gang with the name in input
     */

    public boolean checkGangName(String gangName) {
        return storageManager.checkGangName(gangName);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Reads storage directly and puts the same object into the members cache, as addGangUser
        // does; players with no gang user are not stored.
        GangUser user = storageManager.getGangUser(event.getPlayer().getUniqueId());
        if (user != null) {
            members.put(event.getPlayer().getUniqueId(), user);
            onlineMembers.put(event.getPlayer().getUniqueId(), user);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        onlineMembers.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Removing a missing key does nothing, so handling both kick and quit is harmless.
     */
    @EventHandler
    public void onPlayerKick(PlayerKickEvent event) {
        onlineMembers.remove(event.getPlayer().getUniqueId());
    }

    // Getters

    /**
     * Get the contacts of a gang from the cache
     * @param listName              list name
     * @param gangId                gang's id
     *
     * @apiNote The list is loaded if it is not present in cache
     */

    public List<Long> getContacts(String listName, Long gangId) {
        // For any listName other than "ally" or "opponent" the loader returns null, so this throws
        // NullPointerException. An unknown gangId returns null.
        return contacts.get(listName).get(gangId);
    }

    public Map<Long, List<Long>> getContacts(String listName) {
        return contacts.get(listName);
    }

    public GangUser getMember(UUID uuid) {
        return members.get(uuid);
    }

    public GangData getGang(Long gangId) {
        return gangs.get(gangId);
    }

    public List<GangData> getListes(String listName) {
        return listes.get(listName);
    }
    public List<GangUser> getMembers(Long gangId) {
        return membersList.get(gangId);
    }

    /**
     * Loader for the members cache. An online entry is returned as the same object, so rank
     * changes made through members also show in onlineMembers.
     */
    public GangUser getGangUser(UUID uuid) {
        if (onlineMembers.containsKey(uuid)) {
            return onlineMembers.get(uuid);
        } else {
            return storageManager.getGangUser(uuid);
        }
    }

    // Data Loaders

    public List<GangData> getDataList(String listName) {
        if (listName.equals("gangs")) {
            return storageManager.getGangList("gangId");
        } else {
            return null;
        }
    }

    public Map<Long, List<Long>> getContactsList(String listName) {
        if (listName.equals("ally")) {
            return storageManager.getAllyList();
        } else if (listName.equals("opponent")) {
            return storageManager.getOpponentList();
        } else {
            return null;
        }
    }

    public List<GangUser> getMembersList(Long gangId) {
        return storageManager.getMembersList(gangId);
    }

    // Online Gang Members

    public Map<UUID, GangUser> getOnlineMembers() {
        // Returns the live map, not a copy; changes by callers affect this cache.
        return onlineMembers;
    }
}
