// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.exceptions.NotificationException;
import me.phoenixra.atum.core.utils.StringUtils;

import org.bukkit.command.CommandSender;

/**
 * A command or subcommand. The first argument that names a subcommand hands the rest of the
 * arguments to it; otherwise this command runs them itself.
 */
public abstract class CommandBase {
    private final AtumPlugin plugin;
    private final String name;
    private final String permission;
    private final Map<String, CommandBase> subcommands = new LinkedHashMap<>();

    protected CommandBase(AtumPlugin plugin, String name, String permission) {
        this.plugin = plugin;
        this.name = name;
        this.permission = permission;
    }

    public AtumPlugin getPlugin() {
        return plugin;
    }

    public String getName() {
        return name;
    }

    public void addSubcommand(CommandBase subcommand) {
        subcommands.put(subcommand.getName().toLowerCase(), subcommand);
    }

    public Map<String, CommandBase> getSubcommands() {
        return subcommands;
    }

    private boolean canUse(CommandSender sender) {
        return permission == null || sender.hasPermission(permission);
    }

    public void handleCommand(CommandSender sender, String[] args) {
        if (!canUse(sender)) {
            sender.sendMessage(StringUtils.format("&cYou do not have permission to use this command."));
            return;
        }
        CommandBase subcommand = args.length > 0 ? subcommands.get(args[0].toLowerCase()) : null;
        if (subcommand != null) {
            subcommand.handleCommand(sender, Arrays.copyOfRange(args, 1, args.length));
            return;
        }
        try {
            onCommandExecute(sender, Arrays.asList(args));
        } catch (NotificationException e) {
            sender.sendMessage(StringUtils.format(e.getMessage()));
        }
    }

    /** Suggestions for the last argument: subcommand names the sender may use, then this command's own. */
    public List<String> tabComplete(CommandSender sender, String[] args) {
        List<String> suggestions = new ArrayList<>();
        if (!canUse(sender) || args.length == 0) {
            return suggestions;
        }
        CommandBase subcommand = subcommands.get(args[0].toLowerCase());
        if (args.length > 1 && subcommand != null) {
            return subcommand.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
        }
        if (args.length == 1) {
            subcommands.values().stream().filter(command -> command.canUse(sender))
                    .forEach(command -> suggestions.add(command.getName()));
        }
        List<String> own = onTabComplete(sender, Arrays.asList(args));
        if (own != null) {
            suggestions.addAll(own);
        }
        String typed = args[args.length - 1].toLowerCase();
        suggestions.removeIf(suggestion -> !suggestion.toLowerCase().startsWith(typed));
        return suggestions;
    }

    protected abstract void onCommandExecute(CommandSender sender, List<String> args) throws NotificationException;

    protected abstract List<String> onTabComplete(CommandSender sender, List<String> args);

    public abstract String getDescription();

    public abstract String getUsage();
}
