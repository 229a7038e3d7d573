/*
 * Handles disbanding a gang. Only the gang's owner may do it, and the gang is removed from the
 * CacheManager only when "confirm" appears among the arguments; otherwise a confirmation prompt is
 * sent. Like the other gang subcommands, it runs on an async scheduler task inside an AtumDebugger
 * and answers a failed check with a lang message and a fail sound.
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

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandDisband extends AtumSubcommand {

    /**
     * Read at construction time, so the CacheManager must already exist when this subcommand is
     * created.
     */
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();


    protected CommandDisband(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "disband", "gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        plugin.getScheduler().runAsync(() -> {
            try {
                execute(sender, args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {

        new AtumDebugger(plugin, "task name", "Start Debagger Disband").start(()->{

            // The sender is cast to Player, so the command expects to be run by a player.
            Player player = (Player) sender;
            UUID playerUUID = player.getUniqueId();
            List<PairRecord<String, String>> variables = new ArrayList<>();

            GangUser member = cacheManager.getMember(playerUUID);
            if (member == null) {
                player.sendMessage(MessageUtils.getFormatString("disband.failed-no-gang", variables));
                GangUtils.playSound(player, "fail");
                return;
            }


            // The gang id from the member record serves both the lookup here and the removal
            // below.
            String RANK = member.getRank();
            Long gangId = member.getGangId();
            GangData gang = cacheManager.getGang(gangId);
            String GANG_NAME = gang.getGangName();
            String GANG_NAME_OWNER = gang.getGangOwnerName();

            variables.add(new PairRecord<>("%gang_name%", GANG_NAME));
            variables.add(new PairRecord<>("%gang_name_owner%", GANG_NAME_OWNER));
            variables.add(new PairRecord<>("%rank%", RANK));

            // Moderators and members get the no-owner message; the rank is compared as an exact
            // string.
            if (!RANK.equals("owner")) {
                player.sendMessage(MessageUtils.getFormatString("disband.failed-no-owner", variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            // Any argument equal to "confirm" triggers the disband and extra arguments are not
            // rejected, so "/gang disband confirm" and "/gang disband x confirm" both disband.
            if (args.contains("confirm")){

                GangUtils.playSound(player, "disband");

                // The optional member notification and the owner's success message both come
                // before removeGang, which is the last step; the sender's UUID is passed along
                // with the gang id.
                if (plugin.getConfigYml().getBool("notification.disband-gang")){
                    GangUtils.sendNotificationAllMember("disband.notification-members", variables, gangId, playerUUID);
                }

                player.sendMessage(MessageUtils.getFormatString("disband.success-disband", variables));

                plugin.getCacheManager().removeGang(gangId);
            }else{
                player.sendMessage(MessageUtils.getFormatString("disband.confirm-disband", variables));
            }

        });
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // Offers "confirm" at any argument position.
        return new ArrayList<>(Arrays.asList("confirm"));
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Disband the gang";
    }

    @NotNull
    @Override
    public String getUsage() {
        return "/gang disband";
    }
}
