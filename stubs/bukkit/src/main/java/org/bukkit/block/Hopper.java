package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for Bukkit's Hopper block state: its inventory is the hopper block's own.
 */
public class Hopper extends BlockState implements InventoryHolder {
    Hopper(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return block.inventory;
    }
}
