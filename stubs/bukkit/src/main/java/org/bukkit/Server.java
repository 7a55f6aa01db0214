package org.bukkit;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Bukkit server: one world, the players in it, the plug-ins and their tasks. Its
 * public actions are what players and the host do; each delivers the event Bukkit delivers and,
 * unless a handler cancels it, takes its plain effect in the world.
 */
public class Server {
    private final File folder;
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Logger logger = Logger.getLogger("Server");

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a copy taken at the time of the call, not Bukkit's live unmodifiable view, so
        // players who join later do not show in it.
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(String name) {
        // Finds a player only by the exact name, ignoring case; Bukkit's getPlayer also matches an
        // online player by the start of the name.
        return online.get(name.toLowerCase());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        // Each name, in any case, maps to one Player object kept for the whole life of the server,
        // online or not; Bukkit gives a plain offline player for someone who is not online.
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name));
    }

    /** Prints a line on the console, such as each message a player is sent. */
    public void print(String line) {
        System.out.println(line);
    }

    /** Loads the plug-ins from their plugin.yml files, then enables them in load order. */
    public void start(List<URL> descriptions, ClassLoader loader) {
        getPluginsFolder().mkdirs();
        pluginManager.loadPlugins(descriptions, loader);
        pluginManager.enablePlugins();
    }

    public void stop() {
        pluginManager.disablePlugins();
    }

    public Player join(String name) {
        Player player = (Player) getOfflinePlayer(name);
        player.setOnline(true);
        online.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase());
        player.setOnline(false);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        return pluginManager.dispatch(sender, line);
    }

    /**
     * Only advances plug-in tasks; blocks do nothing over time, unlike a real server, where
     * hoppers move items on their own.
     */
    public void tick(int ticks) {
        scheduler.tick(ticks);
    }

    public void placeBlock(Player player, Material material, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
        }
    }

    /** Places a wall sign; it keeps the lines the handlers leave, unless they broke it. */
    public void placeSign(Player player, int x, int y, int z, String... lines) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(Material.OAK_WALL_SIGN);
        String[] text = {"", "", "", ""};
        System.arraycopy(lines, 0, text, 0, Math.min(4, lines.length));
        SignChangeEvent event = new SignChangeEvent(block, player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && block.getType() == Material.OAK_WALL_SIGN) {
            Sign sign = (Sign) block.getState();
            for (int i = 0; i < 4; i++) {
                sign.setLine(i, text[i]);
            }
        }
    }

    public void breakBlock(Player player, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            block.breakNaturally();
        }
    }

    /** A right click on a block; a chest not kept shut by a handler opens its own inventory. */
    public void rightClick(Player player, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && block.getType() == Material.CHEST) {
            player.openInventory(((Chest) block.getState()).getInventory());
        }
    }

    /** A click on a raw slot of the view the player has open; false when none is open. */
    public boolean click(Player player, int rawSlot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        if (view != null) {
            pluginManager.callEvent(new InventoryClickEvent(view, rawSlot, shift));
        }
        return view != null;
    }

    public void closeInventory(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view != null) {
            pluginManager.callEvent(new InventoryCloseEvent(view));
            player.closeInventory();
        }
    }

    public Inventory getInventory(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        return block.getState() instanceof InventoryHolder holder ? holder.getInventory() : null;
    }

    /** The hopper at x y z pulls one item from the first stack of the inventory above it. */
    public void hopperPull(int x, int y, int z) {
        Inventory hopper = getInventory(x, y, z);
        Inventory source = getInventory(x, y + 1, z);
        if (hopper == null || source == null || hopper.getType() != InventoryType.HOPPER) {
            return;
        }
        for (ItemStack stack : source.getContents()) {
            if (stack != null) {
                InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, new ItemStack(stack.getType(), 1), hopper, false);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    source.removeItem(event.getItem());
                    hopper.addItem(event.getItem());
                }
                return;
            }
        }
    }
}
