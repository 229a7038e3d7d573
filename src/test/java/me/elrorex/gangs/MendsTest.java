/*
 * Each test empties the plugins folder, starts a fresh server and builds its gangs through
 * TestServer.gang, which joins the players, gives the owner money and has the others accept an
 * invite. It then types console lines and checks the printed text. Stopping and starting again
 * makes a new server over the same folder. The plug-in must then load gangs from storage, and the
 * players are offline until their join lines run.
 */
package me.elrorex.gangs;

import static me.elrorex.gangs.TestServer.assertHas;
import static me.elrorex.gangs.TestServer.assertLacks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Mended faults: a new gang's member count and home, disband of online members, the gang list after a
 * rename, rank changes seen by placeholders, and the home cooldown. MembershipTest covers the others.
 */
class MendsTest {
    /**
     * Assigned at the start of every test, so the shared stop() below can shut down whichever
     * server the test left running.
     */
    private TestServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void newGangCountsOneMemberAndAllowsHomeTeleport() throws Exception {
        TestServer.reset();
        server = TestServer.start();
        server.gang("Reds", "Alice");
        assertHas(server.run("Alice /gang info", "papi Alice %gang_count%"), "Members (1/10): Alice", "[papi] 1");
        assertHas(server.run("Alice /gang sethome", "Alice /gang home"), "Teleporting to the gang home.");
    }

    @Test
    void disbandRemovesOnlineMembersMissingFromTheMembersCache() throws Exception {
        TestServer.reset();
        server = TestServer.start();
        server.gang("Reds", "Alice", "Bob");
        // The restart leaves Alice and Bob offline, so they reach the plug-in only through the
        // join lines that follow.
        server.stop();
        server = TestServer.start();
        server.run("join Alice", "join Bob");
        // Bob joined after the restart, yet disband must still send him a packet with an empty
        // gang.
        assertHas(server.run("Alice /gang disband confirm"), "[packet to Bob] PlayerData{gang=\"\"}");
        // The placeholder, /gang info and a hit between the former gang mates must all show that
        // Bob no longer has a gang, and the hit must print "not cancelled".
        String after = server.run("papi Bob %gang_name%", "Bob /gang info", "hit Alice Bob");
        assertHas(after, "[papi] No gang", "[Bob] [Gangs] You are in no gang", "not cancelled");
        assertLacks(after, "Exception");
    }

    @Test
    void gangListShowsTheNewNameAfterRename() throws Exception {
        TestServer.reset();
        server = TestServer.start();
        server.gang("Reds", "Alice");
        // The list is produced once under the old name before the rename, so the second listing
        // shows whether the rename reached it.
        server.run("Alice /gang list", "Alice /gang rename Crims");
        String list = server.run("Alice /gang list");
        assertHas(list, "1. Crims");
        assertLacks(list, "Reds");
    }

    @Test
    void rankChangeReachesPlaceholdersOfAPlayerLookedUpBeforeJoining() throws Exception {
        TestServer.reset();
        server = TestServer.start();
        server.gang("Reds", "Alice", "Bob");
        server.stop();
        server = TestServer.start();
        // Alice looks Bob up while he is offline, then he joins, and only then is his rank
        // changed.
        server.run("join Alice", "Alice /gang info -u Bob", "join Bob", "Alice /gang setrank Bob moderator");
        assertHas(server.run("papi Bob [%gang_rank%]"), "[papi] [Moderator]");
    }

    @Test
    void homeCooldownLastsTheConfiguredSeconds() throws Exception {
        // The two strings form one pair: the cooldown of 30 in the jar's config.yml becomes 2. If
        // the text does not match exactly, replace changes nothing.
        TestServer.reset("teleport-home-cooldown: 30", "teleport-home-cooldown: 2");
        server = TestServer.start();
        server.gang("Reds", "Alice");
        server.run("Alice /gang sethome", "Alice /gang home");
        assertHas(server.run("Alice /gang home"), "Wait 1 seconds before the next teleport.");
        // 2100 ms is the 2-second cooldown plus 100 ms of margin, so the next home command must be
        // allowed.
        Thread.sleep(2100);
        assertHas(server.run("Alice /gang home"), "Teleporting to the gang home.");
    }
}
