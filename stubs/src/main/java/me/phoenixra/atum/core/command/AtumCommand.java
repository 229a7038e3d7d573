// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.command;

import java.util.List;

import me.phoenixra.atum.core.AtumPlugin;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

/** A top-level command, declared in plugin.yml; its help subcommand is added as "help". */
public abstract class AtumCommand extends CommandBase implements CommandExecutor, TabCompleter {

    protected AtumCommand(AtumPlugin plugin, String name, String permission) {
        super(plugin, name, permission);
        CommandBase help = loadSubcommandHelp();
        if (help != null) {
            addSubcommand(help);
        }
    }

    protected abstract CommandBase loadSubcommandHelp();

    /** Takes over the plugin.yml command of this name. */
    public void register() {
        PluginCommand command = getPlugin().getCommand(getName());
        if (command == null) {
            throw new IllegalStateException("plugin.yml declares no command " + getName());
        }
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, PluginCommand command, String label, String[] args) {
        handleCommand(sender, args);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, PluginCommand command, String alias, String[] args) {
        return tabComplete(sender, args);
    }
}
