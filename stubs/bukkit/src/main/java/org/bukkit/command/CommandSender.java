package org.bukkit.command;

import org.bukkit.Server;

/**
 * Stand-in for Bukkit's CommandSender: whoever typed a command.
 */
public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String node);

    Server getServer();
}
