/*
 * JUnit tests for making and running a gang, each checked through the text a TestServer prints.
 * They cover creating, disbanding, inviting, joining, leaving, kicking, handing over, ranks,
 * renaming, listing and info. Every test resets the config with its own limits, starts a fresh
 * server and stops it afterwards. Players are set up with join, money and quit steps or through
 * server.gang, and the balance helper reads the economy directly to check what creation costs.
 */
package me.elrorex.gangs;

import static me.elrorex.gangs.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Create, disband, invite, join, leave, kick, convey, setrank, rename, list and info (J5 to J15). */
class MembershipTest {
    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        // The outputs below show the effect: 2 gangs per page in the list, and members counted
        // against a limit of 3.
        TestServer.reset("list-page-gang: 10", "list-page-gang: 2", "max-gang-members: 10", "max-gang-members: 3");
        server = TestServer.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Reads the balance from the economy held by server.standIn(), looking the player up through
     * Bukkit's offline record.
     */
    private double balance(String player) {
        return server.standIn().getEconomy().getBalance(Bukkit.getOfflinePlayer(player));
    }

    @Test
    void createWithdrawsTheMoneyAndMakesTheCreatorOwner() {
        // Creation costs 1000, so 1500 less 1000 leaves the 500.0 checked next. The colour code
        // stays in the prefix, and the messages use the stripped name Reds.
        assertHas(server.run("join Alice", "money Alice 1500", "Alice /gang create &cReds"),
                "[Alice] [Gangs] You created the gang Reds.", "[Alice] sound ENTITY_WITHER_SPAWN");
        assertEquals(500.0, balance("Alice"));
        // info -u looks up a player and info with a name looks up a gang. Both show the creator as
        // owner.
        assertHas(server.run("Alice /gang info -u Alice", "Alice /gang info Reds"),
                "Gang: Reds\n[Alice] Rank: owner", "[Alice] ------ Reds ------", "Owner: Alice");
    }

    @Test
    void createRefusals() {
        server.run("join Alice", "money Alice 500");
        // Alice holds 500, below the cost, so each refusal before the money one must come from an
        // earlier check.
        assertHas(server.run("Alice /gang create"), "Usage: /gang create <name>");
        // &aAb strips to Ab, two characters, which is under the minimum of 3. Colour codes do not
        // count toward the length.
        assertHas(server.run("Alice /gang create &aAb"), "The name Ab is too short: 3 characters at least.");
        // Seventeen letters exceed the maximum of 16.
        assertHas(server.run("Alice /gang create Abcdefghijklmnopq"), "is too long: 16 characters at most.");
        assertHas(server.run("Alice /gang create Reds1"), "The name Reds1 may not hold digits.");
        // The shortfall is 1000 less 500, shown as the double 500.0.
        assertHas(server.run("Alice /gang create Reds"), "A gang costs 1000: you need 500.0 more.");
        server.gang("Reds", "Bob");
        // A taken name is reported, not the money shortfall Alice still has.
        assertHas(server.run("Alice /gang create Reds"), "The name Reds is taken.");
        // Bob already belongs to Reds, so he is refused, and the message names his gang.
        assertHas(server.run("Bob /gang create Blues"), "You are already in the gang Reds.");
        // None of the refusals changed Alice's money.
        assertEquals(500.0, balance("Alice"));
    }

