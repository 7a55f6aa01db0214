package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's JavaPlugin. The server creates each one through {@link #create}, so that
 * its server, name and data folder are there while the plug-in's own fields are initialised.
 */
public abstract class JavaPlugin implements Plugin {
    private static Server nextServer;
    private static String nextName;
    private static URL nextBase;

    private final Server server;
    private final String name;
    private final URL base;
    private final File dataFolder;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        server = nextServer;
        name = nextName;
        base = nextBase;
        dataFolder = new File(server.getPluginsFolder(), name);
        logger = Logger.getLogger(name);
    }

    /**
     * Creates the plug-in whose main class is given; base is where its plugin.yml lies, and its
     * other resources beside it.
     */
    public static JavaPlugin create(Server server, String name, String main, URL base, ClassLoader loader) throws ReflectiveOperationException {
        nextServer = server;
        nextName = name;
        nextBase = base;
        return Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    }

    @Override
    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public InputStream getResource(String resource) {
        try {
            URLConnection connection = new URL(base, resource).openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the plug-in's own config.yml into its data folder, unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = getResource("config.yml")) {
                if (in != null) {
                    dataFolder.mkdirs();
                    Files.copy(in, file.toPath());
                }
            } catch (IOException e) {
                logger.severe("Could not save config.yml: " + e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Called by the plug-in manager: enabling calls onEnable, disabling onDisable. */
    public void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
