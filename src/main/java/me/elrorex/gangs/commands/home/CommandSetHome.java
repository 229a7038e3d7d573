/*
 * Stores the player's current position as the gang home, for gang members ranked owner or
 * moderator. The command hook moves the work to an asynchronous task. There, execute checks
 * membership and then rank through the shared cache manager, and the first failed check sends a
 * localized message with a fail sound. On success it fills block coordinates into the message and
 * writes the location, serialized by LocationUtils, to the gang through the cache manager.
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
import me.phoenixra.atum.core.utils.LocationUtils;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandSetHome extends AtumSubcommand {

    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    public CommandSetHome(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "sethome", "gang.player", parent);
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        return null;
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // The work runs off the main thread; a NotificationException thrown there is rethrown
        // inside the task as an unchecked RuntimeException.
        this.plugin.getScheduler().runAsync(() -> {
            try {
                execute(sender, args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void execute(CommandSender sender, List<String> args) throws NotificationException {
        // The cast requires the sender to be a player.
        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        List<PairRecord<String, String>> variables = new ArrayList<>();

        GangUser member = this.cacheManager.getMember(playerUUID);
        if (member == null) {
            player.sendMessage(MessageUtils.getFormatString("sethome.failed-no-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        if (!member.getRank().equals("owner") && !member.getRank().equals("moderator")) {
            sender.sendMessage(MessageUtils.getFormatString("sethome.failed-no-rank", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        // The message shows whole-block coordinates, while the stored string is built from the
        // full Location by LocationUtils.
        Location location = player.getLocation();
        variables.add(new PairRecord<>("%cord_x%", String.valueOf(location.getBlockX())));
        variables.add(new PairRecord<>("%cord_y%", String.valueOf(location.getBlockY())));
        variables.add(new PairRecord<>("%cord_z%", String.valueOf(location.getBlockZ())));
        String cord = LocationUtils.parseLocationToString(location, true);

        // Any home already set is overwritten without a check. No sound plays, and the message is
        // sent before the cache write.
        sender.sendMessage(MessageUtils.getFormatString("sethome.success", variables));
        this.cacheManager.setGangHomeLocation(member.getGangId(), cord);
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
