/*
 * Lets a gang owner send an alliance request to another gang named in one argument, running the
 * checks and the request creation on an async task. execute walks a fixed chain of guards, each of
 * which sends a configured failure message and a fail sound and then stops: membership, syntax,
 * colour codes, owner rank, self target, the optional ally cap, target existence, war, target
 * owner online, and an already pending request. When all of them pass, a request is stored through
 * GangContactUtils and both owners are told. The placeholder list grows as checks pass, so earlier
 * failure messages get fewer placeholders.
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
import me.elrorex.gangs.dataobject.GangContact;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangContactUtils;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandAlly extends AtumSubcommand {
    /**
     * Both fields are read once, when the command object is built, so the plugin must already hold
     * its cache manager at that point.
     */
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    public CommandAlly(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "ally", "gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // The whole check-and-create sequence runs as one async task. The lambda cannot throw the
        // checked NotificationException, so it is rethrown wrapped in a RuntimeException.
        plugin.getScheduler().runAsync(() -> {

            try {
                execute(sender, args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {
        // The cast has no instanceof check before it, so this command expects a player sender.
        Player player = (Player) sender;
        UUID senderUUID = player.getUniqueId();
        // Placeholder pairs are handed to every message, and entries are appended as values become
        // known; for example, a syntax failure is formatted with an empty list.
        List<PairRecord<String, String>> variables = new ArrayList<>();
        GangUser member = cacheManager.getMember(senderUUID);

        // Check user has gang
        if(member == null) {
            player.sendMessage(MessageUtils.getFormatString("ally.failed-no-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check command syntax valid
        if(args.size() != 1){
            player.sendMessage(MessageUtils.getFormatString("ally.failed-syntax", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        String targetGangName = args.get(0);
        variables.add(new PairRecord<>("%target_gang_name%", targetGangName));

        // Check color code
        if(targetGangName.contains("&") || targetGangName.contains("§")){
            player.sendMessage(MessageUtils.getFormatString("ally.failed-no-color", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check player rank
        if(!member.getRank().equals("owner")){
            player.sendMessage(MessageUtils.getFormatString("ally.failed-no-owner", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Get Gang Details
        Long gangId = member.getGangId();
        GangData gang = cacheManager.getGang(gangId);
        variables.add(new PairRecord<>("%player_gang_name%", gang.getGangName()));

        // Max limit gang
        int limit = plugin.getConfigYml().getInt("limitations.max-gang-ally");

        // Check target self
        if(targetGangName.equals(gang.getGangName())){
            player.sendMessage(MessageUtils.getFormatString("ally.failed-self-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // A null result means the gang has no ally entries, and the cap check below then lets the
        // request through.
        List<Long> listAlly = cacheManager.getContacts("ally", gangId);

        // Check limit gangs
        if(plugin.getConfigYml().getBool("limitations.limit-max-gang-ally")){
            if(listAlly != null){
                if(listAlly.size() >= plugin.getConfigYml().getInt("limitations.max-gang-ally")){
                    variables.add(new PairRecord<>("%limit%", plugin.getConfigYml().getInt("limitations.max-gang-ally")+""));
                    sender.sendMessage(MessageUtils.getFormatString("ally.failed-limit", variables));
                    GangUtils.playSound(player, "fail");
                    return;
                }
            }
        }

        // Check gang exists
        GangData gangTarget = cacheManager.getGangInName(targetGangName);
        if(gangTarget == null) {
            player.sendMessage(MessageUtils.getFormatString("ally.failed-not-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        long gangTargetId = gangTarget.getGangId();

        // Check target self
        if(gangTargetId == gangId) {
            player.sendMessage(MessageUtils.getFormatString("ally.failed-self-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check on gang is war
        List<Long> listTargetWar = cacheManager.getContacts("opponent", gangTargetId);
        if(listTargetWar != null){
            if(listTargetWar.contains(gangId)){
                player.sendMessage(MessageUtils.getFormatString("ally.failed-war", variables));
                GangUtils.playSound(player, "fail");
                return;
            }
        }


        // Check owner online
        String ownerTargetName = gangTarget.getGangOwnerName();
        variables.add(new PairRecord<>("%target_owner_name%", ownerTargetName));
        // The target owner must be online under that exact name, because the request message is
        // sent straight to them below.
        Player ownerTarget = plugin.getServer().getPlayerExact(ownerTargetName);
        if(ownerTarget == null){
            player.sendMessage(MessageUtils.getFormatString("ally.failed-off-owner", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check request
        GangContact request = GangContactUtils.getGangContactData(gangId);
        if(request != null) {
            String targetName = cacheManager.getGang(request.getTargetGangId()).getGangName();
            variables.add(new PairRecord<>("%target_name%", targetName));

            long cooldown = request.getTime();
            // The stored time is treated as a future instant in milliseconds. For example, 45,500
            // ms ahead of now gives 45 seconds after integer division.
            long timeLeft = (cooldown-System.currentTimeMillis())/1000;
            variables.add(new PairRecord<>("%timeout%", Long.toString(timeLeft)));
            sender.sendMessage(MessageUtils.getFormatString("ally.failed-available-request", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // create requests
        GangContactUtils.createContactRequest(gangId, gangTargetId, player.getUniqueId());

        // send message
        sender.sendMessage(MessageUtils.getFormatString("ally.success-request", variables));
        GangUtils.playSound(player, "success");

        // The target owner receives the same placeholder list, which by now holds both gang names
        // and their own name.
        ownerTarget.sendMessage(MessageUtils.getFormatString("ally.target-messages", variables));
        GangUtils.playSound(ownerTarget, "notification");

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
