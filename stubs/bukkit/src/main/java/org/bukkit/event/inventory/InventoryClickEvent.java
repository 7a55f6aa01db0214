/*
 * Gives a Player, not Bukkit's HumanEntity, and a shift flag instead of Bukkit's click type and
 * cursor.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Bukkit's InventoryClickEvent: a player clicks a raw slot of the view they have open.
 */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shift) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.shift = shift;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isShiftClick() {
        return shift;
    }

    public ItemStack getCurrentItem() {
        return view.getItem(rawSlot);
    }
}
