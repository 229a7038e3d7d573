/*
 * Tracks gang invites in a static map keyed by the invited player's UUID, so a player can hold one
 * pending invite at a time. Creating an invite also schedules its removal, and lookups and deletes
 * read and change the same map.
 */
package me.elrorex.gangs.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.elrorex.gangs.Gang;
import me.elrorex.gangs.dataobject.GangInvite;

public class GangInviteUtils {

    /**
     * Returns the live map, so changes made through it affect every other method here.
     */
    public static Map<UUID, GangInvite> getInvites() {
        return invites;
    }

    private static Map<UUID, GangInvite> invites = new HashMap<>();

    public static GangInvite createInvite(UUID senderUUID, String senderName, UUID inviteUUID, String inviteName,
            Long senderGangId) {
        if (!invites.containsKey(inviteUUID)) {
            GangInvite invite = new GangInvite(senderUUID, senderName, inviteUUID, inviteName, senderGangId);
            invites.put(inviteUUID, invite);

            // Removes this invite after a delay of 20 * 60 = 1200 scheduler units, unless it is
            // deleted earlier; a newer invite to the same player stays.
            Gang.getPlugin().getScheduler().runLater(20 * 60, () -> invites.remove(inviteUUID, invite));

            return invite;
        }
        // Null means the player already has a pending invite, which is left unchanged.
        return null;
    }

    public static void deleteInvite(UUID inviteUUID) {
        try {
            invites.remove(inviteUUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GangInvite searchInvite(UUID inviteUUID) {
        return invites.getOrDefault(inviteUUID, null);
    }
}
