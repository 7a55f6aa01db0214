package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's plug-in manager: loads plug-ins from their plugin.yml, enables and
 * disables them, calls their event handlers and runs the commands they declare.
 */
public class PluginManager {
    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Reads each plugin.yml and creates its plug-in, those named in depend or softdepend first;
     * a plug-in whose depend is missing is not loaded. None is enabled yet.
     */
    @SuppressWarnings("unchecked")
    public void loadPlugins(List<URL> descriptions, ClassLoader loader) {
        Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
        Map<String, URL> bases = new HashMap<>();
        for (URL url : descriptions) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                pending.put(String.valueOf(description.get("name")), description);
                bases.put(String.valueOf(description.get("name")), url);
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Could not read " + url, e);
            }
        }
        // A cycle of depend or softdepend leaves its plug-ins unloaded without a message; Bukkit
        // loads through softdepend cycles and logs the rest.
        boolean progress = true;
        while (progress) {
            progress = false;
            for (Map<String, Object> description : new ArrayList<>(pending.values())) {
                String name = String.valueOf(description.get("name"));
                List<String> depend = (List<String>) description.getOrDefault("depend", List.of());
                List<String> softDepend = (List<String>) description.getOrDefault("softdepend", List.of());
                if (depend.stream().anyMatch(d -> !pending.containsKey(d) && !plugins.containsKey(d))) {
                    server.getLogger().severe("Could not load " + name + ": it depends on " + depend);
                    pending.remove(name);
                } else if (depend.stream().noneMatch(pending::containsKey) && softDepend.stream().noneMatch(pending::containsKey)) {
                    load(description, bases.get(name), loader);
                    pending.remove(name);
                    progress = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load(Map<String, Object> description, URL base, ClassLoader loader) {
        String name = String.valueOf(description.get("name"));
        try {
            server.getLogger().info("Loading " + name + " " + description.get("version"));
            JavaPlugin plugin = JavaPlugin.create(server, name, String.valueOf(description.get("main")), base, loader);
            plugins.put(name, plugin);
            Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
            declared.forEach((label, properties) -> {
                Map<String, Object> values = properties == null ? Map.of() : properties;
                List<String> aliases = (List<String>) values.getOrDefault("aliases", List.of());
                Command command = new Command(label, (String) values.getOrDefault("usage", ""), plugin);
                // Only the bare label and aliases are registered; Bukkit also registers each under
                // the plug-in's name as a prefix.
                commands.put(label.toLowerCase(), command);
                aliases.forEach(alias -> commands.put(alias.toLowerCase(), command));
            });
        } catch (Exception | LinkageError e) {
            server.getLogger().log(Level.SEVERE, "Could not load " + name, e);
        }
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : new ArrayList<>(plugins.values())) {
            enablePlugin(plugin);
        }
    }

    public void enablePlugin(Plugin plugin) {
        server.getLogger().info("Enabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    /** Calls onDisable, then drops the plug-in's event handlers and tasks, as Bukkit does. */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            server.getLogger().info("Disabling " + plugin.getName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (RuntimeException e) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
            // Services the plug-in registered stay in the ServicesManager, which Bukkit's
            // disablePlugin also clears.
            handlers.removeIf(handler -> handler.plugin() == plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }

    public void disablePlugins() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        loaded.forEach(this::disablePlugin);
    }

    /** Adds each @EventHandler method of the listener; registering twice adds them twice. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class count; Bukkit also takes public ones
        // it inherits.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
    }

    public int countHandlers(Plugin plugin) {
        return (int) handlers.stream().filter(handler -> handler.plugin() == plugin).count();
    }

    /** Calls every handler of the event, lowest priority first; a handler's error is logged. */
    public void callEvent(Event event) {
        List<Handler> due = new ArrayList<>(handlers);
        due.sort(Comparator.comparing(Handler::priority));
        // Handlers run even after the event is cancelled; Bukkit skips those marked
        // ignoreCancelled.
        for (Handler handler : due) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), cause);
                }
            }
        }
    }

    /**
     * Runs a typed command line ("/company info") through the plug-in that declares it; when its
     * onCommand returns false the sender gets the usage from plugin.yml.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        String label = words[0].toLowerCase();
        Command command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (!command.getPlugin().isEnabled()) {
                throw new IllegalStateException(command.getPlugin().getName() + " is disabled");
            }
            // The permission set in plugin.yml is not checked here, unlike Bukkit.
            if (!command.getPlugin().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                if (!command.getUsage().isEmpty()) {
                    for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                        sender.sendMessage(usage);
                    }
                }
                // Bukkit's dispatch returns true whenever a command is found, even when onCommand
                // returns false.
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }
}
