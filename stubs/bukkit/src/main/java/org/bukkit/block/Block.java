package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for Bukkit's Block: one place in the world, with its type and what it holds
 * (a chest's or hopper's inventory, a sign's lines).
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    Inventory inventory;
    final String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    /** Makes this block a new block of the type: a chest or hopper starts empty, a sign blank. */
    public void setType(Material material) {
        type = material;
        inventory = null;
        if (material == Material.CHEST) {
            inventory = new Inventory(new Chest(this), 27, InventoryType.CHEST, "Chest");
        } else if (material == Material.HOPPER) {
            inventory = new Inventory(new Hopper(this), 5, InventoryType.HOPPER, "Hopper");
        }
        Arrays.fill(lines, "");
    }

    public BlockState getState() {
        if (inventory != null) {
            return (BlockState) inventory.getHolder();
        }
        return type == Material.OAK_WALL_SIGN ? new Sign(this) : new BlockState(this);
    }

    /** Breaks the block, leaving air; dropped items are not modelled. */
    public boolean breakNaturally() {
        setType(Material.AIR);
        return true;
    }

    @Override
    public String toString() {
        return type + " at " + x + " " + y + " " + z;
    }
}
