package com.telsabex.companies;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

/**
 * Hooks the Economy that Vault serves into Companies' econ, which every payment uses.
 */
public class VaultLink {

    VaultLink(Companies plugin, Vault vault) {
        plugin.econ = plugin.getServer().getServicesManager().load(Economy.class);
        plugin.getLogger().info("Economy hooked through " + vault.getName());
    }
}
