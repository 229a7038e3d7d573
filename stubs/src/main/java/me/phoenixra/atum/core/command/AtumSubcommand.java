// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.command;

import me.phoenixra.atum.core.AtumPlugin;

public abstract class AtumSubcommand extends CommandBase {
    private final CommandBase parent;

    protected AtumSubcommand(AtumPlugin plugin, String name, String permission, CommandBase parent) {
        super(plugin, name, permission);
        this.parent = parent;
    }

    public CommandBase getParent() {
        return parent;
    }
}
