package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in server's console: starts a server in the folder given (default run/) with the plug-in
 * jars in its plugins folder, then reads one host action a line from standard input (see README).
 * Any other line is a console command of a plug-in, such as the Vault stand-in's "money".
 */
public final class Main {
    private Main() {
    }

    /**
     * Unlike CraftBukkit's launcher, which parses option flags and runs a full game server, this
     * takes only the folder as its argument and loads every jar in the plugins folder through one
     * class loader.
     */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        File[] jars = server.getPluginsFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        List<URL> jarUrls = new ArrayList<>();
        List<URL> descriptions = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            jarUrls.add(jar.toURI().toURL());
            descriptions.add(new URL("jar:" + jar.toURI().toURL() + "!/plugin.yml"));
        }
        server.start(descriptions, new URLClassLoader(jarUrls.toArray(new URL[0]), Main.class.getClassLoader()));
        CommandSender console = new CommandSender() {
            public void sendMessage(String message) {
                server.print("CONSOLE: " + ChatColor.stripColor(message));
            }

            public String getName() {
                return "CONSOLE";
            }

            public boolean hasPermission(String node) {
                return true;
            }

            public Server getServer() {
                return server;
            }
        };
        server.print("Ready: type a line, 'stop' to end.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                act(server, console, line.trim().split(" "), line.trim());
            } catch (RuntimeException e) {
                server.print("Cannot do '" + line + "': " + e);
            }
        }
        server.stop();
    }

    private static void act(Server server, CommandSender console, String[] w, String line) {
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(server, w[1]));
            case "op" -> ((Player) server.getOfflinePlayer(w[1])).setOp(true);
            case "perm" -> ((Player) server.getOfflinePlayer(w[1])).addPermission(w[2]);
            case "move" -> {
                Player player = player(server, w[1]);
                player.teleport(new Location(player.getWorld(), num(w[2]), num(w[3]), num(w[4])));
            }
            case "place" -> server.placeBlock(player(server, w[1]), Material.valueOf(w[2].toUpperCase()), num(w[3]), num(w[4]), num(w[5]));
            case "sign" -> {
                String[] parts = line.split(" ", 6);
                server.placeSign(player(server, w[1]), num(w[2]), num(w[3]), num(w[4]), parts.length > 5 ? parts[5].split("\\|", -1) : new String[0]);
            }
            case "break" -> server.breakBlock(player(server, w[1]), num(w[2]), num(w[3]), num(w[4]));
            case "rightclick" -> server.rightClick(player(server, w[1]), num(w[2]), num(w[3]), num(w[4]));
            case "click" -> {
                if (!server.click(player(server, w[1]), num(w[2]), w.length > 3 && w[3].equals("shift"))) {
                    server.print(w[1] + " has no inventory open");
                }
            }
            case "close" -> server.closeInventory(player(server, w[1]));
            case "put" -> chest(server, num(w[3]), num(w[4]), num(w[5])).addItem(new ItemStack(Material.valueOf(w[1].toUpperCase()), num(w[2])));
            case "show" -> server.print(w.length == 2 ? player(server, w[1]).getInventory().toString()
                    : w[1] + " " + w[2] + " " + w[3] + ": " + chest(server, num(w[1]), num(w[2]), num(w[3])));
            case "hopper" -> server.hopperPull(num(w[1]), num(w[2]), num(w[3]));
            case "tick" -> server.tick(num(w[1]));
            default -> {
                if (w.length > 1 && w[1].startsWith("/")) {
                    server.dispatchCommand(player(server, w[0]), String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
                } else {
                    server.dispatchCommand(console, line);
                }
            }
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Inventory chest(Server server, int x, int y, int z) {
        Inventory inventory = server.getInventory(x, y, z);
        if (inventory == null) {
            throw new IllegalArgumentException("no chest or hopper at " + x + " " + y + " " + z);
        }
        return inventory;
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }
}
