package net.milkbowl.vault;

import net.milkbowl.vault.economy.Balances;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Vault plug-in with an economy behind it: when enabled it serves an Economy
 * through the server's services manager. Its command "money" shows or sets a balance.
 */
public class Vault extends JavaPlugin {
    private final Economy economy = new Balances();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1 || args.length > 2 || !sender.hasPermission("vault.admin")) {
            return false;
        }
        OfflinePlayer player = getServer().getOfflinePlayer(args[0]);
        if (args.length == 2) {
            economy.withdrawPlayer(player, economy.getBalance(player));
            economy.depositPlayer(player, Double.parseDouble(args[1]));
        }
        sender.sendMessage(player.getName() + " has " + economy.getBalance(player));
        return true;
    }
}
