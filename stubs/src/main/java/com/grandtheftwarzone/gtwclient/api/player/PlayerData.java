// Stand-in for the client mod's server side, written from this project's callers; not the real mod.
package com.grandtheftwarzone.gtwclient.api.player;

/** A packet of player data for the client; only the fields set on it are sent. */
public class PlayerData {
    private String gang;

    public static PlayerData asEmptyPacket() {
        return new PlayerData();
    }

    public PlayerData setGang(String gang) {
        this.gang = gang;
        return this;
    }

    @Override
    public String toString() {
        return "PlayerData{gang=\"" + gang + "\"}";
    }
}
