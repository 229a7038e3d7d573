/*
 * Renames the sender's gang, keeping a cleaned lookup name alongside a display name that may keep
 * colour codes. onCommandExecute hands execution to an async task. execute requires gang
 * membership with the owner rank and exactly one argument. It derives both names from that
 * argument the same way the create command does, then rejects empty names, digits (when
 * configured) and a display name equal to the current prefix. The name counts as available when no
 * gang owns it or when the sender owns the gang that has it; renameGang then stores both names and
 * members may be notified.
 */
package me.elrorex.gangs.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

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

public class CommandRename extends AtumSubcommand {
    private Gang plugin=Gang.getPlugin();
    private CacheManager cacheManager = plugin.getCacheManager();

    protected CommandRename(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "rename","gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // Runs execute asynchronously and rethrows a NotificationException unchecked, because the
        // Runnable lambda cannot throw it.
        plugin.getScheduler().runAsync(()-> {
            try {
                execute(sender,args);
            } catch (NotificationException e) {
                throw new RuntimeException(e);
            }
        });
    }
    private void execute(CommandSender sender, List<String> args) throws NotificationException {
        // Local to each call: calls run at the same time on async tasks.
        String NEW_NAME;
        String NEW_NAME_FILTER;
        // The sender must be a Player; any other sender makes this cast throw ClassCastException.
        Player player = (Player) sender;
        UUID player_uuid = player.getUniqueId();
        List<PairRecord<String, String>> variables = new ArrayList<>();
        GangUser member = cacheManager.getMember(player_uuid);
        if (member == null){
            player.sendMessage(MessageUtils.getFormatString("rename.failed-no-gang",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        // Only the owner may rename, and the %rank% placeholder is filled only for this refusal.
        if (!member.getRank().equals("owner")){
            variables.add(new PairRecord<>("%rank%",member.getRank()));
            sender.sendMessage(MessageUtils.getFormatString("rename.failed-no-owner",variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        if (args.size()!=1){
            player.sendMessage(MessageUtils.getFormatString("rename.failed-syntax", variables));
            GangUtils.playSound(player,"fail");
            return;
        }
        // Reads the create command's colour setting, so naming rules stay the same for creation
        // and renaming.
        if (plugin.getConfigYml().getBool("create.format-name.color")) {
            NEW_NAME = args.get(0);
            NEW_NAME_FILTER= MessageUtils.deleteSpecialCharacters(NEW_NAME);
        } else {
            NEW_NAME_FILTER = MessageUtils.deleteSpecialCharacters(args.get(0));
            NEW_NAME = NEW_NAME_FILTER;
        }

            // Fires when cleaning removes every character of the argument.
            if (NEW_NAME_FILTER.equals("")){
                sender.sendMessage(MessageUtils.getFormatString("rename.failed-no-name", variables));
                GangUtils.playSound(player,"fail");
                return;
            }
        GangData gangData = cacheManager.getGang(member.getGangId());
        // %new_name% carries the cleaned name and %new_prefix% the display form.
        variables.add(new PairRecord<>("%new_name%",NEW_NAME_FILTER));
        variables.add(new PairRecord<>("%new_prefix%",NEW_NAME));

        // Any digit anywhere in the cleaned name is refused when create.format-name.no-numbers is
        // on.
        if (plugin.getConfigYml().getBool("create.format-name.no-numbers")&&(Pattern.compile("\\d+").matcher(NEW_NAME_FILTER).find())){
            player.sendMessage(MessageUtils.getFormatString("rename.failed-have-numbers", variables));
            return;
        }


        // The check compares the display name with the stored prefix, so the same letters with a
        // different colour code count as a new name.
        if (gangData.getGangPrefix().equals(NEW_NAME)){
            player.sendMessage(MessageUtils.getFormatString("rename.failed-no-self-name", variables));
            GangUtils.playSound(player,"fail");
            return;
        }

       // checkGangNameReturnOwner gives the owning player's UUID as text, or null when no gang has
       // the name. For example, an owner only recolouring their own gang's name gets their own
       // UUID back and may proceed.
       String status_name = plugin.getCacheManager().checkGangNameReturnOwner(NEW_NAME_FILTER);
        // the name is free or already belongs to this player's gang
        if(status_name == null ||plugin.getCacheManager().checkGangNameReturnOwner(NEW_NAME_FILTER).equals(player_uuid.toString())){

            // A '&' or '§' marker in the display name selects the on-filter message variants both
            // here and in the notification.
            boolean isColor = (NEW_NAME.contains("&") || NEW_NAME.contains("§"));

            if (isColor){
                player.sendMessage(MessageUtils.getFormatString("rename.success-on-filter", variables));
            }else {
                player.sendMessage(MessageUtils.getFormatString("rename.success-off-filter", variables));
            }
            GangUtils.playSound(player,"success");
            // renameGang takes the gang id, the cleaned name and the display name, in that order.
            plugin.getCacheManager().renameGang(gangData.getGangId(),NEW_NAME_FILTER,NEW_NAME);
            // Members are notified only when notification.rename-gang is enabled.
            if (plugin.getConfigYml().getBool("notification.rename-gang")){
                if (isColor){
                    GangUtils.sendNotificationAllMember("rename.notification-gang-member-on-filter",variables, member.getGangId(), player_uuid);
                }else {
                    GangUtils.sendNotificationAllMember("rename.notification-gang-member-off-filter",variables, member.getGangId(), player_uuid);
                }
            }
            return;
        }
        // Reached only when another player owns a gang with this name.
        sender.sendMessage(MessageUtils.getFormatString("rename.failed-name-taken", variables));
        GangUtils.playSound(player,"fail");
        return;
    }

    @Override
    protected @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        // Returns null, so this command supplies no suggestions of its own.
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
