package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * Stand-in for Bukkit's Inventory: numbered slots of item stacks. Stacks put in are copied;
 * stacks read out are the live ones in the slots.
 */
public class Inventory {
    /**
     * Every material stacks to 64 here; Bukkit uses each material's own limit.
     */
    private static final int MAX_STACK = 64;
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final InventoryType type;
    private final String title;

    public Inventory(InventoryHolder holder, int size, InventoryType type, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.type = type;
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Extra entries are ignored here, while Bukkit rejects an array longer than the inventory.
     */
    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < items.length ? copy(items[i]) : null;
        }
    }

    /** Adds copies of the items, filling partial stacks of the same type first; air is ignored. */
    public void addItem(ItemStack... items) {
        // Items that find no room are dropped; Bukkit's addItem returns them in a map.
        for (ItemStack item : items) {
            int left = item == null || item.getType() == Material.AIR ? 0 : item.getAmount();
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] != null && slots[i].getType() == item.getType() && slots[i].getAmount() < MAX_STACK) {
                    int moved = Math.min(left, MAX_STACK - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    left -= moved;
                }
            }
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] == null) {
                    slots[i] = new ItemStack(item.getType(), Math.min(left, MAX_STACK));
                    left -= slots[i].getAmount();
                }
            }
        }
    }

    /** Removes as many items of each stack's type as the stack holds, from the first slots on. */
    public void removeItem(ItemStack... items) {
        // Returns nothing, while Bukkit's removeItem returns what it could not remove.
        for (ItemStack item : items) {
            Material wanted = item.getType();
            int left = item.getAmount();
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (slots[i] != null && slots[i].getType() == wanted) {
                    int taken = Math.min(left, slots[i].getAmount());
                    left -= taken;
                    if (taken == slots[i].getAmount()) {
                        slots[i] = null;
                    } else {
                        slots[i].setAmount(slots[i].getAmount() - taken);
                    }
                }
            }
        }
    }

    private static ItemStack copy(ItemStack item) {
        return item == null ? null : new ItemStack(item.getType(), item.getAmount());
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                items.add(i + ": " + slots[i]);
            }
        }
        return title + " [" + String.join(", ", items) + "]";
    }
}
