/*
 * Handles /gang join, which accepts the calling player's pending invite or declines it when "deny"
 * is given. In an async task it checks that the player has no gang, finds their invite and loads
 * the inviting gang. A denial deletes the invite and tells both sides. Otherwise the inviter's
 * standing and the member cap are checked again before the player is added to the gang through the
 * cache manager. The invite is deleted on denial, on a missing gang, on an inviter without rank,
 * and on success, but kept when the cap is hit.
 */
package me.elrorex.gangs.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.misc.AtumDebugger;
import me.phoenixra.atum.core.tuples.PairRecord;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangInvite;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangInviteUtils;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandJoin extends AtumSubcommand {
    private Gang plugin=Gang.getPlugin();
    private CacheManager cacheManager=plugin.getCacheManager();
    protected CommandJoin(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        // Registers as the "join" subcommand under the parent with the "gang.player" permission
        // string.
        super(plugin,"join","gang.player",parent);
    }

    @Override
    protected void onCommandExecute(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) throws NotificationException {
        // As in the other subcommands, the work runs asynchronously, and a NotificationException
        // is rethrown unchecked inside the task.
        plugin.getScheduler().runAsync(()->{
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });

    }

    private void execute(CommandSender sender,List<String> args) throws NotificationException{
        new AtumDebugger(plugin, "task name", "Start Debagger")
                .start(()->{
                    // The sender is cast to Player without a check, so the command expects a
                    // player sender.
                    Player player = (Player) sender;
                    UUID playerUUID = player.getUniqueId();
                    List<PairRecord<String, String>> variables = new ArrayList<>();
                    GangUser member = cacheManager.getMember(playerUUID);

                    if (member!=null){
                        // The member is fetched again and its gang looked up only so that the
                        // refusal message can name the gang the player already belongs to.
                        String gangName= cacheManager.getGang(cacheManager.getMember(playerUUID).getGangId()).getGangName();
                        variables.add(new PairRecord<>("%gang_in_name%",gangName));
                        player.sendMessage(MessageUtils
                                .getFormatString("join.failed-in-gang",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }

                    // The invite is found by the invited player's UUID, and a single invite is
                    // returned for that UUID.
                    GangInvite invite= GangInviteUtils.searchInvite(playerUUID);
                    if (invite==null){
                        sender.sendMessage(MessageUtils
                                .getFormatString("join.failed-not-invite",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }

                    assert invite != null;
                    // The gang id comes from the invite, not from the inviter's current
                    // membership. A gang deleted after the invite was sent therefore shows up as
                    // null here, and the stale invite is then removed.
                    GangData gang = cacheManager.getGang(invite.getSenderGangId());
                    if (gang==null){
                        sender.sendMessage(MessageUtils
                                .getFormatString("join.failed-not-found-gang",variables));
                        GangInviteUtils.deleteInvite(playerUUID);
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    String gangName= gang.getGangName();
                    String senderName =invite.getSenderName();
                    UUID senderUUID = invite.getSenderUUID();

                    variables.add(new PairRecord<>("%gang_name%",gangName));
                    variables.add(new PairRecord<>("%sender_player_name%",senderName));
                    variables.add(new PairRecord<>("%invited_player_name%",player.getName()));

                    //denegar a los jugadores
                    if (args.contains("deny")){
                        // Denial is chosen when any argument equals "deny", in any position. Any
                        // other argument, including "allow" or none at all, falls through to
                        // joining. The invite is removed before either side is told.
                        GangInviteUtils.deleteInvite(playerUUID);

                        sender.sendMessage(MessageUtils
                                .getFormatString("join.deny-player",variables));

                        // The inviter is found by id. An offline inviter is simply not told.
                        Player senderInvite = Bukkit.getServer().getPlayer(senderUUID);
                        if (senderInvite!=null){
                            senderInvite.sendMessage(MessageUtils
                                    .getFormatString("join.sender-deny",variables));
                        }
                        return;
                    }

                    // The inviter's authority is checked again at join time. If the inviter is
                    // still in the inviting gang but is no longer owner or moderator, the invite
                    // is refused and deleted. If the inviter now has no gang, or is in another
                    // gang, this check is skipped and the join goes ahead.
                    GangUser memberSender=cacheManager.getMember(senderUUID);
                    if(memberSender!=null){
                    if (!cacheManager.getMember(senderUUID).getRank().equals("owner")
                            && cacheManager.getMember(senderUUID).getGangId().equals(invite.getSenderGangId())
                            && !cacheManager.getMember(senderUUID).getRank().equals("moderator")){
                        sender.sendMessage(MessageUtils
                                .getFormatString("join.failed-unrank-sender",variables));
                        GangUtils.playSound(player,"fail");
                        GangInviteUtils.deleteInvite(playerUUID);
                        return;
                    }}

                    // Invites are checked against the cap when sent, so the cap is checked again
                    // here: other invited players may have filled the gang since.
                    if (plugin.getConfigYml().getBool("limitations.limit-max-gang-members")
                            && gang.getGangMemberCount()
                            >= plugin.getConfigYml().getInt("limitations.max-gang-members")) {
                        // The cap value is added as a placeholder only on this path, after the
                        // shared name placeholders.
                        variables.add(new PairRecord<>("%limit_members%"
                                , plugin.getConfigYml().getInt("limitations.max-gang-members")+""));
                        sender.sendMessage(MessageUtils
                                .getFormatString("join.failed-limit",variables));
                        GangUtils.playSound(player,"fail");
                        // The invite is left in place here, so the player can try again once a
                        // slot frees up.
                        return;
                    }

                    //unir a los jugadores
                    sender.sendMessage(MessageUtils
                            .getFormatString("join.success-player",variables));
                    // The reply and sound are sent before the invite is deleted and the membership
                    // is created.
                    GangUtils.playSound(player,"success");
                    GangInviteUtils.deleteInvite(playerUUID);
                    // The gang id passed is the one from the invite, which was confirmed above to
                    // resolve to a cached gang.
                    plugin.getCacheManager().addGangUser(playerUUID, player.getName(),invite.getSenderGangId());

                    // sounds notification all members
                    if (plugin.getConfigYml().getBool("notification.join-in-gang")){
                        // Gated by notification.join-in-gang. The notification reuses the gang
                        // name, inviter and invitee placeholders, and gets the joining player's
                        // UUID alongside the gang id.
                        GangUtils.sendNotificationAllMember(
                                "join.notification-gang-member", variables, gang.getGangId(), playerUUID);
                    }
                });
    }
    @Override
    protected @Nullable List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) {
        // Offers "deny" and "allow" for every argument position; only "deny" changes what execute
        // does.
        return new ArrayList<>(Arrays.asList("deny","allow"));
    }

    @Override
    @NotNull public String getDescription() {
        return "Accept or decline the invitation";
    }

    @Override
    @NotNull public String getUsage() {
        return "/gang join";
    }
}
