package me.elrorex.gangs.dataobject;

import java.util.UUID;

/**
 * GangUser
 * This object is used to represent data
 * on a user and is cached into memory
 * with CacheManager.
 */
public class GangUser {

    private UUID uuid;
    private String playerName;
    /**
     * There is no setter for the gang id, so moving a player to another gang needs a new GangUser.
     */
    private Long gangId;
    /**
     * Free-form string; the placeholder expansion recognises "owner", "moderator" and "member"
     * exactly, and shows anything else as no rank.
     */
    private String rank;

    /**
     * Instantiation of GangUser
     * @param uuid The UUID of the player
     * @param playerName The name of the player
     * @param gangId The gang id of the player
     * @param rank The rank of the player
     */
    public GangUser(UUID uuid, String playerName, Long gangId, String rank) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.gangId = gangId;
        this.rank = rank;
    }

    /**
     * Get their UUID
     * @return The user's uuid
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Get their name
     * @return The user's name
     */
    public String getPlayerName() {
        return playerName;
    }

    /**
     * Get their gang Id
     * @return The user's gang Id
     */
    public Long getGangId() {
        return gangId;
    }

    /**
     *  Get their Rank
     * @return The user's rank
     */
    public String getRank() {
        return rank;
    }

    /**
     * Set their Rank
     * @param rank The user's rank
     */
    public void setRank(String rank){
        this.rank = rank;
    }
}
