/*
 * Registers the root gang command, guarded by the gang.player permission, and attaches the gang
 * subcommands to it: membership, homes, listing, alliance contact and info. A help command is
 * built by loadSubcommandHelp. When the root command body runs, it hands its arguments to the
 * subcommand stored under "help". Tab completion at this level offers nothing of its own, and
 * description and usage are fixed strings.
 */
package me.elrorex.gangs.commands;

import java.util.List;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumCommand;
import me.phoenixra.atum.core.command.CommandBase;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.elrorex.gangs.commands.contact.CommandAlly;
import me.elrorex.gangs.commands.contact.CommandAnswer;
import me.elrorex.gangs.commands.contact.CommandUnAlly;
import me.elrorex.gangs.commands.home.CommandDelHome;
import me.elrorex.gangs.commands.home.CommandHome;
import me.elrorex.gangs.commands.home.CommandSetHome;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GangCommand extends AtumCommand {
    public GangCommand(@NotNull AtumPlugin plugin) {
        // The name "gang" and permission "gang.player" go to the base class, and each subcommand
        // below receives this object as its parent.
        super(plugin, "gang", "gang.player");

        // Anggota Gang
        addSubcommand(new CommandCreate(plugin, this));
        addSubcommand(new CommandDisband(plugin, this));
        addSubcommand(new CommandInvite(plugin, this));
        addSubcommand(new CommandJoin(plugin, this));
        addSubcommand(new CommandLeave(plugin, this));
        addSubcommand(new CommandKick(plugin, this));
        addSubcommand(new CommandConvey(plugin, this));
        addSubcommand(new CommandSetRank(plugin, this));
        addSubcommand(new CommandRename(plugin, this));
        addSubcommand(new CommandPvP(plugin, this));

        // Homes
        addSubcommand(new CommandSetHome(plugin, this));
        addSubcommand(new CommandDelHome(plugin, this));
        addSubcommand(new CommandHome(plugin, this));

        // Others
        addSubcommand(new CommandList(plugin, this));

        // Contact
        addSubcommand(new CommandAlly(plugin, this));
        addSubcommand(new CommandAnswer(plugin, this));
        addSubcommand(new CommandUnAlly(plugin, this));

        // Status
        addSubcommand(new CommandInfo(plugin, this));

    }

    @Override
    protected @Nullable CommandBase loadSubcommandHelp() {
        return new CommandHelp(getPlugin(), this);
    }

    @Override
    protected void onCommandExecute(@NotNull CommandSender sender, @NotNull List<String> args) throws NotificationException {
        // Converts the untouched argument list to an array and passes it to whatever subcommand
        // the map holds under the key "help", so the root command behaves like the help command.
        getSubcommands().get("help").handleCommand(sender, args.toArray(new String[0]));
    }

    @Nullable
    @Override
    protected List<String> onTabComplete(@NotNull CommandSender sender, @NotNull List<String> args) {
        return null;
    }

    @Override
    public @NotNull String getDescription() {
        return "Gang commands";
    }

    @Override
    public @NotNull String getUsage() {
        return "/gang";
    }
}
