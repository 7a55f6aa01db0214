package org.bukkit.block;

/**
 * Stand-in for Bukkit's BlockState; this one reads and writes its block directly.
 */
public class BlockState {
    protected final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean update() {
        return true;
    }
}
