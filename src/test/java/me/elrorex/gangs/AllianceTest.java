/*
 * JUnit tests that drive a TestServer with text steps and check the lines it prints. Each step
 * given to server.run is either a player command such as "Alice /gang ally Blues" or a server
 * action such as join, quit, papi or hit. The returned text is searched with assertHas and
 * assertLacks or compared whole. Each test resets and starts a fresh server and stops it
 * afterwards, and server.gang builds a gang whose first named player is the owner and the rest are
 * members. The helpers turn names into the gang IDs, UUIDs and sorted name lists that the
 * assertions compare.
 */
package me.elrorex.gangs;

import static me.elrorex.gangs.TestServer.assertHas;
import static me.elrorex.gangs.TestServer.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.event.GangAllianceBreakEvent;
import me.elrorex.gangs.event.GangAllianceFormedEvent;
import me.elrorex.gangs.event.PlayerGangChangeEvent;
import me.elrorex.gangs.utils.GangUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Alliances, placeholders, online tracking, client labels, events and lookups (J21 to J23, J27 to J30). */
class AllianceTest {
    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        // The ally limit in force is 1, as the last refusal in allyRefusals shows, so one accepted
        // alliance fills it.
        TestServer.reset("max-gang-ally: 3", "max-gang-ally: 1");
        server = TestServer.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Reads the gang ID from the plugin's cache by stripped name. The expected event lines embed
     * these IDs, so this is called while the gang still exists.
     */
    private static long id(String gang) {
        return Gang.getPlugin().getCacheManager().getGangInName(gang).getGangId();
    }

    private static UUID uuid(String player) {
        return Bukkit.getOfflinePlayer(player).getUniqueId();
    }

    /**
     * Sorting makes the comparison independent of the order in which the online lists come back.
     */
    private static List<String> names(List<Player> players) {
        return players.stream().map(Player::getName).sorted().toList();
    }

