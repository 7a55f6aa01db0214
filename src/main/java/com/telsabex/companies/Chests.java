package com.telsabex.companies;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.inventory.ItemStack;

/**
 * Chest shop helpers: a company sign is an oak wall sign whose first line is gold "[Company]" and
 * whose second line holds the company name, placed directly above a chest.
 */
public class Chests {

    boolean testForChest(Block block, boolean debug) {
        /**===============================================
         * Test For Chest Below Sign
         *===============================================
         */

        // get location values of the block that just had the sign placed on it
        int x = block.getLocation().getBlockX();
        int y = block.getLocation().getBlockY();
        int z = block.getLocation().getBlockZ();

        if(debug) {
            Bukkit.getLogger().info(" sign changed");
        }

        // get the block below and test
        Block blockBelow = block.getWorld().getBlockAt(x, y-1, z);

        if (blockBelow.getType().equals(Material.CHEST)) {
            if(debug) {
                Bukkit.getLogger().info("material = chest");
            }
            return true;
        } else {
            if(debug) {
                Bukkit.getLogger().info(" no chest below ");
            }
            return false;
        }
    }

    boolean testForSign(Block block, boolean debug) {
        // get location values of the block
        int x = block.getLocation().getBlockX();
        int y = block.getLocation().getBlockY();
        int z = block.getLocation().getBlockZ();

        if(debug) {
            Bukkit.getLogger().info(" testing for signs above ");
        }

        // get the block above
        Block blockAbove = block.getWorld().getBlockAt(x, y + 1, z);

        // is the block above a wall sign?
        if (blockAbove.getType() == Material.OAK_WALL_SIGN) {

            // cast as a sign
            Sign sign = (Sign) blockAbove.getState();

            if(debug) {
                Bukkit.getLogger().info(" sign  above chest, line " + sign.getLine(0));
            }

            // if the first line is [Company]
            if (sign.getLine(0).equalsIgnoreCase(ChatColor.GOLD + "[Company]")) {
                if(debug) {
                    Bukkit.getLogger().info(" sign  has [company] on");
                }
                return true;
            }
        }
        return false;
    }

    String getSignCompanyOnChestBreak(Block block, boolean debug) {
        // get location values of the chest block
        int x = block.getLocation().getBlockX();
        int y = block.getLocation().getBlockY();
        int z = block.getLocation().getBlockZ();

        if(debug) {
            Bukkit.getLogger().info(" testing for signs above ");
        }

        // get the block above
        Block blockAbove = block.getWorld().getBlockAt(x, y + 1, z);

        // is the block above a wall sign?
        if (blockAbove.getType() == Material.OAK_WALL_SIGN) {

            // cast as a sign
            Sign sign = (Sign) blockAbove.getState();

            if(debug) {
                Bukkit.getLogger().info(" sign  above chest, line " + sign.getLine(0));
            }

            // if the first line is [Company]
            if (sign.getLine(0).equalsIgnoreCase(ChatColor.GOLD + "[Company]")) {
                if(debug) {
                    Bukkit.getLogger().info(" getting comapny name " + sign.getLine(1));
                }
                return sign.getLine(1);
            }
        }
        // "none" is the not-found marker, so a company literally named "none" cannot be told apart
        // from no sign.
        return "none";
    }

    /**
     * Unlike the chest-break variant, this reads the broken block itself rather than the block
     * above it.
     */
    String getSignCompanyOnSignBreak(Block block, boolean debug) {

        // is the blockbroken a wall sign?
        if (block.getType() == Material.OAK_WALL_SIGN) {

            // cast as a sign
            Sign sign = (Sign) block.getState();

            if(debug) {
                Bukkit.getLogger().info(" sign  broken, line " + sign.getLine(0));
            }

            // if the first line is [Company]
            if (sign.getLine(0).equalsIgnoreCase(ChatColor.GOLD + "[Company]")) {
                if(debug) {
                    Bukkit.getLogger().info(" getting company name " + sign.getLine(1));
                }
                return sign.getLine(1);
            }
        }
        return "none";
    }

    /**
     * Returns the block above whatever its type; callers must check it is a sign.
     */
    Block getSignBlock(Block block, boolean debug) {
        // get location values of the block
        int x = block.getLocation().getBlockX();
        int y = block.getLocation().getBlockY();
        int z = block.getLocation().getBlockZ();

        if(debug) {
            Bukkit.getLogger().info(" getting sign block at " + x + " " + (y+1) + " " + z );
        }

        // get the block above
        return block.getWorld().getBlockAt(x, y + 1, z);
    }

    void breakSign(Block block, boolean debug) {
        /**===============================================
         * Break the sign
         *===============================================
         */
        // get location values of the block below the sign
        int x = block.getLocation().getBlockX();
        int y = block.getLocation().getBlockY();
        int z = block.getLocation().getBlockZ();

        // get the block above
        Block blockAbove = block.getWorld().getBlockAt(x, y + 1, z);
        if(debug) {
            Bukkit.getLogger().info(" breaking sign at " + blockAbove);
        }
        // Drops the sign as an item instead of just clearing the block.
        blockAbove.breakNaturally();
    }

    boolean checkInventory(Chest chest, boolean debug) {
        /**===============================================
         * Take one item from the chest, if it has any
         *===============================================
         */
         if(chest.getSnapshotInventory().getContents() != null) {
             // Takes from the first non-empty slot only, so exactly one item leaves per call; an
             // empty chest returns false and nothing changes.
             for(ItemStack item : chest.getSnapshotInventory().getContents()) {
                 if (item != null) {
                     // there is an item in the inventory, remove one (or decrease by 1) and return TRUE
                     int amount = item.getAmount();
                     // A stack of one is removed outright rather than being set to zero.
                     if (amount == 1) {
                         chest.getSnapshotInventory().removeItem(item);
                     } else {
                         item.setAmount(amount - 1);
                     }
                     // Pushes the changed stack back to the block so the removal persists.
                     chest.update();
                     return true;
                 }
             }
         }
        return false;
    }
}
