package org.bukkit.event.block;

/**
 * Stand-in for Bukkit's Action: the kind of interaction.
 */
public enum Action {
    RIGHT_CLICK_BLOCK
}
