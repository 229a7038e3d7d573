// Stand-in for the client mod's server side, written from this project's callers; not the real mod.
package com.grandtheftwarzone.gtwclient.mod;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.grandtheftwarzone.gtwclient.api.event.EntityDamagedEvent;
import com.grandtheftwarzone.gtwclient.api.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** The mod: its proxy takes damage listeners, its network manager sends packets to clients. */
public class GTWClient {
    public static final Proxy proxy = new Proxy();
    public static final GTWClient instance = new GTWClient();

    private final NetworkManager networkManager = new NetworkManager();

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public static class Proxy {
        private final List<Consumer<EntityDamagedEvent>> damageListeners = new CopyOnWriteArrayList<>();

        public void registerEventDamageListener(Consumer<EntityDamagedEvent> listener) {
            damageListeners.add(listener);
        }

        public void unregisterEventDamageListener(Consumer<EntityDamagedEvent> listener) {
            damageListeners.remove(listener);
        }

        /** Hands a damage event to every listener; true when one cancelled it. */
        public boolean postDamageEvent(EntityDamagedEvent event) {
            damageListeners.forEach(listener -> listener.accept(event));
            return event.isCancelled();
        }
    }

    /** Prints each packet instead of sending it, since there is no client. */
    public static class NetworkManager {
        private Consumer<String> console = System.out::println;

        public void setConsole(Consumer<String> console) {
            this.console = console;
        }

        public void sendPlayerData(PlayerData data, UUID player) {
            Player online = Bukkit.getPlayer(player);
            console.accept("[packet to " + (online == null ? player : online.getName()) + "] " + data);
        }
    }
}
