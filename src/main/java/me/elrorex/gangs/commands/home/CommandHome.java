/*
 * Serves the gang home subcommand in two modes chosen by argument count. With no arguments, a gang
 * member is teleported to the gang's stored home if one is set, home teleport is switched on, and
 * the player's own cooldown has ended. With exactly one argument, on or off, an owner or moderator
 * flips that switch and may notify the gang. Any other count gets a syntax message. Everything
 * runs in an asynchronous task that reads and writes gang state through the shared cache manager;
 * only the teleport itself is handed back to the main thread.
 */
package me.elrorex.gangs.commands.home;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.tuples.PairRecord;
import me.phoenixra.atum.core.utils.LocationUtils;
import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.dataobject.GangData;
import me.elrorex.gangs.dataobject.GangUser;
import me.elrorex.gangs.utils.GangUtils;
import me.elrorex.gangs.utils.MessageUtils;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandHome extends AtumSubcommand {

    private Gang plugin = Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();
    /**
     * Each value is the time in milliseconds when the player's cooldown ends. The loader returns
     * null, so get yields null for a player with no entry. An entry lasts the configured cooldown.
     */
    private LoadingCache<UUID, Long> homeCoolDownTimer = Caffeine.newBuilder()
            .expireAfterWrite(plugin.getConfigYml().toBukkit().getLong("limitations.teleport-home-cooldown"), TimeUnit.SECONDS)
            .build(key -> null);

    public CommandHome(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "home", "gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // The work runs off the main thread; a NotificationException thrown there is rethrown
        // inside the task, wrapped in an unchecked RuntimeException.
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
            player.sendMessage(MessageUtils.getFormatString("home.failed-no-gang", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        GangData gangData = this.cacheManager.getGang(member.getGangId());

        // An empty argument list is the teleport path, exactly one argument is the status path,
        // and two or more arguments fall through to the syntax error below.
        if (args.size() == 0) {
            if (gangData.getGangHomeLocation() == null) {
                sender.sendMessage(MessageUtils.getFormatString("home.failed-not-home", variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            // Home teleport is switched off; owners and moderators get a separate message
            if (!gangData.getIsGangHome()) {
                String text;
                // Any rank other than owner or moderator counts as an ordinary member for choosing
                // the message.
                if (!member.getRank().equals("owner") && !member.getRank().equals("moderator")) {
                    text = "home.failed-off-home";
                } else {
                    text = "home.failed-off-home-admin";
                }
                sender.sendMessage(MessageUtils.getFormatString(text, variables));
                GangUtils.playSound(player, "fail");
                return;
            }

            // A present value means the entry has not expired yet, so the player is still cooling
            // down.
            Long cooldown = homeCoolDownTimer.get(playerUUID);
            if (cooldown != null) {
                // Integer division truncates the remaining milliseconds to whole seconds. No sound
                // plays on this failure.
                long timeLeft = (cooldown - System.currentTimeMillis()) / 1000;
                // Example: a 30 second cooldown started at 1,000,000 ms ends at 1,030,000 ms. A
                // check at 1,012,500 ms gives 17,500 / 1000 = 17, so %timeout% reads 17.
                variables.add(new PairRecord<>("%timeout%", Long.toString(timeLeft)));
                sender.sendMessage(MessageUtils.getFormatString("home.failed-cooldown", variables));
                return;
            }
            // The end time is written before the teleport is scheduled, so a repeat command in the
            // meantime already sees the cooldown. One config key sets both this end time (seconds
            // times 1000) and the cache expiry, so the entry lapses about when the stored time
            // passes.
            homeCoolDownTimer.put(playerUUID, System.currentTimeMillis() + (plugin.getConfigYml().toBukkit().getLong("limitations.teleport-home-cooldown") * 1000));
            sender.sendMessage(MessageUtils.getFormatString("home.success", variables));
            // The stored home string is parsed on the async thread, before the teleport task is
            // queued.
            Location homeLocation = LocationUtils.getLocationFromString(gangData.getGangHomeLocation());
            // The server's API is not thread-safe, so the teleport runs on the main thread.
            plugin.getScheduler().run(() -> {
                player.teleport(homeLocation);
                GangUtils.playSound(player, "teleport");
            });
            return;
        } else if (args.size() != 1) {
            sender.sendMessage(MessageUtils.getFormatString("home.admin-failed-syntax", variables));
            GangUtils.playSound(player, "fail");
            return;
        }

        boolean setStatus = false;
        String statusOn = StringUtils.format(plugin.getLangYml().getString("home.status-on"));
        String statusOff = StringUtils.format(plugin.getLangYml().getString("home.status-off"));
        // Lowercasing makes the switch case-insensitive, so ON and Off are accepted.
        String argument = args.get(0).toLowerCase();

        if (!argument.equals("on") && !argument.equals("off")) {
            sender.sendMessage(MessageUtils.getFormatString("home.admin-failed-syntax", variables));
            GangUtils.playSound(player, "fail");
            return;
        } else {
            setStatus = argument.equals("on");
        }

        // Syntax is checked before rank, so a member without rank who types a wrong word gets the
        // syntax message, not the rank message.
        if (member.getRank().equals("owner") || member.getRank().equals("moderator")) {
            // %status% takes the formatted on or off text from the language file. Both
            // placeholders are reused for the gang notification below.
            variables.add(new PairRecord<>("%status%", (setStatus) ? statusOn : statusOff));
            variables.add(new PairRecord<>("%player_name%", player.getName()));

            // Asking for the state the gang already has is refused without writing to the cache.
            if (gangData.getIsGangHome() == setStatus) {
                sender.sendMessage(MessageUtils.getFormatString("home.admin-failed-already-installed", variables));
                GangUtils.playSound(player, "fail");
                return;
            }
            // The message and sound come before the cache write.
            sender.sendMessage(MessageUtils.getFormatString("home.success-edit-status", variables));
            GangUtils.playSound(player, "success");
            this.cacheManager.setGangHomeStatus(member.getGangId(), setStatus);

            // A config flag decides whether the gang is told; the acting player's UUID is passed
            // along with the gang id.
            if (plugin.getConfigYml().getBool("notification.status-home-gang")) {
                GangUtils.sendNotificationAllMember("home.notification-gang-member", variables, gangData.getGangId(), playerUUID);
            }

        } else {
            sender.sendMessage(MessageUtils.getFormatString("home.admin-failed-no-rank", variables));
            GangUtils.playSound(player, "fail");
            return;
        }
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // The same two choices are offered whatever the argument position or sender.
        return new ArrayList<>(Arrays.asList("on", "off"));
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
