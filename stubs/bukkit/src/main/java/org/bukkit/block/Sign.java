package org.bukkit.block;

/**
 * Stand-in for Bukkit's Sign block state: the four lines of a sign block.
 */
public class Sign extends BlockState {
    Sign(Block block) {
        super(block);
    }

    public String getLine(int index) {
        return block.lines[index];
    }

    public void setLine(int index, String line) {
        block.lines[index] = line;
    }
}