    @Test
    void disbandRemovesTheGangAndItsMembers() {
        server.gang("Reds", "Alice", "Bob");
        // Only the owner may disband, and the message names the owner.
        assertHas(server.run("Bob /gang disband confirm"), "Only the owner, Alice, can disband Reds.");
        // Without confirm, the owner is only told how to confirm.
        assertHas(server.run("Alice /gang disband"), "Type /gang disband confirm to disband Reds.");
        // Confirming tells the online members, clears their client labels and plays a sound to the
        // owner.
        assertHas(server.run("Alice /gang disband confirm"), "[Alice] [Gangs] You disbanded the gang Reds.",
                "[Bob] [Gangs] The gang Reds was disbanded by Alice.", "[packet to Bob] PlayerData{gang=\"\"}",
                "[Alice] sound ENTITY_WITHER_DEATH");
        // The gang and its memberships are gone.
        assertHas(server.run("Alice /gang info Reds", "Bob /gang info"), "There is no gang Reds.", "You are in no gang");
        // Bob, no longer in a gang after the disband, can pay for and create one of his own.
        assertHas(server.run("money Bob 1000", "Bob /gang create Blues"), "You created the gang Blues.");
    }

    @Test
    void inviteThenJoinOrDeny() {
        server.gang("Reds", "Alice");
        server.run("join Bob", "join Carol");
        // The invitee is told the inviter, the gang and the command to accept.
        assertHas(server.run("Alice /gang invite Bob"), "[Alice] [Gangs] You invited Bob to Reds.",
                "[Bob] [Gangs] Alice invited you to the gang Reds: /gang join to join");
        assertHas(server.run("Bob /gang join"), "[Bob] [Gangs] You joined the gang Reds.",
                "[Alice] [Gangs] Bob joined the gang, invited by Alice.");
        // Members are shown against the limit of 3.
        assertHas(server.run("Alice /gang info"), "Members (2/3): Alice Bob");
        server.run("Alice /gang invite Carol");
        // join deny declines the invite and tells the inviter.
        assertHas(server.run("Carol /gang join deny"), "[Carol] [Gangs] You declined the invite to Reds.",
                "[Alice] [Gangs] Carol declined your invite to Reds.");
        // The declined invite is gone.
        assertHas(server.run("Carol /gang join"), "[Carol] [Gangs] Nobody has invited you.");
    }

