/*
 * Stacks compare by identity here; Bukkit's ItemStack overrides equals.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for Bukkit's ItemStack: a type and an amount.
 */
public class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
