// Stand-in for Vault's economy API, written from this project's callers; not the real library.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** Player balances, as an economy plug-in provides them through Vault. */
public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    /** Takes the amount from the balance; false, and nothing taken, when the balance is short. */
    boolean withdrawPlayer(OfflinePlayer player, double amount);
}
