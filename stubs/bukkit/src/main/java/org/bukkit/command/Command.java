package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's Command: a command a plug-in declares in its plugin.yml.
 */
public class Command {
    private final String name;
    private final String usage;
    private final List<String> aliases;
    private final JavaPlugin plugin;

    public Command(String name, String usage, List<String> aliases, JavaPlugin plugin) {
        this.name = name;
        this.usage = usage;
        this.aliases = aliases;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
