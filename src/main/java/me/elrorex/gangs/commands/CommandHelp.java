/*
 * Sends the player a help text chosen by gang rank: no gang, member, moderator or owner, each read
 * from its own lang key. Unlike the other gang subcommands, it runs on the calling thread and
 * sends the text with no placeholder replacement or StringUtils formatting.
 */
package me.elrorex.gangs.commands;

import java.util.List;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumSubcommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.elrorex.gangs.Gang;
import me.elrorex.gangs.dataobject.GangUser;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandHelp extends AtumSubcommand {

    protected CommandHelp(@NotNull AtumPlugin plugin, @NotNull CommandBase parent) {
        super(plugin, "help", "gang.player", parent);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {

        // The sender is cast to Player, so the command expects to be run by a player.
        Player player = (Player) sender;
        // Kept as the message when the member's rank is none of the three known values.
        String text = "Error";
        GangUser user = Gang.getPlugin().getCacheManager().getMember(player.getUniqueId());

        if (user == null){
            text = Gang.getPlugin().getLangYml().getString("help.help-no-rank");
        }else{

          if (user.getRank().equals("member")){
              text = Gang.getPlugin().getLangYml().getString("help.help-rank-member");
          }else if (user.getRank().equals("moderator")){
              text = Gang.getPlugin().getLangYml().getString("help.help-rank-moderator");
          }else if (user.getRank().equals("owner")){
              text = Gang.getPlugin().getLangYml().getString("help.help-rank-owner");
          }

        }

        player.sendMessage(text);
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        return null;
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
