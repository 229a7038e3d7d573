// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Holds the loaded plug-ins and hands events to their @EventHandler methods. */
public class PluginManager {
    private record Registration(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Consumer<String> console;

    public PluginManager(Consumer<String> console) {
        this.console = console;
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin) {
            javaPlugin.setEnabled(true);
        }
    }

    /** Disables the plug-in and drops its listeners, as a real server does. */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.isEnabled()) {
            // Bukkit's disable also cancels the plug-in's tasks and unregisters its services; this
            // stub only drops listeners.
            registrations.removeIf(registration -> registration.plugin() == plugin);
            javaPlugin.setEnabled(false);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // Bukkit also registers the listener class's non-public handlers and rejects a
            // disabled plug-in; this stub takes only public annotated methods and checks no state.
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                registrations.add(new Registration(plugin, listener, method, handler.priority()));
            }
        }
    }

    /** A plug-in's event: printed, then handed to the listeners. */
    public void callEvent(Event event) {
        // Bukkit prints nothing here; this console line is the stub's own addition.
        console.accept("[event] " + describe(event));
        dispatch(event);
    }

    /** Hands the event to every listener method that takes its type, lowest priority first. */
    public void dispatch(Event event) {
        List<Registration> matching = new ArrayList<>();
        for (Registration registration : registrations) {
            // Bukkit skips ignoreCancelled handlers for cancelled events; this stub has no such
            // flag, so every matching handler runs.
            if (registration.method().getParameterTypes()[0].isInstance(event)) {
                matching.add(registration);
            }
        }
        matching.sort(Comparator.comparing(Registration::priority));
        for (Registration registration : matching) {
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                console.accept("Could not pass " + event.getEventName() + " to " + registration.plugin().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String describe(Event event) {
        StringJoiner text = new StringJoiner(" ");
        text.add(event.getEventName());
        Method[] methods = event.getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            String name = method.getName();
            if (!name.startsWith("get") || method.getParameterCount() != 0 || method.getDeclaringClass() == Object.class
                    || name.equals("getHandlers") || name.equals("getHandlerList") || name.equals("getEventName")) {
                continue;
            }
            try {
                Object value = method.invoke(event);
                String shown = value == null || value instanceof Number || value instanceof String
                        || value instanceof Boolean || value instanceof UUID ? String.valueOf(value)
                        : value instanceof OfflinePlayer player ? player.getName() : value.getClass().getSimpleName();
                text.add(Character.toLowerCase(name.charAt(3)) + name.substring(4) + "=" + shown);
            } catch (ReflectiveOperationException e) {
                text.add(name + "=?");
            }
        }
        return text.toString();
    }
}
