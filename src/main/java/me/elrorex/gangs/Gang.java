/*
 * Main plugin class for the gangs plugin, built on the Atum framework. It supplies the subcommand
 * list and the listeners, hooks the Vault economy and PlaceholderAPI when enabled, and holds the
 * shared CacheManager and economy that other classes reach through static getters. loadListeners
 * creates the CacheManager and both PvP listeners and registers the Forge-side listener with the
 * GTWClient proxy; handleDisable removes that registration. Subcommands copy getCacheManager()
 * into a field when they are constructed, so they see a non-null cache only if loadListeners has
 * already run.
 */
package me.elrorex.gangs;

import com.google.common.collect.Lists;
import com.grandtheftwarzone.gtwclient.mod.GTWClient;

import java.util.List;
import java.util.logging.Logger;

import me.phoenixra.atum.core.AtumPlugin;
import me.phoenixra.atum.core.command.AtumCommand;
import me.phoenixra.atum.core.utils.StringUtils;
import me.elrorex.gangs.commands.GangCommand;
import me.elrorex.gangs.database.CacheManager;
import me.elrorex.gangs.expansions.GangPlaceholder;
import me.elrorex.gangs.listeners.PlayerPvP;
import me.elrorex.gangs.listeners.PlayerPvPForge;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class Gang extends AtumPlugin {

    /**
     * Static handle, set both in the constructor and in handleEnable, that getPlugin hands to
     * classes holding no plugin reference of their own.
     */
    private static Gang plugin;
    private CacheManager cacheManager;
    /**
     * Stays null until setupEconomy finds a Vault provider; getEconomy returns it as is.
     */
    private static Economy economy = null;
    /**
     * Field initializers run before the constructor body, so the description and version are read
     * while the instance is being created.
     */
    private final PluginDescriptionFile pluginInfo = this.getDescription();
    private final String pluginVersion = pluginInfo.getVersion();
    private PlayerPvP playerPvP;
    private PlayerPvPForge playerPvPForge;
    private Logger logger = getLogger();

    public Gang() {
        plugin = this;
    }

    @Override
    public void handleEnable() {

        Gang.plugin = this;

        // Without a Vault Economy provider the plugin asks the plugin manager to disable itself,
        // and enables nothing more.
        if (!setupEconomy()) {
            plugin.getLogger().info(String.format("[%s] - Disabled due to no Vault (1.7) dependency found!",
                    getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // A missing PlaceholderAPI is only logged by setupPapi; enabling then carries on without
        // the placeholder expansion.
        if (setupPapi()) {
            // hook to Papi && register placeholder
            new GangPlaceholder().register();
        }

    }

    @Override
    public void handleDisable() {
        // The null check covers a disable before loadListeners ran, and clearing the field keeps a
        // second disable from unregistering the listener again.
        if (playerPvPForge != null) {

            GTWClient.proxy.unregisterEventDamageListener(playerPvPForge);
            playerPvPForge = null;

        }

        logger.info(StringUtils.format("-------------------------------------------"));
        logger.info(StringUtils.format("&cGangs: &3Goodbye!"));
        logger.info(StringUtils.format("-------------------------------------------"));
    }

    @Override
    protected List<AtumCommand> loadPluginCommands() {
        return Lists.newArrayList(
                new GangCommand(plugin)
        );
    }

    @Override
    public List<Listener> loadListeners() {
        // Creates the cache that getCacheManager exposes; it is also returned in the listener
        // list, so it receives Bukkit events as well.
        this.cacheManager = new CacheManager();
        this.playerPvP = new PlayerPvP();
        this.playerPvPForge = new PlayerPvPForge();

        // PlayerPvPForge is not in the returned list; it is registered directly with the GTWClient
        // proxy and unregistered in handleDisable.
        GTWClient.proxy.registerEventDamageListener(playerPvPForge);

        return Lists.newArrayList(
                cacheManager,
                playerPvP
        );
    }

    /**
     * Returns true only when the Vault plugin is present, an Economy service is registered and its
     * provider is non-null; on any failure economy stays null.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }

        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            logger.info(StringUtils.format("&cVault not found! Please install the Vault and reload the plugin."));

            return false;
        }

        economy = rsp.getProvider();
        return economy != null;
    }

    private boolean setupPapi(){
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") == null) {
            logger.info(StringUtils.format("&cPlaceholderAPI not found! Please install the PlaceholderAPI and restart the server."));

            return false;
        }

        return true;
    }


    @Override
    protected int getAtumAPIVersion() {
        // 13 This is the value of AtumAPI version. (DO NOT DELETE!)
        return 13;
    }


    public static Gang getPlugin() {
        return plugin;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public static Economy getEconomy() {
        return economy;
    }
}