    @Test
    void inviteRefusals() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Dave");
        server.run("join Carol");
        // A plain member cannot invite, and the refusal names the rank.
        assertHas(server.run("Bob /gang invite Carol"), "Only the owner or a moderator can invite; you are member.");
        assertHas(server.run("Alice /gang invite"), "Usage: /gang invite <player>");
        assertHas(server.run("Alice /gang invite Alice"), "You cannot invite yourself.");
        // Erin has not joined the server, so she cannot be invited.
        assertHas(server.run("Alice /gang invite Erin"), "Erin is not online.");
        assertHas(server.run("Alice /gang invite Dave"), "Dave is already in the gang Blues.");
        assertHas(server.run("Alice /gang invite Bob"), "Bob is already in your gang.");
        server.run("Alice /gang invite Carol");
        // A second invite to the same player is refused while the first is still pending.
        assertHas(server.run("Alice /gang invite Carol"), "Carol already has an invite.");
        // Erin is invited while there is room, and the gang is full when she accepts.
        server.run("join Erin", "Alice /gang invite Erin", "Carol /gang join");
        // Carol's join makes 3 members, the limit set in start, so both Erin's accept and a new
        // invite fail.
        assertHas(server.run("Erin /gang join", "Alice /gang invite Erin"),
                "[Erin] [Gangs] The gang Reds is full: 3 members at most.", "[Alice] [Gangs] The gang is full: 3 members at most.");
    }

    @Test
    void leaveLowersTheCountAndOwnerStays() {
        server.gang("Reds", "Alice", "Bob");
        // The owner may not leave.
        assertHas(server.run("Alice /gang leave"), "The owner cannot leave");
        // Leaving tells the remaining members and sends the leaver an empty label.
        assertHas(server.run("Bob /gang leave"), "[Bob] [Gangs] You left the gang Reds.",
                "[Alice] [Gangs] Bob left the gang.", "[packet to Bob] PlayerData{gang=\"\"}");
        // A second leave finds no gang, and the count has dropped to 1 of 3.
        assertHas(server.run("Bob /gang leave", "Alice /gang info"), "[Bob] [Gangs] You are in no gang.",
                "Members (1/3): Alice ");
    }

    @Test
    void kickOnlineAndOfflineMembers() {
        server.gang("Reds", "Alice", "Bob", "Carol");
        server.gang("Blues", "Dave");
        assertHas(server.run("Bob /gang kick Carol"), "Only the owner or a moderator can kick; you are member.");
        // A player in another gang cannot be kicked from this one.
        assertHas(server.run("Alice /gang kick Dave"), "Dave is in the gang Blues, not in yours.");
        assertHas(server.run("Alice /gang kick Erin"), "Erin is in no gang.");
        // Names match regardless of case, so alice is taken as Alice herself.
        assertHas(server.run("Alice /gang kick alice"), "You cannot kick yourself.");
        server.run("Alice /gang setrank Bob moderator");
        // Even a moderator cannot kick the owner.
        assertHas(server.run("Bob /gang kick Alice"), "The owner cannot be kicked.");
        // The members read the kick's own notification.
        assertHas(server.run("Alice /gang kick Bob"), "[Alice] [Gangs] You kicked Bob from the gang.",
                "[Bob] [Gangs] You were kicked from the gang by Alice.", "[Carol] [Gangs] Bob was kicked from the gang by Alice.");
        server.run("quit Carol");
        // Carol is offline, yet the kick succeeds and her record then shows no gang.
        assertHas(server.run("Alice /gang kick Carol", "Alice /gang info -u Carol", "Alice /gang info"),
                "You kicked Carol from the gang.", "Gang: no gang", "Members (1/3): Alice ");
    }

    @Test
    void conveyHandsOwnershipOver() {
        server.gang("Reds", "Alice", "Bob", "Carol");
        // Only the owner can hand the gang over, even when confirm is given.
        assertHas(server.run("Bob /gang convey Carol confirm"), "Only the owner can hand the gang over; you are member.");
        assertHas(server.run("Alice /gang convey Alice"), "You already own the gang.");
        assertHas(server.run("join Dave", "Alice /gang convey Dave"), "Dave is not a member of Reds.");
        // Without confirm, only the confirm command is shown.
        assertHas(server.run("Alice /gang convey Bob"), "Type /gang convey Bob confirm to hand Reds over.");
        assertHas(server.run("Alice /gang convey Bob confirm"), "[Alice] [Gangs] You handed Reds over to Bob.",
                "[Bob] [Gangs] You are now the owner of Reds.", "[Carol] [Gangs] Bob is now the owner of the gang.");
        // The old owner becomes a plain member, and info names Bob as owner.
        assertHas(server.run("Alice /gang info -u Alice", "Alice /gang info -u Bob", "Alice /gang info"),
                "Gang: Reds\n[Alice] Rank: member", "Gang: Reds\n[Alice] Rank: owner", "Owner: Bob");
    }

    @Test
    void setrankChangesAMembersRank() {
        server.gang("Reds", "Alice", "Bob");
        assertHas(server.run("Bob /gang setrank Alice member"), "Only the owner can set ranks; you are member.");
        // A missing rank is refused.
        assertHas(server.run("Alice /gang setrank Bob"), "Name a rank");
        // Only member and moderator may be set. Ownership moves through convey instead.
        assertHas(server.run("Alice /gang setrank Bob owner"), "The rank is member or moderator.");
        // Setting a rank the player already holds is refused.
        assertHas(server.run("Alice /gang setrank Bob member"), "Bob is already member.");
        assertHas(server.run("Alice /gang setrank Bob moderator"), "[Alice] [Gangs] Bob is now moderator.",
                "[Bob] [Gangs] Your rank is now moderator.");
        assertHas(server.run("Alice /gang info -u Bob"), "Rank: moderator");
    }

    @Test
    void renameKeepsColoursInThePrefixOnly() {
        server.gang("Reds", "Alice", "Bob");
        server.gang("Blues", "Carol");
        assertHas(server.run("Bob /gang rename Greens"), "Only the owner can rename the gang; you are member.");
        // A name another gang already uses is refused.
        assertHas(server.run("Alice /gang rename Blues"), "The name Blues is taken.");
        // Online members' clients get the new prefix.
        assertHas(server.run("Alice /gang rename &aGreens"), "[Alice] [Gangs] The gang is now called Greens.",
                "[Bob] [Gangs] The gang was renamed to Greens.", "[packet to Bob] PlayerData{gang=\"&aGreens\"}");
        // Renaming drops the old name, and the placeholders give the new name and its coloured
        // prefix.
        assertHas(server.run("Alice /gang info Reds", "papi Bob %gang_name% %gang_prefix%"), "There is no gang Reds.",
                "[papi] Greens &aGreens");
    }

    @Test
    void listPagesTheGangs() {
        server.gang("Reds", "Alice");
        server.gang("Blues", "Bob");
        server.gang("Greens", "Carol");
        String first = server.run("Alice /gang list");
        // At two per page, three gangs make two pages. They are listed in reverse of the order
        // they were created here, each with its prefix and id.
        assertHas(first, "------ Gangs ------", "1. Greens (Greens, id", "2. Blues", "page 1 of 2");
        assertHas(server.run("Alice /gang list 2"), "3. Reds (Reds, id", "page 2 of 2");
        // Page 0 gives the same text as page 1.
        assertEquals(first, server.run("Alice /gang list 0"));
        // A page past the end shows the last page.
        assertHas(server.run("Alice /gang list 99"), "3. Reds");
        // A page that is not a number is refused, and so is a second argument.
        assertHas(server.run("Alice /gang list abc"), "The page is a number.");
        assertHas(server.run("Alice /gang list 1 2"), "Usage: /gang list [page]");
    }

    @Test
    void infoShowsGangsAndPlayers() {
        server.gang("Reds", "Alice", "Bob");
        server.run("join Carol");
        // The defaults are friendly fire on, no home and no allies, with members counted against
        // 3.
        assertHas(server.run("Alice /gang info"), "------ Reds ------", "Friendly fire: on", "Home: not set",
                "Allies: none", "Owner: Alice", "Members (2/3): Alice Bob");
        assertHas(server.run("Carol /gang info Reds"), "Owner: Alice");
        // With no argument, a player without a gang is pointed to the form that names a gang.
        assertHas(server.run("Carol /gang info"), "You are in no gang: /gang info <gang>");
        assertHas(server.run("Carol /gang info Blues"), "There is no gang Blues.");
        // -u looks up a player and shows status, gang and rank.
        assertHas(server.run("Carol /gang info -u Bob"), "------ Bob ------\n[Carol] Status: online\n[Carol] Gang: Reds\n[Carol] Rank: member");
        // -u may also come after the name, and a player who quit shows offline but keeps the gang.
        assertHas(server.run("quit Bob", "Carol /gang info Bob -u"), "Status: offline\n[Carol] Gang: Reds");
        assertHas(server.run("Carol /gang info -u Carol"), "Gang: no gang");
        // -u with no name, or two gang names, is a usage error.
        assertHas(server.run("Carol /gang info -u"), "Usage: /gang info [gang]");
        assertHas(server.run("Carol /gang info Reds Blues"), "Usage: /gang info [gang]");
    }

    @Test
    void gangsSurviveARestart() {
        server.gang("Reds", "Alice", "Bob");
        // The rank change is stored too, so the restart must bring back moderator for Bob.
        server.run("Alice /gang setrank Bob moderator");
        server.stop();
        server = TestServer.start();
        // Ownership, membership and rank all survive the restart.
        assertHas(server.run("join Alice", "Alice /gang info", "Alice /gang info -u Bob"), "Owner: Alice",
                "Members (2/3): Alice Bob", "Gang: Reds\n[Alice] Rank: moderator");
    }
}
