package org.bukkit;

/**
 * Stand-in for Bukkit's Material: the block and item types the stand-in world uses.
 */
public enum Material {
    AIR, STONE, CHEST, HOPPER, OAK_WALL_SIGN, BREAD
}
