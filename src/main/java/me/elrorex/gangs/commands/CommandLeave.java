/*
 * Handles /gang leave for the calling player in an async task. A player with no gang, or whose
 * rank is "owner", is refused. Otherwise the gang is loaded from the cache to fill the name
 * placeholders, and the player is told and hears the success sound. The membership is then
 * removed, and the remaining members are notified if notification.leave-of-gang is on.
 */
package me.elrorex.gangs.commands;

import java.util.ArrayList;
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

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandLeave extends AtumSubcommand {
    private Gang plugin= Gang.getPlugin();
    private CacheManager cacheManager=plugin.getCacheManager();
    protected CommandLeave(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        // Registers as the "leave" subcommand under the parent with the "gang.player" permission
        // string.
        super(plugin,"leave","gang.player",parent);
    }

    @Override
    protected void onCommandExecute(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) throws NotificationException {
        // The work runs asynchronously, and a NotificationException is rethrown unchecked inside
        // the task.
        plugin.getScheduler().runAsync(()->{
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender,List<String> args) throws NotificationException {
        new AtumDebugger(plugin, "task name", "Start Debagger Leave")
                .start(()->{
                    Player player=(Player) sender;
                    UUID playerUUID = player.getUniqueId();
                    List<PairRecord<String, String>> variables = new ArrayList<>();
                    GangUser member = cacheManager.getMember(playerUUID);
                    if(member==null){
                        player.sendMessage(MessageUtils.getFormatString("leave.failed-no-gang",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // Owners cannot leave through this command. Any arguments are ignored
                    // entirely.
                    if (member.getRank().equals("owner")){
                        player.sendMessage(MessageUtils
                                .getFormatString("leave.failed-is-owner",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // The gang is looked up from the member's gang id and used without a null
                    // check, so the cache is expected to hold it.
                    GangData gang = cacheManager.getGang(member.getGangId());
                    Long gangId=gang.getGangId();
                    String gangName=gang.getGangName();
                    variables.add(new PairRecord<>("%gang_name%",gangName));
                    variables.add(new PairRecord<>("%player_name%",player.getName()));

                    sender.sendMessage(MessageUtils
                            .getFormatString("leave.success",variables));
                    GangUtils.playSound(player,"success");
                    // Removal happens after the reply is sent, and the notification below runs
                    // after removal.
                    plugin.getCacheManager().removeGangUser(playerUUID,gangId);

                    // sounds notification all members
                    if (plugin.getConfigYml().getBool("notification.leave-of-gang")){
                        // The gang id was captured before removal, so the notification still goes
                        // to the gang the player just left, with the leaving player's UUID passed
                        // along.
                        GangUtils.sendNotificationAllMember(
                                "leave.notification-gang-member", variables, gangId, playerUUID);
                    }

                });
    }
    /**
     * No tab suggestions are offered; null is returned.
     */
    @Override
    protected @Nullable List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull List<String> args
    ) {
        return null;
    }

    @Override
    @NotNull public String getDescription() {
        return "Leave the gang";
    }

    @Override
    @NotNull public String getUsage() {
        return "/gang leave";
    }
}
