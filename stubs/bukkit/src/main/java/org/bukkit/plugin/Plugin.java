package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for Bukkit's Plugin: the parts of a plug-in that others reach through.
 */
public interface Plugin {
    String getName();

    File getDataFolder();

    InputStream getResource(String name);

    void reloadConfig();

    boolean isEnabled();
}
