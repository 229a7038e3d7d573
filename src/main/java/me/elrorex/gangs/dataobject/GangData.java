package me.elrorex.gangs.dataobject;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * GangData
 * This object is used to represent data
 * on a gang and is cached into memory
 * with CacheManager.
 */
public class GangData {

    private Long gangId;
    private String gangName;
    private String gangPrefix;
    private UUID gangOwnerUUID;
    private String gangOwnerName;
    /**
     * Held as a plain value and never recomputed from members; it changes only through the
     * constructor and setGangMemberCount.
     */
    private Integer gangMemberCount;
    /**
     * Boxed Boolean; callers that unbox it, such as the PvP listeners and the pvp placeholder,
     * throw if it is null.
     */
    private Boolean gangFriendlyFire;
    private Boolean isGangHome;
    /**
     * Annotated nullable, and nothing here keeps it in step with isGangHome, so callers should
     * update both flags together.
     */
    @Nullable
    private String GangHomeLocation;

    /**
     * This is used to parse in necessary information in order to edit
     * the gang owner. This is also used after the gang owner leaves.
     * @param gangOwnerUUID The new gang owner UUID
     * @param gangOwnerName The new gang owner Name (used when they are offline)
     */
    public void editGangOwner(UUID gangOwnerUUID, String gangOwnerName){
        // The UUID and the name are replaced together so the name shown for an offline owner
        // always matches the owner UUID.
        this.gangOwnerUUID = gangOwnerUUID;
        this.gangOwnerName = gangOwnerName;
    }

    /**
     * Instantiation of GangData
     * @param gangId The id of the gang
     * @param gangName The name of the gang
     * @param gangPrefix The prefix of the gang
     * @param gangOwnerUUID The UUID of the owner of the gang
     * @param gangOwnerName The name of the owner
     * @param gangMemberCount The amount of members in the gang
     * @param gangFriendlyFire Whether player vs player is enabled
     * @param isGangHome Whether the gang has a home
     * @param GangHomeLocation The location string of gang home
     */
    public GangData(Long gangId,
                    String gangName,
                    String gangPrefix,
                    UUID gangOwnerUUID,
                    String gangOwnerName,
                    Integer gangMemberCount,
                    Boolean gangFriendlyFire,
                    Boolean isGangHome,
                    @Nullable String GangHomeLocation) {
        this.gangId = gangId;
        this.gangName = gangName;
        this.gangPrefix = gangPrefix;
        this.gangOwnerUUID = gangOwnerUUID;
        this.gangOwnerName = gangOwnerName;
        this.gangMemberCount = gangMemberCount;
        this.gangFriendlyFire = gangFriendlyFire;
        this.isGangHome = isGangHome;
        this.GangHomeLocation = GangHomeLocation;
    }

    /**
     * Get gang Id
     * @return The gang id
     */
    public Long getGangId() {
        return gangId;
    }

    /**
     * Sets gang Id
     * @param gangId the gang Id
     */
    public void setGangId(Long gangId){
        // Only the field changes here; any cache keyed by the old id is left as it was.
        this.gangId = gangId;
    }

    /**
     * Gets gang name
     * @return The gang name
     */
    public String getGangName() {
        return gangName;
    }
    /**
     * Sets gang name
     * @param gangName the changed gang name
     */
    public void setGangName(String gangName){
        this.gangName = gangName;
    }

    /**
     * Gets gang prefix
     * @return The gang prefix
     */
    public String getGangPrefix() {
        return gangPrefix;
    }
    /**
     * Sets gang prefix
     * @param gangPrefix the changed gang prefix
     */
    public void setGangPrefix(String gangPrefix){
        this.gangPrefix = gangPrefix;
    }

    /**
     * Gets current gang owner UUID
     * @return The gang owner UUID
     */
    public UUID getGangOwnerUUID() {
        return gangOwnerUUID;
    }

    /**
     * Gets current gang Owner Name
     * @return The gang Owner name
     */
    public String getGangOwnerName() {
        return gangOwnerName;
    }

    /**
     * Gets gang member count
     * @return The gang member count
     */
    public Integer getGangMemberCount() {
        return gangMemberCount;
    }

    /**
     * Sets gang member count
     * @param gangMemberCount the changed gang member count
     */
    public void setGangMemberCount(Integer gangMemberCount){
        this.gangMemberCount = gangMemberCount;
    }

    /**
     * Gets the gangs current friendly fire status
     * @return Whether the gang has friendly fire enabled.
     */
    public Boolean getGangFriendlyFire() {
        return gangFriendlyFire;
    }

    /**
     * Sets the gangs friendly fire status
     * @param gangFriendlyFire true is on. false is off
     */
    public void setGangFriendlyFire(Boolean gangFriendlyFire) {
        this.gangFriendlyFire = gangFriendlyFire;
    }

    /**
     * Checks for a gang home
     * @return If the gang has a home.
     */
    public Boolean getIsGangHome() {
        return isGangHome;
    }

    /**
     * Sets whether the gang has a home
     * @param gangHome Whether the gang has a home.
     */
    public void setIsGangHome(Boolean gangHome) {
        isGangHome = gangHome;
    }

    /**
     * Gets the current gang home.
     * @return The gangs home location string.
     */
    @Nullable
    public String getGangHomeLocation() {
        return GangHomeLocation;
    }

    /**
     * Sets the current gang home
     * @param GangHomeLocation The gang home string location
     */
    public void setGangHomeLocation(@Nullable String GangHomeLocation) {
        this.GangHomeLocation = GangHomeLocation;
    }

}
