/*
 * Sets or toggles friendly fire for the sender's gang. onCommandExecute passes the work to an
 * async task. execute first resolves the sender's membership and the requested state: "on", "off",
 * or a toggle of the current value when no argument is given. It then requires an owner or
 * moderator rank, rejects a request that changes nothing, and writes the new value through
 * CacheManager.setGangFriendlyFire. It may also notify the gang's members, depending on the
 * notification.pvp-gang setting.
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
import me.phoenixra.atum.core.tuples.PairRecord;
import me.phoenixra.atum.core.utils.StringUtils;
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

public class CommandPvP extends AtumSubcommand {
    private Gang plugin=Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();
    protected CommandPvP(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "pvp","gang.player", parent);
    }
    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
           // Runs execute asynchronously and rethrows a NotificationException unchecked, because
           // the Runnable lambda cannot throw it.
           plugin.getScheduler().runAsync(()->{
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }
    private void execute(CommandSender sender,List<String> args) throws NotificationException {
        // The sender must be a Player; any other sender makes this cast throw ClassCastException.
        Player player = (Player) sender;
        UUID player_id = player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();
        // Every path that reaches the placeholders below assigns this value first, so the initial
        // false is never used.
        boolean Friendly_Fire_Status = false;
        GangUser member = cacheManager.getMember(player_id);
        if (member==null){
            player.sendMessage(MessageUtils.getFormatString("pvp.failed-no-gang",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        // The on and off labels come from the language file and fill the %status% placeholder.
        String friendly_fire_on = StringUtils.format(plugin.getLangYml().getString("pvp.status-on"));
        String friendly_fire_off = StringUtils.format(plugin.getLangYml().getString("pvp.status-off"));

        GangData gangData = cacheManager.getGang(member.getGangId());
        // Zero or one argument is allowed; two or more is a syntax error.
        if (args.size()>1){
            sender.sendMessage(MessageUtils.getFormatString("pvp.failed-syntax",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        if (args.size() ==1){
            // Lower-casing makes "ON" and "Off" valid, while any other word is a syntax error.
            String arg = args.get(0).toLowerCase();
            if (!arg.equals("on") && !arg.equals("off")){
                sender.sendMessage(MessageUtils.getFormatString("pvp.failed-syntax",variables));
                GangUtils.playSound(player,"fail");
                return;
            }
            Friendly_Fire_Status = arg.equals("on");
        }else{
            // no argument: toggle the current state
            if (gangData.getGangFriendlyFire()){
                Friendly_Fire_Status = false;
            }else{
                Friendly_Fire_Status = true;
            }
        }
        
        // Placeholders are added before the rank check so that the no-rank message can still show
        // the requested status.
        variables.add(new PairRecord<>("%rank%",member.getRank()));
        variables.add(new PairRecord<>("%player_name%",player.getName()));
        variables.add(new PairRecord<>("%status%",Friendly_Fire_Status ? friendly_fire_on:friendly_fire_off));
        // Only the ranks "owner" and "moderator" may change friendly fire.
        if (!member.getRank().equals("owner") && !member.getRank().equals("moderator")){
            sender.sendMessage(MessageUtils.getFormatString("pvp.failed-no-rank",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        
        // A request that matches the stored value is refused, e.g. "on" while friendly fire is
        // already on.
        if (gangData.getGangFriendlyFire().booleanValue() == Friendly_Fire_Status){
            sender.sendMessage(MessageUtils.getFormatString("pvp.failed-already-installed",variables));
            
            GangUtils.playSound(player,"fail");
            return;
        }
        // The confirmation and the sound go out before the cache is updated.
        sender.sendMessage(MessageUtils.getFormatString("pvp.success",variables));
        GangUtils.playSound(player,"success");
        cacheManager.setGangFriendlyFire(member.getGangId(),Friendly_Fire_Status);
        // Member notification happens only when notification.pvp-gang is enabled. It passes the
        // gang id and the sender's UUID.
        if (plugin.getConfigYml().getBool("notification.pvp-gang")){
            GangUtils.sendNotificationAllMember("pvp.notification-gang-member",variables,gangData.getGangId(), player_id);
        }
    }
    @Override
    protected @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // Suggests "on" and "off" for every argument position.
        return new ArrayList<>(Arrays.asList("on","off"));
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
