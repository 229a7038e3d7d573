/*
 * Handles the gang ownership transfer subcommand. The current owner names another member of the
 * same gang, and the transfer happens only when "confirm" is also among the arguments; otherwise a
 * confirmation prompt is sent. The work runs on an async scheduler task inside an AtumDebugger,
 * and it reads and updates membership through the shared CacheManager. Each failed check sends a
 * lang message, plays a fail sound and stops.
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
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandConvey extends AtumSubcommand {

    /**
     * Both fields are read when the subcommand is constructed, so the cache must already exist by
     * then (see Gang.loadListeners).
     */
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    protected CommandConvey(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "convey", "gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        plugin.getScheduler().runAsync(() -> {
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                // A Runnable cannot throw the checked NotificationException, so it is rethrown
                // unchecked inside the async task.
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {

        new AtumDebugger(plugin, "task name", "Start Debagger Convey").start(()->{

            // The sender is cast to Player, so the command expects to be run by a player.
            Player player = (Player) sender;
            UUID playerUUID = player.getUniqueId();
            List<PairRecord<String, String>> variables = new ArrayList<>();

            GangUser member = cacheManager.getMember(playerUUID);
            if (member == null) {
                player.sendMessage(MessageUtils.getFormatString("convey.failed-no-gang", variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            // Accepts one or two arguments: the target name, optionally followed or preceded by
            // "confirm".
            if (args.size() > 2 || args.isEmpty()) {
                player.sendMessage(MessageUtils.getFormatString("convey.failed-syntax", variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            // The gang is looked up only after membership is confirmed, and placeholders are added
            // only from here on, so the earlier failure messages get an empty variable list.
            GangData gang = cacheManager.getGang(member.getGangId());
            String rank = member.getRank();
            String playerNameTarget = args.get(0);

            variables.add(new PairRecord<>("%rank%", rank));
            variables.add(new PairRecord<>("%gang_name%", gang.getGangName()));
            variables.add(new PairRecord<>("%player_name_target%", playerNameTarget));

            // Only the owner rank may transfer; the rank is compared as an exact string.
            if (!rank.equals("owner")) {
                sender.sendMessage(MessageUtils.getFormatString("convey.failed-no-owner", variables));
                GangUtils.playSound(player, "fail");
                return;
            }


            // Self-transfer is caught by name, ignoring case, before any UUID lookup.
            if (playerNameTarget.equalsIgnoreCase(member.getPlayerName())) {
                sender.sendMessage(MessageUtils.getFormatString("convey.failed-no-self", variables));
                GangUtils.playSound(player, "fail");
                return;
            }


            // The name is resolved to a UUID through the offline player lookup, so the target need
            // not be online.
            UUID playerTargetUUID = Bukkit.getOfflinePlayer(playerNameTarget).getUniqueId();
            GangUser memberTarget = cacheManager.getMember(playerTargetUUID);
            if (memberTarget == null) {
                sender.sendMessage(MessageUtils.getFormatString("convey.failed-no-gang-member", variables));

                GangUtils.playSound(player, "fail");
                return;
            }

            // A member of another gang gets the same message as a player in no gang.
            if (!memberTarget.getGangId().equals(member.getGangId())) {
                sender.sendMessage(MessageUtils.getFormatString("convey.failed-no-gang-member", variables));

                GangUtils.playSound(player, "fail");
                return;
            }

            // contains matches "confirm" in any position and is case-sensitive; for example "/gang
            // convey Alex confirm" transfers, while "/gang convey Alex" only prompts.
            if (args.contains("confirm")){
                player.sendMessage(MessageUtils.getFormatString("convey.success", variables));
                GangUtils.playSound(player, "success");

                // The target is told only if currently online under the exact stored name.
                Player playerTarget = Bukkit.getPlayerExact(memberTarget.getPlayerName());
                if (playerTarget != null) {
                    playerTarget.sendMessage(MessageUtils.getFormatString("convey.success-target", variables));
                    GangUtils.playSound(playerTarget, "notification");
                }


                // The arguments are the new owner's UUID and name, then the old owner's UUID and
                // the gang id; the success messages above go out before this call.
                plugin.getCacheManager().setGangOwner(playerTargetUUID, memberTarget.getPlayerName(), playerUUID, gang.getGangId());


                // Both players already received their own messages, and their UUID strings are
                // passed as the last argument alongside the gang id.
                if (plugin.getConfigYml().getBool("notification.convey-gang")){
                    GangUtils.sendNotificationAllMember(
                            "convey.notification-gang-member",
                            variables, member.getGangId(),
                            new ArrayList<>(Arrays.asList(playerTargetUUID.toString(), playerUUID.toString()))
                    );
                }
            }else{
                player.sendMessage(MessageUtils.getFormatString("convey.success-confirm", variables));
                GangUtils.playSound(player, "notification");
            }

        });
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // Suggests "confirm" only while the second argument is being typed.
        if (args.size() == 2){
            return new ArrayList<>(Arrays.asList("confirm"));
        }

        return null;
    }

    @NotNull
    @Override
    public String getDescription() {
        return null;
    }

    @NotNull
    @Override
    public String getUsage() {
        return null;
    }
}
