package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * Stand-in for Bukkit's Location: a world and a position in it.
 */
public class Location {
    /**
     * There is no yaw or pitch, unlike Bukkit's Location, so equality and hash use only the world
     * and position.
     */
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return world.getBlockAt(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
