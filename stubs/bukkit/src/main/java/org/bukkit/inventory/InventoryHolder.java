package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's InventoryHolder: what an inventory belongs to.
 */
public interface InventoryHolder {
    Inventory getInventory();
}