    @Test
    void allyAnswerAndUnally() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol", "Dave");
        // The request goes to the target gang's owner, Carol, together with the command that
        // answers it.
        assertHas(server.run("Alice /gang ally Blues"), "[Alice] [Gangs] You asked Blues for an alliance.",
                "[Carol] [Gangs] Reds asks Blues for an alliance: /gang answer Reds accept or deny");
        // Accepting tells both sides and fires GangAllianceFormedEvent, with the asking gang as
        // gang1 and the answering gang as gang2.
        assertHas(server.run("Carol /gang answer Reds accept"), "[Carol] [Gangs] Your gang is now allied with Reds.",
                "[Alice] [Gangs] Blues accepted the alliance.", "[Dave] [Gangs] Your gang is now allied with Reds.",
                "[Bob] [Gangs] Your gang is now allied with Blues.",
                "[event] GangAllianceFormedEvent gang1=" + id("Reds") + " gang2=" + id("Blues"));
        assertHas(server.run("Alice /gang info", "Carol /gang info"), "Allies: Blues", "Allies: Reds");
        // Only the owner may end an alliance, and Bob is a plain member of Reds.
        assertHas(server.run("Bob /gang unally Blues"), "Only the owner can end an alliance.");
        assertHas(server.run("Alice /gang unally Blues"), "[Alice] [Gangs] The alliance with Blues is ended.",
                "[Bob] [Gangs] The alliance with Blues is ended.", "[Carol] [Gangs] Reds ended the alliance with your gang.",
                "[event] GangAllianceBreakEvent gang1=" + id("Reds") + " gang2=" + id("Blues"));
        // After unally, neither gang's info lists the other as an ally.
        assertLacks(server.run("Alice /gang info", "Carol /gang info"), "Allies: Blues", "Allies: Reds");
        assertHas(server.run("Alice /gang unally Blues"), "Reds is not allied with Blues.");
        server.run("Alice /gang ally Blues");
        // Denying uses up the request, so the accept that follows finds nothing to answer.
        assertHas(server.run("Carol /gang answer Reds deny"), "[Carol] [Gangs] You declined the alliance with Reds.",
                "[Alice] [Gangs] Blues declined the alliance.");
        assertHas(server.run("Carol /gang answer Reds accept"), "Reds has not asked your gang for an alliance.");
    }

    @Test
    void allyRefusals() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol");
        server.gang("Greens", "Dave");
        // Each refusal checks one rule: a missing argument, colour codes in the name (refused, not
        // stripped), a non-owner, the gang's own name, an unknown gang, then an offline target
        // owner.
        assertHas(server.run("Alice /gang ally"), "Usage: /gang ally <gang>");
        assertHas(server.run("Alice /gang ally &aBlues"), "Name the gang without colour codes.");
        assertHas(server.run("Bob /gang ally Blues"), "Only the owner can ask for an alliance.");
        assertHas(server.run("Alice /gang ally Reds"), "Your gang cannot ally with itself.");
        assertHas(server.run("Alice /gang ally Purples"), "There is no gang Purples.");
        assertHas(server.run("quit Carol", "Alice /gang ally Blues"), "The owner of Blues, Carol, is not online.");
        // Carol rejoins, so only the pending request to Greens blocks the next ask.
        server.run("join Carol", "Alice /gang ally Greens");
        assertHas(server.run("Alice /gang ally Blues"), "Your request to Greens is pending for 5");
        // Dave accepting fills Reds' single ally slot, so the next ask is refused on the limit.
        server.run("Dave /gang answer Reds accept");
        assertHas(server.run("Alice /gang ally Blues"), "Reds already has 1 allies at most.");
    }

    @Test
    void answerRefusals() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol");
        server.gang("Greens", "Dave");
        server.run("join Erin", "Alice /gang ally Blues");
        // Erin joined the server but has no gang, so she cannot answer anything.
        assertHas(server.run("Erin /gang answer Reds accept"), "[Erin] [Gangs] You are in no gang.");
        assertHas(server.run("Carol /gang answer Reds"), "Usage: /gang answer <gang> <accept|deny>");
        assertHas(server.run("Bob /gang answer Blues accept"), "Only the owner can answer an alliance request.");
        assertHas(server.run("Carol /gang answer Purples accept"), "There is no gang Purples.");
        // Reds asked Blues, not Greens, so Dave has nothing to accept.
        assertHas(server.run("Dave /gang answer Reds accept"), "Reds has not asked your gang for an alliance.");
        // Greens never asked Blues, so Carol has no request from Greens.
        assertHas(server.run("Carol /gang answer Greens accept"), "Greens has not asked your gang for an alliance.");
    }

    @Test
    void placeholdersShowThePlayersGang() {
        // A name given with a colour code keeps the code only in the prefix: %gang_name% gives
        // Reds while %gang_prefix% gives &cReds.
        server.gang("&cReds", "Alice", "Bob");
        server.run("join Erin", "Alice /gang setrank Bob moderator", "Alice /gang pvp off");
        String all = " %gang_name% %gang_prefix% %gang_rank% %gang_pvp% %gang_owner% %gang_count%";
        // The expected values in order are name Reds, prefix &cReds, rank Owner, pvp off, owner
        // Alice and count 2. Erin joined the server but not the gang.
        assertEquals("[papi] Reds &cReds Owner off Alice 2", server.run("papi Alice" + all));
        // The placeholder identifier matches regardless of case. An unknown one such as
        // %gang_other% is left in the text unchanged.
        assertEquals("[papi] Moderator %gang_other%", server.run("papi Bob %gang_RANK% %gang_other%"));
        // A player with no gang gets No gang for name, prefix, owner and count, and No rank for
        // rank and pvp.
        assertEquals("[papi] No gang No gang No rank No rank No gang No gang", server.run("papi Erin" + all));
    }

    @Test
    void onlineMembersFollowJoinsQuitsAndKicks() {
        server.gang("Reds", "Alice", "Bob");
        server.run("Alice /gang pvp off");
        // Restarting checks that online tracking is rebuilt from the joins that follow and that
        // the friendly-fire setting is kept.
        server.stop();
        server = TestServer.start();
        server.run("join Alice", "join Bob");
        assertHas(server.run("papi Bob %gang_name%", "hit Alice Bob"), "[papi] Reds", "[hit] Alice -> Bob: cancelled");
        assertEquals(List.of("Alice", "Bob"), names(GangUtils.getOnlineGangMembers(id("Reds"))));
        // Once Bob quits, his placeholder reads No gang even though he is still a member: after
        // the rejoin below it shows Reds again.
        assertHas(server.run("quit Bob", "papi Bob %gang_name%"), "[papi] No gang");
        assertEquals(List.of("Alice"), names(GangUtils.getOnlineGangMembers(id("Reds"))));
        assertHas(server.run("join Bob", "papi Bob %gang_name%"), "[papi] Reds");
        // A server kick ends online tracking the same way a quit does.
        assertHas(server.run("kick Bob", "papi Bob %gang_name%"), "[papi] No gang");
    }

    @Test
    void clientsGetTheGangLabel() {
        // Only Alice gets money, because she creates the gang. Bob and Carol come in through
        // invites.
        server.run("join Alice", "join Bob", "join Carol", "money Alice 1000");
        // The label packet carries the prefix with its colour code, not the stripped name.
        assertHas(server.run("Alice /gang create &cReds"), "[packet to Alice] PlayerData{gang=\"&cReds\"}");
        assertHas(server.run("Alice /gang invite Bob", "Bob /gang join"), "[packet to Bob] PlayerData{gang=\"&cReds\"}");
        // Leaving, and being kicked below, both send an empty label.
        assertHas(server.run("Bob /gang leave"), "[packet to Bob] PlayerData{gang=\"\"}");
        assertHas(server.run("Alice /gang invite Carol", "Carol /gang join", "Alice /gang kick Carol"),
                "[packet to Carol] PlayerData{gang=\"\"}");
        assertHas(server.run("Alice /gang rename &9Navy"), "[packet to Alice] PlayerData{gang=\"&9Navy\"}");
        // Disbanding also clears the owner's own label.
        assertHas(server.run("Alice /gang disband confirm"), "[packet to Alice] PlayerData{gang=\"\"}");
    }

    /** What another plug-in's listener receives. */
    public static class Recorder implements Listener {
        /**
         * A CopyOnWriteArrayList lets the test read the records while handlers add to them,
         * whichever thread fires the events.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onChange(PlayerGangChangeEvent event) {
            // A null GangUser marks a player leaving a gang. Otherwise the new rank is recorded.
            seen.add(event.getPlayer().getName() + " " + (event.getGangUser() == null ? "left" : event.getGangUser().getRank()));
        }

        @EventHandler
        public void onFormed(GangAllianceFormedEvent event) {
            seen.add("formed " + event.getGang1() + " " + event.getGang2());
        }

        @EventHandler
        public void onBreak(GangAllianceBreakEvent event) {
            seen.add("break " + event.getGang1() + " " + event.getGang2());
        }
    }

    @Test
    void otherPluginsGetEventsAndLookups() {
        Recorder recorder = new Recorder();
        Bukkit.getPluginManager().registerEvents(recorder, Gang.getPlugin());
        server.gang("Reds", "Alice", "Bob", "Carol");
        server.gang("Blues", "Dave");
        server.run("join Erin", "Alice /gang ally Blues", "Dave /gang answer Reds accept", "Carol /gang leave");
        // server.gang fires one change event per member, owner first. Erin, who only joined the
        // server, fires none, and Carol's leave comes after the alliance.
        assertEquals(List.of("Alice owner", "Bob member", "Carol member", "Dave owner",
                "formed " + id("Reds") + " " + id("Blues"), "Carol left"), recorder.seen);

        CacheManager cache = Gang.getPlugin().getCacheManager();
        GangUser alice = cache.getMember(uuid("Alice"));
        // Given a GangUser, the online member list leaves that user out. Given a gang ID, as in
        // the earlier test, it holds every online member.
        assertEquals(List.of("Bob"), names(GangUtils.getOnlineGangMembers(alice)));
        assertEquals(List.of("Dave"), names(GangUtils.getOnlineGangAllyMembers(alice)));
        // By gang ID, the list holds the online members of Blues' allies: the two Reds players
        // left after Carol's leave.
        assertEquals(List.of("Alice", "Bob"), names(GangUtils.getOnlineGangAllyMembers(id("Blues"))));
        assertEquals(2, cache.getGangInName("Reds").getGangMemberCount());
        // getMembers is compared unsorted, so its order is part of what is checked.
        assertEquals(List.of("Alice", "Bob"), cache.getMembers(id("Reds")).stream().map(GangUser::getPlayerName).toList());
        // The ally contacts of Reds are the IDs of the gangs allied with it.
        assertEquals(List.of(id("Blues")), cache.getContacts("ally", id("Reds")));
        // The online map is keyed by UUID and holds a GangUser equal to the one getMember returns.
        assertEquals(alice, cache.getOnlineMembers().get(uuid("Alice")));

        server.run("Alice /gang unally Blues");
        // Ending the alliance fires GangAllianceBreakEvent with the gang that ended it as gang1.
        assertEquals("break " + id("Reds") + " " + id("Blues"), recorder.seen.get(recorder.seen.size() - 1));
    }
}
