/*
 * Handles /gang kick <name>, removing another member from the caller's gang. In an async task it
 * requires the caller to have a gang, exactly one argument and the owner or moderator rank. It
 * then resolves the target name to a UUID and refuses self-kicks, targets with no gang, targets in
 * another gang and gang owners. On success the caller is told first, the target's membership is
 * removed through the cache manager, the target is told if online, and the rest of the gang is
 * notified when the config allows it.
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
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandKick extends AtumSubcommand {
    private Gang plugin= Gang.getPlugin();
    private CacheManager cacheManager=plugin.getCacheManager();
    protected CommandKick(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        // Registers as the "kick" subcommand under the parent with the "gang.player" permission
        // string.
        super(plugin,"kick","gang.player",parent);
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
        new AtumDebugger(plugin, "task name", "Start Debagger Kick")
                .start(()->{
                    Player player=(Player) sender;
                    UUID playerUUID = player.getUniqueId();
                    List<PairRecord<String, String>> variables = new ArrayList<>();
                    GangUser member = cacheManager.getMember(playerUUID);
                    if(member==null){
                        player.sendMessage(MessageUtils
                                .getFormatString("kick.failed-no-gang",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    if (args.size() != 1){
                        player.sendMessage(MessageUtils
                                .getFormatString("kick.failed-syntax",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    String playerNameTarget=args.get(0);

                    variables.add(new PairRecord<>("%player_name%",player.getName()));
                    variables.add(new PairRecord<>("%player_name_kicked%",playerNameTarget));
                    variables.add(new PairRecord<>("%rank%",member.getRank()));

                    // Only the exact ranks "owner" and "moderator" may kick. Because only owner
                    // targets are refused below, a moderator can kick another moderator.
                    if(!(member.getRank().equals("owner") || member.getRank().equals("moderator"))){
                        sender.sendMessage(MessageUtils
                                .getFormatString("kick.failed-no-rank",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // The self-check here ignores case, so "Alex" cannot kick "alex".
                    if (player.getName().equalsIgnoreCase(playerNameTarget)){
                        player.sendMessage(MessageUtils
                                .getFormatString("kick.failed-self-error",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // getOfflinePlayer by name yields a UUID even for a name that never joined.
                    // Unknown names are therefore caught by the membership lookup that follows,
                    // which finds no member.
                    UUID playerTargetUUID = Bukkit.getOfflinePlayer(playerNameTarget).getUniqueId();
                    GangUser memberTarget = cacheManager.getMember(playerTargetUUID);
                    if(memberTarget==null){
                        sender.sendMessage(MessageUtils
                                .getFormatString("kick.failed-target-is-gang",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // A target in a different gang is refused. That gang's name is added as
                    // %target_gang_name% for this message only.
                    if (!memberTarget.getGangId().equals(member.getGangId())){
                        String gangName = cacheManager.getGang(memberTarget.getGangId()).getGangName();
                        variables.add(new PairRecord<>("%target_gang_name%",gangName));
                        sender.sendMessage(MessageUtils
                                .getFormatString("kick.failed-target-is-your-gang",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }
                    // Owners cannot be kicked; any other rank in the same gang can.
                    if (memberTarget.getRank().equals("owner")){
                        sender.sendMessage(MessageUtils
                                .getFormatString("kick.failed-is-owner",variables));
                        GangUtils.playSound(player,"fail");
                        return;
                    }

                    sender.sendMessage(MessageUtils
                            .getFormatString("kick.success",variables));
                    GangUtils.playSound(player,"success");
                    // Removal is keyed by the target's UUID and the caller's gang id, which equals
                    // the target's gang id after the check above.
                    plugin.getCacheManager().removeGangUser(playerTargetUUID, member.getGangId());
                    // The target is told only if online; the exact-name lookup returns null
                    // otherwise. The sound call sits inside the same branch, so it never gets a
                    // null player.
                    Player playerTarget = Bukkit.getPlayerExact(playerNameTarget);
                    if (playerTarget != null){
                        playerTarget.sendMessage(
                                MessageUtils.getFormatString("kick.success-target", variables));
                    GangUtils.playSound(playerTarget,"notification");
                    }

                    // sounds notification all members
                    if (plugin.getConfigYml().getBool("notification.kick-if-gang")){
                        // Gated by notification.kick-if-gang. The notification runs after removal,
                        // is addressed to the caller's gang, and is given the caller's UUID.
                        GangUtils.sendNotificationAllMember(
                                "kick.notification-gang-member", variables, member.getGangId(), playerUUID);
                    }

                });
    }
    /**
     * No tab completion, description or usage text is provided; each of these methods returns
     * null.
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
        return null;
    }

    @Override
    @NotNull public String getUsage() {
        return null;
    }
}
