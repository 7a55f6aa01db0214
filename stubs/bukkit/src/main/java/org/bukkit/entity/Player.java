package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for Bukkit's Player: a name, permissions, a place, an inventory, the view they have
 * open, and the messages they have been sent (printed by the server as they arrive).
 */
public class Player implements CommandSender, OfflinePlayer, InventoryHolder {
    private final Server server;
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory;
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private boolean online;
    private Location location;
    private InventoryView openView;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.inventory = new Inventory(this, 36, InventoryType.PLAYER, name + "'s inventory");
        this.location = new Location(server.getWorld("world"), 0, 64, 0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Every message sent to this player so far, colours stripped. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        server.print(name + ": " + text);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds and fires no event; Bukkit's teleport fires PlayerTeleportEvent and returns
     * false when that is cancelled.
     */
    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing here; in Bukkit it resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        return openView;
    }

    /**
     * Null when nothing is open here; Bukkit instead gives a view of the player's own inventory.
     */
    public InventoryView getOpenInventory() {
        return openView;
    }

    /**
     * Fires no InventoryCloseEvent here, unlike Bukkit.
     */
    public void closeInventory() {
        openView = null;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** Spigot's chat components: shown as their text, with the command a click runs. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder(TextComponent.toLegacyText(components));
            for (BaseComponent component : components) {
                if (component.getClickEvent() != null) {
                    text.append(" [click: ").append(component.getClickEvent().getValue()).append("]");
                }
            }
            Player.this.sendMessage(text.toString());
        }
    }
}
