package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for Bukkit's Chest block state: its inventory is the chest block's own.
 */
public class Chest extends BlockState implements InventoryHolder {
    Chest(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return block.inventory;
    }

    /** This stand-in's states read and write their block directly, so the snapshot is the live inventory. */
    public Inventory getSnapshotInventory() {
        return block.inventory;
    }
}
