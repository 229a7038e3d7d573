/*
 * Before each test the plugins folder is reset to the jar and its unchanged config.yml, which
 * stores data in SQLite. Most tests start with Vault, while one leaves Vault out so the plug-in
 * must disable itself. The checks read the printed output, files under plugins/Gangs and the
 * tables in storage.db. The damage listener is tested by posting an event straight to the client
 * mod's proxy once the server has stopped. Help and tab completion are checked against the exact
 * text printed for players with and without gangs or ranks.
 */
package me.elrorex.gangs;

import static me.elrorex.gangs.TestServer.assertHas;
import static me.elrorex.gangs.TestServer.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import com.grandtheftwarzone.gtwclient.api.event.EntityDamagedEvent;
import com.grandtheftwarzone.gtwclient.mod.GTWClient;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Enable, enable without Vault, disable, help and tab completion (J1 to J4, J24). */
class ServerLifecycleTest {
    private TestServer server;

    @BeforeEach
    void reset() throws Exception {
        // No replacements are given, so config.yml is the jar's own.
        TestServer.reset();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void enableCopiesResourcesMakesTablesAndRegistersGang() throws Exception {
        server = TestServer.start();
        assertHas(server.run(), "Database successfully established connection", "Creating successfully completed!");
        assertTrue(Files.exists(Path.of("plugins/Gangs/lang.yml")));
        // Opens the SQLite file the plug-in made and looks up each table by name through the JDBC
        // metadata. next() is true only when the table exists, and a failure message names the
        // table.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:plugins/Gangs/storage.db")) {
            for (String table : new String[]{"gangs", "gang_member", "gang_ally", "gang_opponent"}) {
                try (ResultSet tables = connection.getMetaData().getTables(null, null, table, null)) {
                    assertTrue(tables.next(), table);
                }
            }
        }
        assertHas(server.run("join Alice", "Alice /gang", "papi Alice %gang_name%"),
                "[Alice] ---- Gangs ----", "[papi] No gang");
        // gang() returns everything printed while the owner joins, gets money and creates the
        // gang.
        assertHas(server.gang("Reds", "Alice"), "[Alice] [Gangs] You created the gang Reds.");
    }

    @Test
    void enableWithoutVaultDisablesThePlugin() {
        server = TestServer.startWithoutVault();
        assertHas(server.run(), "[Gangs] [Gangs] - Disabled due to no Vault (1.7) dependency found!", "Gangs: Goodbye!");
        assertFalse(Bukkit.getPluginManager().getPlugin("Gangs").isEnabled());
        // Once the plug-in is disabled, /gang must get the server's disabled answer and not the
        // plug-in's help.
        assertHas(server.run("join Alice", "Alice /gang"), "plug-in is disabled");
    }

    @Test
    void disableUnregistersTheClientDamageListener() {
        server = TestServer.start();
        server.gang("Reds", "Alice", "Bob");
        // clienthit goes through the client mod's proxy. With pvp off, a hit between gang mates is
        // cancelled there.
        assertHas(server.run("Alice /gang pvp off", "clienthit Alice Bob"), "[clienthit] Alice -> Bob: cancelled");
        assertHas(server.run("stop"), "Gangs: Goodbye!");
        // The event names Bob as the one hurt and Alice as both the direct and the real damager,
        // with 1 damage. postDamageEvent is false only if no listener cancels it, so after stop
        // the plug-in's listener must be gone.
        EntityDamagedEvent hit = new EntityDamagedEvent(Bukkit.getOfflinePlayer("Bob").getUniqueId(),
                Bukkit.getOfflinePlayer("Alice").getUniqueId(), Bukkit.getOfflinePlayer("Alice").getUniqueId(), 1f);
        assertFalse(GTWClient.proxy.postDamageEvent(hit));
    }

    @Test
    void helpFollowsTheRank() {
        server = TestServer.start();
        String noGang = server.run("join Alice", "Alice /gang help");
        assertHas(noGang, "[Alice] ---- Gangs ----");
        server.gang("Reds", "Alice", "Bob", "Carol");
        server.run("Alice /gang setrank Carol moderator");
        // The help header shows the rank, and only the owner's help lists disband.
        assertHas(server.run("Alice /gang"), "[Alice] ---- Gangs (owner) ----", "/gang disband [confirm]");
        assertHas(server.run("Bob /gang"), "[Bob] ---- Gangs (member) ----");
        assertHas(server.run("Carol /gang help"), "[Carol] ---- Gangs (moderator) ----");
        // run() already strips § codes, so any & left means a colour code was never translated.
        assertLacks(server.run("Alice /gang"), "&");
    }

    @Test
    void tabCompletesSubcommandsAndTheirWords() {
        server = TestServer.start();
        server.run("join Alice");
        // The names come in registration order, with help first, because the command adds it
        // before its own subcommands.
        assertEquals("[tab] help create disband invite join leave kick convey setrank rename pvp sethome delhome home"
                + " list ally answer unally info", server.run("tab Alice /gang "));
        assertEquals("[tab] pvp", server.run("tab Alice /gang pv"));
        assertEquals("[tab] on off", server.run("tab Alice /gang pvp "));
        // Both on and off start with the typed o, so neither is filtered out.
        assertEquals("[tab] on off", server.run("tab Alice /gang home o"));
        assertEquals("[tab] deny allow", server.run("tab Alice /gang join "));
        assertEquals("[tab] confirm", server.run("tab Alice /gang disband "));
        // Two tab lines in one run are joined by a newline. convey with no player yet suggests
        // nothing, which prints as "[tab] ".
        assertEquals("[tab] confirm\n[tab] ", server.run("tab Alice /gang convey Bob ", "tab Alice /gang convey "));
        // Only the ranks below owner are offered.
        assertEquals("[tab] moderator member", server.run("tab Alice /gang setrank Bob "));
        assertEquals("[tab] accept", server.run("tab Alice /gang answer Reds a"));
    }
}
