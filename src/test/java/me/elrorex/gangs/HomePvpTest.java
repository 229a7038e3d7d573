/*
 * JUnit tests for gang friendly fire, the gang home and how hits between players are settled, run
 * against a TestServer driven by text steps. Each test resets to the default config, starts a
 * fresh server and stops it afterwards. Melee hits come from the hit step. Client-mod hits come
 * from clienthit or from EntityDamagedEvent objects posted through GTWClient.proxy, and each kind
 * of hit is checked for whether it was cancelled.
 */
package me.elrorex.gangs;

import static me.elrorex.gangs.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.grandtheftwarzone.gtwclient.api.event.EntityDamagedEvent;
import com.grandtheftwarzone.gtwclient.mod.GTWClient;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Friendly fire, the gang home and the PvP rules (J16 to J20, J25, J26). */
class HomePvpTest {
    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        // No config changes are passed, so the defaults apply.
        TestServer.reset();
        server = TestServer.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void pvpSwitchesFriendlyFire() {
        server.gang("Reds", "Alice", "Bob", "Carol");
        server.run("Alice /gang setrank Carol moderator");
        // A plain member is refused, and the message names the sender's rank.
        assertHas(server.run("Bob /gang pvp off"), "Only the owner or a moderator can switch friendly fire; you are member.");
        // Friendly fire starts on, so switching it on again is refused.
        assertHas(server.run("Alice /gang pvp on"), "Friendly fire is already on.");
        assertHas(server.run("Alice /gang pvp maybe"), "Usage: /gang pvp [on|off]");
        // With no argument, pvp toggles, here from on to off. A moderator may do this, and the
        // other online members are told who switched it.
        assertHas(server.run("Carol /gang pvp"), "[Carol] [Gangs] Friendly fire is now off.",
                "[Bob] [Gangs] Carol switched friendly fire off.", "[Alice] [Gangs] Carol switched friendly fire off.");
        // The on and off words match regardless of case.
        assertHas(server.run("Alice /gang pvp ON", "Alice /gang info"), "Friendly fire is now on.", "Friendly fire: on");
    }

    @Test
    void sethomeStoresTheLocationAndDelhomeClearsIt() {
        server.gang("Reds", "Alice", "Bob");
        assertHas(server.run("Bob /gang sethome"), "Only the owner or a moderator can set the gang home.");
        assertHas(server.run("Alice /gang delhome"), "The gang has no home.");
        // The sethome message floors the coordinates: 10.5 gives 10 and -5.5 gives -6.
        assertHas(server.run("tp Alice nether 10.5 70 -5.5", "Alice /gang sethome", "Alice /gang info"),
                "The gang home is set at 10 70 -6.", "Home: set, teleport on");
        assertHas(server.run("Bob /gang delhome"), "Only the owner or a moderator can clear the gang home.");
        // After delhome, both info and home report that there is no home.
        assertHas(server.run("Alice /gang delhome", "Alice /gang info", "Bob /gang home"), "The gang home is cleared.",
                "Home: not set", "[Bob] [Gangs] The gang has no home.");
    }

    @Test
    void homeTeleportsToTheStoredHome() {
        server.gang("Reds", "Alice", "Bob");
        assertHas(server.run("Bob /gang home"), "[Bob] [Gangs] The gang has no home.");
        server.run("tp Alice nether 10.5 70 -5.5", "Alice /gang sethome");
        // The teleport uses the stored coordinates unrounded, 10.5 and -5.5, not the floored
        // values from the sethome message.
        assertHas(server.run("Bob /gang home"), "[Bob] [Gangs] Teleporting to the gang home.",
                "[Bob] teleported to nether 10.5 70.0 -5.5 0.0 0.0", "[Bob] sound ENTITY_ENDERMEN_TELEPORT");
        // A second teleport straight away is held back by a wait.
        assertHas(server.run("Bob /gang home"), "seconds before the next teleport.");
    }

