package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for the economy plug-in behind Vault: each player's balance, kept in memory.
 */
public class Balances implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getName().toLowerCase(), 0.0);
    }

    /** Takes the amount when the player has it; refuses otherwise. */
    @Override
    public boolean withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !has(player, amount)) {
            return false;
        }
        balances.put(player.getName().toLowerCase(), getBalance(player) - amount);
        return true;
    }

    @Override
    public boolean depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return false;
        }
        balances.put(player.getName().toLowerCase(), getBalance(player) + amount);
        return true;
    }
}
