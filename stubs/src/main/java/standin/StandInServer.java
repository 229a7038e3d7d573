// The stand-in Minecraft server: a console host that loads plug-in jars; not the real server.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import com.grandtheftwarzone.gtwclient.api.event.EntityDamagedEvent;
import com.grandtheftwarzone.gtwclient.mod.GTWClient;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Runs in the folder it is started from and loads every jar in plugins/. Tasks for the main
 * thread run on one thread; console lines are handled there too, each one waiting until the
 * tasks it started, on any thread, are done.
 */
public class StandInServer implements Server, BukkitScheduler {
    private final Consumer<String> console;
    private final boolean withVault;
    private final PluginManager pluginManager;
    private final ServicesManager servicesManager = new ServicesManager();
    private final StandInEconomy economy = new StandInEconomy();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Set<String> defaultPermissions = ConcurrentHashMap.newKeySet();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<Plugin> loaded = new ArrayList<>();
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(
            task -> new Thread(task, "Server thread"));
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger running = new AtomicInteger();
    private boolean stopped;

    public StandInServer(Consumer<String> console, boolean withVault) {
        this.console = console;
        this.withVault = withVault;
        this.pluginManager = new PluginManager(this::print);
    }

    /** Loads and enables the plug-ins. */
    public void start() {
        Bukkit.setServer(this);
        GTWClient.instance.getNetworkManager().setConsole(this::print);
        if (withVault) {
            Plugin vault = new BuiltInPlugin("Vault", this);
            pluginManager.addPlugin(vault);
            servicesManager.register(Economy.class, economy, vault);
        }
        pluginManager.addPlugin(new BuiltInPlugin("PlaceholderAPI", this));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                load(jar);
            }
        }
        onMainThread(() -> loaded.forEach(plugin -> {
            try {
                pluginManager.enablePlugin(plugin);
            } catch (RuntimeException | Error e) {
                print("Error occurred while enabling " + plugin.getName() + "\n" + trace(e));
                pluginManager.disablePlugin(plugin);
            }
        }));
        print("Done: the stand-in server is running.");
    }

    private void load(File file) {
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                print("Could not load " + file + ": it holds no plugin.yml");
                return;
            }
            PluginDescriptionFile description;
            try (InputStream in = jar.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
            PluginClassLoader loader = new PluginClassLoader(file, getClass().getClassLoader(), this, description,
                    new File("plugins", description.getName()), logger(description.getName()));
            JavaPlugin plugin = loader.createPlugin();
            for (String command : description.getCommands()) {
                commands.put(command.toLowerCase(), new PluginCommand(plugin));
            }
            description.getPermissionDefaults().forEach((permission, value) -> {
                if (value.equals("true")) {
                    defaultPermissions.add(permission);
                }
            });
            pluginManager.addPlugin(plugin);
            loaded.add(plugin);
        } catch (Exception | LinkageError e) {
            print("Could not load " + file + "\n" + trace(e));
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                print("[" + name + "] " + level + record.getMessage()
                        + (record.getThrown() == null ? "" : "\n" + trace(record.getThrown())));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Handles one console line; false once the server has stopped. */
    public boolean console(String line) {
        String[] words = line.trim().split(" +");
        if (stopped) {
            return false;
        }
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> onMainThread(() -> join(words[1]));
                case "quit", "kick" -> onMainThread(() -> leave(online(words[1]), words[0].equals("kick")));
                case "tab" -> {
                    Player player = online(words[1]);
                    String partial = line.substring(line.indexOf('/') + 1);
                    onMainThread(() -> print("[tab] " + String.join(" ", tabComplete(player, partial))));
                }
                case "hit" -> {
                    EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(online(words[1]), online(words[2]));
                    onMainThread(() -> pluginManager.dispatch(event));
                    print("[hit] " + words[1] + " -> " + words[2] + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                }
                case "clienthit" -> {
                    UUID attacker = online(words[1]).getUniqueId();
                    EntityDamagedEvent event = new EntityDamagedEvent(online(words[2]).getUniqueId(), attacker, attacker, 1f);
                    onMainThread(() -> GTWClient.proxy.postDamageEvent(event));
                    print("[clienthit] " + words[1] + " -> " + words[2] + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                }
                case "papi" -> {
                    Player player = known(words[1]);
                    String[] parts = line.trim().split(" +", 3);
                    String text = parts.length > 2 ? parts[2] : "";
                    onMainThread(() -> print("[papi] " + PlaceholderAPI.setPlaceholders(player, text)));
                }
                case "money" -> economy.setBalance(known(words[1]).getUniqueId(), Double.parseDouble(words[2]));
                case "tp" -> {
                    Location to = new Location(getWorld(words[2]), Double.parseDouble(words[3]),
                            Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0f, 0f);
                    onMainThread(() -> online(words[1]).teleport(to));
                }
                default -> {
                    if (words.length < 2 || !words[1].startsWith("/")) {
                        print("Unknown console line: " + line);
                    } else {
                        Player player = online(words[0]);
                        String commandLine = line.substring(line.indexOf('/') + 1);
                        onMainThread(() -> dispatchCommand(player, commandLine));
                    }
                }
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            print("Cannot do \"" + line + "\": " + e.getMessage());
        }
        return true;
    }

    private void join(String name) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name));
        if (!player.isOnline()) {
            player.setOnline(true);
            pluginManager.dispatch(new PlayerJoinEvent(player));
        }
    }

    private void leave(Player player, boolean kicked) {
        if (kicked) {
            pluginManager.dispatch(new PlayerKickEvent(player));
        }
        pluginManager.dispatch(new PlayerQuitEvent(player));
        ((StandInPlayer) player).setOnline(false);
    }

    private void dispatchCommand(Player player, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.getPlugin().isEnabled()) {
            player.sendMessage("Cannot execute command '" + words[0] + "' in plugin " + command.getPlugin().getName()
                    + ": the plug-in is disabled.");
        } else {
            command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private List<String> tabComplete(Player player, String partial) {
        String[] words = partial.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Here a command with no tab completer gets no suggestions, and neither does a completer
        // that returns null. In Bukkit, a missing completer falls back to the executor if it is
        // also a tab completer, and a null result gives the names of matching online players.
        if (words.length < 2 || command == null || command.getTabCompleter() == null || !command.getPlugin().isEnabled()) {
            return Collections.emptyList();
        }
        List<String> result = command.getTabCompleter().onTabComplete(player, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
        return result == null ? Collections.emptyList() : result;
    }

    /** Disables the plug-ins, last loaded first, and ends the threads. */
    public void stop() {
        if (stopped) {
            return;
        }
        onMainThread(() -> {
            for (int i = loaded.size() - 1; i >= 0; i--) {
                pluginManager.disablePlugin(loaded.get(i));
            }
            PlaceholderAPI.unregisterAll();
        });
        stopped = true;
        mainThread.shutdownNow();
        asyncThreads.shutdownNow();
    }

    /** Runs the task on the main thread and waits until it, and every task it started, is done. */
    public void onMainThread(Runnable task) {
        running.incrementAndGet();
        try {
            mainThread.submit(counted(task)).get();
            while (running.get() > 0) {
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.util.concurrent.ExecutionException e) {
            print(trace(e.getCause()));
        }
    }

    private Runnable counted(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                print("Task failed\n" + trace(e));
            } finally {
                running.decrementAndGet();
            }
        };
    }

    private StandInPlayer known(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " has never joined");
        }
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = known(name);
        if (!player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    void print(String text) {
        console.accept(text);
    }

    private static String trace(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return text.toString().stripTrailing();
    }

    boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public StandInEconomy getEconomy() {
        return economy;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.isOnline() && player.getUniqueId().equals(uuid))
                .findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase();
        return getOnlinePlayers().stream().filter(player -> player.getName().toLowerCase().startsWith(prefix))
                .min((one, two) -> one.getName().length() - two.getName().length()).orElse(null);
    }

    /** A player who has joined before, or one who never has, with the id of their name. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null ? player : new StandInPlayer(this, name);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        // Only online players are found here. Bukkit's getEntity returns any loaded entity with
        // that id.
        return getPlayer(uuid);
    }

    @Override
    public World getWorld(String name) {
        // Any world name gives a world here, created the first time it is asked for and reused
        // after that. Bukkit's getWorld returns null for a world that is not loaded.
        return worlds.computeIfAbsent(name, key -> () -> key);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * The plugin argument is ignored here, so a disabled plug-in can still schedule tasks. Bukkit
     * refuses a task from a disabled plug-in by throwing an exception.
     */
    @Override
    public void runTask(Plugin plugin, Runnable task) {
        running.incrementAndGet();
        mainThread.execute(counted(task));
    }

    @Override
    public void runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        // A tick here is 50 ms of wall-clock time with no server loop behind it, so 20 ticks wait
        // one second even when nothing else is running. Bukkit counts ticks of its main loop,
        // which can run slower than that under load.
        mainThread.schedule(() -> {
            running.incrementAndGet();
            counted(task).run();
        }, delayTicks * 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.incrementAndGet();
        asyncThreads.execute(counted(task));
    }
}