    @Test
    void homeOnOffSwitchesTeleport() {
        server.gang("Reds", "Alice", "Bob");
        server.run("Alice /gang sethome");
        assertHas(server.run("Bob /gang home off"), "Only the owner or a moderator can switch home teleport.");
        assertHas(server.run("Alice /gang home on"), "Home teleport is already on.");
        // Only on and off are accepted as arguments.
        assertHas(server.run("Alice /gang home sideways"), "Usage: /gang home [on|off]");
        assertHas(server.run("Alice /gang home off"), "[Alice] [Gangs] Home teleport is now off.",
                "[Bob] [Gangs] Alice switched home teleport off.");
        // While teleport is off, a member is told it is switched off, and the owner is also given
        // the command to switch it back on.
        assertHas(server.run("Bob /gang home", "Alice /gang home"), "[Bob] [Gangs] Home teleport is switched off in your gang.",
                "[Alice] [Gangs] Home teleport is switched off: /gang home on switches it on.");
        assertHas(server.run("Alice /gang home on", "Bob /gang home"), "Home teleport is now on.", "[Bob] teleported to");
    }

    @Test
    void meleeHitsFollowTheGangRule() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol");
        server.gang("Greens", "Dave");
        server.run("join Erin");
        // Friendly fire is on by default, so a hit within Reds goes through.
        assertEquals("[hit] Alice -> Bob: not cancelled", server.run("hit Alice Bob"));
        server.run("Alice /gang pvp off");
        // With friendly fire off, the attacker gets a message and a sound before the hit is
        // cancelled, in that order.
        assertEquals("[Alice] Friendly fire is off in your gang.\n[Alice] sound BLOCK_NOTE_BASS\n[hit] Alice -> Bob: cancelled",
                server.run("hit Alice Bob"));
        server.run("Alice /gang ally Blues", "Carol /gang answer Reds accept");
        // Blues is now allied with Reds, and while Reds has friendly fire off, Carol's hit on
        // Alice is cancelled.
        assertHas(server.run("hit Carol Alice"), "[Carol] You cannot hurt an ally.", "[hit] Carol -> Alice: cancelled");
        server.run("Alice /gang pvp on");
        // With Reds' friendly fire back on, the ally hit goes through too.
        assertEquals("[hit] Carol -> Alice: not cancelled", server.run("hit Carol Alice"));
        // Hits from a gang that is not allied, or to or from a player with no gang, are not
        // cancelled in either direction.
        assertEquals("[hit] Dave -> Alice: not cancelled\n[hit] Erin -> Alice: not cancelled\n[hit] Alice -> Erin: not cancelled",
                server.run("hit Dave Alice", "hit Erin Alice", "hit Alice Erin"));
    }

    @Test
    void clientModHitsFollowTheSameRule() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol");
        server.run("join Erin", "Alice /gang pvp off", "Alice /gang ally Blues", "Carol /gang answer Reds accept");
        // clienthit applies the same rules as hit and prints its result under its own tag.
        assertHas(server.run("clienthit Alice Bob"), "[Alice] Friendly fire is off in your gang.", "[clienthit] Alice -> Bob: cancelled");
        assertHas(server.run("clienthit Carol Bob"), "[Carol] You cannot hurt an ally.", "[clienthit] Carol -> Bob: cancelled");
        assertHas(server.run("clienthit Erin Bob"), "[clienthit] Erin -> Bob: not cancelled");
        UUID alice = Bukkit.getOfflinePlayer("Alice").getUniqueId();
        UUID bob = Bukkit.getOfflinePlayer("Bob").getUniqueId();
        // An event built from Bob's and Alice's UUIDs plus a random one is cancelled like a direct
        // hit inside Reds.
        EntityDamagedEvent arrow = new EntityDamagedEvent(bob, UUID.randomUUID(), alice, 1f);
        // The event is posted through the client mod proxy on the server's main thread and checked
        // after that returns.
        server.standIn().onMainThread(() -> GTWClient.proxy.postDamageEvent(arrow));
        assertTrue(arrow.isCancelled());
        // UUIDs that belong to no player leave the event uncancelled.
        EntityDamagedEvent nobody = new EntityDamagedEvent(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), 1f);
        server.standIn().onMainThread(() -> GTWClient.proxy.postDamageEvent(nobody));
        assertFalse(nobody.isCancelled());
        // Switching friendly fire back on lets client hits inside the gang through again.
        assertHas(server.run("Alice /gang pvp on", "clienthit Alice Bob"), "[clienthit] Alice -> Bob: not cancelled");
    }
}
