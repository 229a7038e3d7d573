/*
 * Lets a gang owner give another member of the same gang the rank "member" or "moderator".
 * onCommandExecute moves the work to an async task. execute checks the argument count, the
 * requested rank, that the sender is the owner, that the target is not the sender, and that the
 * target belongs to the same gang without already holding that rank. Only then does it call
 * CacheManager.setRankMember. The target is resolved from a player name to a UUID through Bukkit
 * and is messaged only if online.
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
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandSetRank extends AtumSubcommand {
    private Gang plugin=Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();
    protected CommandSetRank(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "setrank","gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
                    // Runs execute asynchronously and rethrows a NotificationException unchecked,
                    // because the Runnable lambda cannot throw it.
                    plugin.getScheduler().runAsync(()->{
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The body is a lambda passed to AtumDebugger.start, so each return below leaves only that
     * lambda.
     */
    private void execute(CommandSender sender, List<String> args) throws NotificationException {
        (new AtumDebugger(plugin,"task name", "Start Debagger SetRank")).start(()-> {
        // The sender must be a Player; any other sender makes this cast throw ClassCastException.
        Player player = (Player) sender;
        UUID player_uuid = player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();
        GangUser member = cacheManager.getMember(player_uuid);
        if (member==null){
            player.sendMessage(MessageUtils.getFormatString("set-rank.failed-no-gang",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // Exactly two arguments are needed: none or more than two gives the general syntax
        // message, and one gives a message asking for the rank.
        if (args.isEmpty()|| args.size()>2){
            player.sendMessage(MessageUtils.getFormatString("set-rank.failed-syntax",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        if (args.size()==1){
            player.sendMessage(MessageUtils.getFormatString("set-rank.failed-syntax-no-rank",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // Argument order is the target player's name, then the rank, which is lower-cased so
        // "Moderator" is accepted.
        String setrank = args.get(1).toLowerCase();
        String playerNameTarget = args.get(0);
        String setrank_color = "";

        // The rank is shown with a colour code, e.g. "moderator" becomes "&dmoderator", and any
        // other word leaves the string empty.
        if (setrank.equals("member")) {
            setrank_color = "&a" + setrank;
        } else if (setrank.equals("moderator")) {
            setrank_color = "&d" + setrank;
        }

        variables.add(new PairRecord<>("%rank%",setrank_color));
        variables.add(new PairRecord<>("%player_name_target%",playerNameTarget));

        // Only "member" and "moderator" can be assigned, so "owner" is refused here with an empty
        // %rank%.
        if (!setrank.equals("member") && !setrank.equals("moderator")){
                sender.sendMessage(MessageUtils.getFormatString("set-rank.failed-syntax-rank",variables));
                GangUtils.playSound(player,"fail");
                return;
        }

        cacheManager.getGang(member.getGangId());
        // Only the sender's rank decides permission, and it must be exactly "owner".
        String rank = member.getRank();

        if (!rank.equals("owner")){
            variables.add(new PairRecord<>("%your_rank%",member.getRank()));
            sender.sendMessage(MessageUtils.getFormatString("set-rank.failed-no-owner",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // Self-targeting is detected by name, ignoring case, so "steve" matches a sender stored as
        // "Steve".
        if (playerNameTarget.equalsIgnoreCase(member.getPlayerName())){
            sender.sendMessage(MessageUtils.getFormatString("set-rank.failed-not-self", variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // The target's UUID comes from Bukkit's offline-player lookup by name, so the target does
        // not need to be online.
        UUID player_uuid_target = Bukkit.getOfflinePlayer(playerNameTarget).getUniqueId();

        GangUser memberTarget = cacheManager.getMember(player_uuid_target);
        if (memberTarget==null){
            sender.sendMessage(MessageUtils.getFormatString("set-rank.failed-no-gang-member",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        // A target in another gang is refused, and that gang's name is shown in the message.
        if (!memberTarget.getGangId().equals(member.getGangId())){
            variables.add(new PairRecord<>("%gang_name%",cacheManager.getGang(memberTarget.getGangId()).getGangName()));
            sender.sendMessage(MessageUtils.getFormatString("set-rank.failed-no-gang-member-your",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // Assigning a rank the target already holds is refused, comparing without regard to case.
        if (setrank.equalsIgnoreCase(memberTarget.getRank())){
            sender.sendMessage(MessageUtils.getFormatString("set-rank.failed-have-role",variables));
            GangUtils.playSound(player,"fail");
            return;
        }

        // The sender's confirmation and sound come before the rank is written through the cache
        // manager.
        sender.sendMessage(MessageUtils.getFormatString("set-rank.success",variables));
        GangUtils.playSound(player,"success");
        plugin.getCacheManager().setRankMember(player_uuid_target,setrank);
        // The target is told only when a player with that exact name is online.
        Player playerTarget = Bukkit.getPlayerExact(memberTarget.getPlayerName());
        if (playerTarget != null) {
            playerTarget.sendMessage(MessageUtils.getFormatString("set-rank.success-target",variables));
            GangUtils.playSound(playerTarget,"notification");
        }
        });
    }

    @Override
    protected @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // Rank names are suggested only for the second argument; other positions get null.
        if (args.size()==2){
            return new ArrayList<>(Arrays.asList("moderator","member"));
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
