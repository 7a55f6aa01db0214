package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Bukkit's InventoryMoveItemEvent: a block such as a hopper moves an item from one
 * inventory to another.
 */
public class InventoryMoveItemEvent extends Event {
    private final Inventory source;
    private final Inventory destination;
    private final boolean sourceInitiated;
    private ItemStack item;

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, boolean sourceInitiated) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.sourceInitiated = sourceInitiated;
    }

    public Inventory getSource() {
        return source;
    }

    public Inventory getInitiator() {
        return sourceInitiated ? source : destination;
    }

    /**
     * Gives the stored stack itself, where Bukkit's getItem returns a copy.
     */
    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
