/*
 * Deletes a gang's home for a player who belongs to a gang and holds the owner or moderator rank.
 * The command hook hands the work to an asynchronous task. There, execute checks membership, then
 * rank, then whether a home is stored, all through the shared cache manager. The first check that
 * fails sends a localized message with a fail sound; otherwise the literal text "NULL" is written
 * as the gang's home location.
 */
package me.elrorex.gangs.commands.home;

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

public class CommandDelHome extends AtumSubcommand {

    /**
     * Both fields come from the instance returned by Gang.getPlugin, not from the constructor
     * argument, and are captured when the command object is built.
     */
    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    public CommandDelHome(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "delhome", "gang.player", parent);
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        return null;
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // The work runs off the main thread, where a NotificationException cannot reach the
        // caller, so the task rethrows it wrapped in an unchecked RuntimeException.
        this.plugin.getScheduler().runAsync(() -> {
            try {
                execute(sender, args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {
        // The cast requires the sender to be a player. The variables list stays empty because none
        // of this command's messages are given placeholders.
        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        List<PairRecord<String, String>> variables = new ArrayList<>();

        // Get gang member data from cache manager and check if the player is a gang member
        GangUser member = this.cacheManager.getMember(playerUUID);
        if (member == null) {
            player.sendMessage(MessageUtils.getFormatString("delhome.failed-no-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Check if the player is owner of the gang or a moderator
        if (!member.getRank().equals("owner") && !member.getRank().equals("moderator")) {
            sender.sendMessage(MessageUtils.getFormatString("delhome.failed-no-rank", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Get gang data from cache manager and check if the gang home location exists
        GangData gangData = this.cacheManager.getGang(member.getGangId());
        if (gangData.getGangHomeLocation() == null) {
            sender.sendMessage(MessageUtils.getFormatString("delhome.failed-no-home", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // Send success message
        sender.sendMessage(MessageUtils.getFormatString("delhome.success", variables));
        // The success message goes out before the write, and no sound plays on success.
        this.cacheManager.setGangHomeLocation(member.getGangId(), "NULL");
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
