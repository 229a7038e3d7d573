/*
 * Lets a gang owner end an existing alliance with another gang named in the single argument,
 * running on an async task. The checks follow the same chain as the ally command: membership,
 * syntax, colour codes, owner rank, self target by name and by id, and target existence. A final
 * check requires the target to appear in the sender gang's ally list. When they pass, the success
 * message goes out before the cache manager removes the alliance, and, if configured, members of
 * both gangs are notified.
 */
package me.elrorex.gangs.commands.contact;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.tuples.PairRecord;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandUnAlly extends AtumSubcommand {
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    public CommandUnAlly(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "unally", "gang.player", parent);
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
        Player player = (Player) sender;
        UUID senderUUID = player.getUniqueId();
        // Placeholders accumulate as checks pass, so the no-gang and syntax messages are formatted
        // with an empty list.
        List<PairRecord<String, String>> variables = new ArrayList<>();
        GangUser member = cacheManager.getMember(senderUUID);

        // Check user has gang
        if(member == null) {
            player.sendMessage(MessageUtils.getFormatString("unally.failed-no-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check command syntax valid
        if(args.size() != 1){
            player.sendMessage(MessageUtils.getFormatString("unally.failed-syntax", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        String targetGangName = args.get(0);
        variables.add(new PairRecord<>("%target_gang_name%", targetGangName));

        // Check color code
        if(targetGangName.contains("&") || targetGangName.contains("§")){
            player.sendMessage(MessageUtils.getFormatString("unally.failed-no-color", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check player rank
        if(!member.getRank().equals("owner")){
            player.sendMessage(MessageUtils.getFormatString("unally.failed-no-owner", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Get Gang Details
        Long gangId = member.getGangId();
        GangData gang = cacheManager.getGang(gangId);
        // Message templates read the sender gang's name under the key %iniz_gang_name%.
        variables.add(new PairRecord<>("%iniz_gang_name%", gang.getGangName()));

        // Check target self
        if(targetGangName.equals(gang.getGangName())){
            player.sendMessage(MessageUtils.getFormatString("unally.failed-self-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Get ally list
        List<Long> listAlly = cacheManager.getContacts("ally", gangId);

        // Check gang exists
        GangData gangTarget = cacheManager.getGangInName(targetGangName);
        if(gangTarget == null) {
            player.sendMessage(MessageUtils.getFormatString("unally.failed-not-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        long gangTargetId = gangTarget.getGangId();

        // Check target self
        if(gangTargetId == gangId) {
            player.sendMessage(MessageUtils.getFormatString("unally.failed-self-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check target is allies
        if(listAlly == null){
            player.sendMessage(MessageUtils.getFormatString("unally.failed-no-ally", variables));
            GangUtils.playSound(player, "fail");
            return;

        }

        // Only the sender gang's ally list is checked here, and the target gang's list is never
        // consulted.
        if(!listAlly.contains(gangTargetId)){
            player.sendMessage(MessageUtils.getFormatString("unally.failed-no-ally", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Send message
        sender.sendMessage(MessageUtils.getFormatString("unally.success", variables));
        GangUtils.playSound(player, "success");

        // Unally gangs
        cacheManager.removeAlly(gangId, gangTargetId);

        // Send Notification
        if(plugin.getConfigYml().getBool("notification.unally-gang")) {
            // The sender's gang is notified with the player's UUID passed along, while the target
            // gang uses the call without a UUID.
            GangUtils.sendNotificationAllMember("unally.notification-gang-member", variables, gang.getGangId(), player.getUniqueId());
            GangUtils.sendNotificationAllMember("unally.notification-gang-member-target",
                    variables, gangTargetId);
        }


    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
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
