/*
 * Lets a gang owner accept or deny an alliance request that another gang addressed to their gang,
 * with the work done on an async task. The owner names the requesting gang and gives the answer.
 * The pending request is found by that gang's id through GangContactUtils and must target the
 * answerer's gang. Accepting records the alliance in the cache manager, deletes the request, and
 * notifies the requester and, if configured, both gangs' members. Denying deletes the request and
 * tells both sides; no limit or war check runs here, since those ran when the request was made.
 */
package me.elrorex.gangs.commands.contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.tuples.PairRecord;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangContact;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangContactUtils;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandAnswer extends AtumSubcommand {
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    public CommandAnswer(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "answer", "gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // The async lambda cannot throw the checked NotificationException, so it is rethrown
        // wrapped in a RuntimeException.
        plugin.getScheduler().runAsync(() -> {

            try {
                execute(sender, args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {
        // The cast has no check before it, so a player sender is expected.
        Player player = (Player) sender;
        UUID senderUUID = player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();
        GangUser member = cacheManager.getMember(senderUUID);

        // Check user has gang
        if(member == null) {
            player.sendMessage(MessageUtils.getFormatString("answer.failed-no-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check command syntax valid
        if(args.size() != 2){
            player.sendMessage(MessageUtils.getFormatString("answer.failed-syntax", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check player rank
        if(!member.getRank().equals("owner")){
            player.sendMessage(MessageUtils.getFormatString("answer.failed-no-owner", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check gang request exists
        GangData senderGang = cacheManager.getGangInName(args.get(0));
        variables.add(new PairRecord<>("%request_gang_name%", args.get(0)));
        if(senderGang == null) {
            player.sendMessage(MessageUtils.getFormatString("answer.failed-not-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check requests register
        GangContact contact = GangContactUtils.getGangContactData(senderGang.getGangId());
        if(contact == null){
            player.sendMessage(MessageUtils.getFormatString("answer.failed-no-request", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check request is crossing
        if(!contact.getTargetGangId().equals(member.getGangId())){
            player.sendMessage(MessageUtils.getFormatString("answer.failed-no-request", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Get Gang Details
        GangData gang = cacheManager.getGang(member.getGangId());
        variables.add(new PairRecord<>("%answer_gang_name%", gang.getGangName()));


        // The second argument is the answer. Any other word gets the syntax message, and the
        // request stays pending.
        if(args.get(1).equals("accept")) {
            // send message to player
            player.sendMessage(MessageUtils.getFormatString("answer.success", variables));
            GangUtils.playSound(player, "success");

            // ally sukses dan request dihapus
            cacheManager.setAlly(senderGang.getGangId(), gang.getGangId());
            GangContactUtils.deleteContactRequest(senderGang.getGangId());

            // send message to request player
            Player senderPlayer = Bukkit.getServer().getPlayer(contact.getSenderUUID());
            if(senderPlayer != null){
                senderPlayer.sendMessage(MessageUtils.getFormatString("answer.success-sender", variables));
                GangUtils.playSound(senderPlayer, "notification");
            }

            // notification
            if(plugin.getConfigYml().getBool("notification.ally-gang")) {
                GangUtils.sendNotificationAllMember("answer.notification-gang-member-answer",
                        variables, gang.getGangId(), member.getUuid());
                GangUtils.sendNotificationAllMember("answer.notification-gang-member-request",
                        variables, senderGang.getGangId(), contact.getSenderUUID());
            }


        } else if (args.get(1).equals("deny")) {
            // hapus requests
            GangContactUtils.deleteContactRequest(senderGang.getGangId());

            // send message to player
            sender.sendMessage(MessageUtils.getFormatString("answer.success-deny", variables));
            GangUtils.playSound(player, "success");

            // send message to request player
            Player senderPlayer = Bukkit.getServer().getPlayer(contact.getSenderUUID());
            if(senderPlayer != null){
                senderPlayer.sendMessage(MessageUtils.getFormatString("answer.success-deny-sender", variables));
                GangUtils.playSound(senderPlayer, "notification");
            }
        } else {
            player.sendMessage(MessageUtils.getFormatString("answer.failed-syntax", variables));
            GangUtils.playSound(player, "fail");
        }
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {

        // Suggestions appear only while the second word is typed. The gang name in the first
        // position gets none from this method.
        if(args.size() == 2){
            return new ArrayList<>(Arrays.asList("accept", "deny"));
        }
        return null;
    }

    @Override
    public @NotNull String getDescription() {
        return null;
    }

    @Override
    public @NotNull String getUsage() {
        return null;
    }
}
