package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's InventoryView: the inventory a player has open above their own.
 * Raw slots count the top inventory first, then the player's own.
 */
public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }

    /** The live stack in the raw slot, or air when the slot is empty. */
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = rawSlot < top.getSize() ? top : player.getInventory();
        ItemStack item = inventory.getItem(rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize());
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
