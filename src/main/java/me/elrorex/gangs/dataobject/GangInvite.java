package me.elrorex.gangs.dataobject;

import java.util.Date;
import java.util.UUID;

/**
 * GangInvite
 * This object is used to track gang invites. This
 * object consists of the information of the person who
 * sent the invite, their UUID, their name, the person that
 * is invited to join, their UUID, their name, and the gang
 * ID along with the date that the invite was sent
 */
public class GangInvite {

    private UUID senderUUID;
    private String senderName;
    private UUID inviteUUID;
    private String inviteName;
    private Long senderGangId;
    /**
     * Package-private and final, so it cannot be reassigned after construction; other fields have
     * no setters either.
     */
    final Date inviteTime;

    /**
     * Instantiation of GangInvite
     * @param senderUUID The sender uuid
     * @param senderName The sender's name
     * @param inviteUUID The uuid of the person being invited
     * @param inviteName The name of the person being invited
     * @param senderGangId The gang id  of the player sending the invite
     */
    public GangInvite(UUID senderUUID,
                      String senderName,
                      UUID inviteUUID,
                      String inviteName,
                      Long senderGangId){
        this.senderUUID = senderUUID;
        this.senderName = senderName;
        this.inviteUUID = inviteUUID;
        this.inviteName = inviteName;
        this.senderGangId = senderGangId;
        // Unlike GangContact, which stores an expiry in epoch milliseconds, this records the
        // creation moment, and any timeout has to be worked out from it by the caller.
        this.inviteTime = new Date();
    }

    /**
     * Get sender's uuid
     * @return The sender's uuid
     */
    public UUID getSenderUUID(){
        return senderUUID;
    }
    /**
     * Get sender's name
     * @return The sender's name
     */
    public String getSenderName(){
        return senderName;
    }
    /**
     * Get invites uuid
     * @return The invites uuid
     */
    public UUID getInviteUUID(){
        return inviteUUID;
    }
    /**
     * Get invites name
     * @return The invites name
     */
    public String getInviteName(){
        return inviteName;
    }
    /**
     * Get sender's gang Id
     * @return The sender's gang id
     */
    public Long getSenderGangId(){
        return senderGangId;
    }
    /**
     * Get invite date
     * @return The invites date
     */
    public Date getInviteTime(){
        // Returns the stored Date itself; Date is mutable, so a caller that changes it changes
        // this invite's time.
        return inviteTime;
    }

}
