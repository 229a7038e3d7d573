// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.command;

import me.phoenixra.atum.core.AtumPlugin;

/** A subcommand; its parent hands it the arguments after its name. */
public abstract class AtumSubcommand extends CommandBase {

    protected AtumSubcommand(AtumPlugin plugin, String name, String permission, CommandBase parent) {
        super(plugin, name, permission);
    }
}
