package me.elrorex.gangs.dataobject;

import java.util.UUID;

/**
 * GangContact
 * This object is used to track gang contacts such as requests to ally or
 * enemy.
 */
public class GangContact {
    /**
     * Primitive constructor arguments are boxed into these fields, so the getters never return
     * null for the ids of contacts built here.
     */
    private Long senderGangId;
    private Long targetGangId;
    private UUID senderUUID;
    private Long time;

    /**
     * Instantiation of GangContact
     * @param senderGangId The gang id of the person sending the contact
     * @param targetGangId The gang id of the person receiving the contact
     * @param senderUUID The player's UUID of the person sending the contact
     */
    public GangContact(long senderGangId, long targetGangId, UUID senderUUID) {
        this.senderGangId = senderGangId;
        this.senderUUID = senderUUID;
        this.targetGangId = targetGangId;
        // The stored time is an expiry, not a creation time: 60000 ms ahead, so a contact made at
        // 1,000,000 ms expires at 1,060,000 ms.
        this.time = System.currentTimeMillis() + 60000;
    }

    /**
     * Get the sender's gang id
     * @return The sender's gang id
     */
    public Long getSenderGangId(){
        return senderGangId;
    }

    /**
     * Get the target's gang id
     * @return The target's gang id
     */
    public Long getTargetGangId(){
        return targetGangId;
    }

    /**
     * Get the sender's UUID
     * @return The sender's UUID
     */
    public UUID getSenderUUID(){
        return senderUUID;
    }

    /**
     * Get the time in unix time when the contact will expire
     * @return The expiration time in unix
     */
    public Long getTime(){
        return time;
    }

}
