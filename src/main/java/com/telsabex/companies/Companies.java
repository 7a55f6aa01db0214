/*
 * Runs player-owned companies on a Bukkit server: players start a company, hire others through
 * clickable job offers, set wages and ranks, and get paid from a company bank held inside this
 * plugin on a repeating timer. onEnable creates folders and config, loads the language strings,
 * requires Vault, then loads the sacked list, then the companies, then the online players into the
 * in-memory companies and employees maps, which every command, event handler and payday reads and
 * changes. Data is kept as YAML: one file per player and per company, plus a company list and a
 * sacked list, written on quit, on disable and every few paydays. A shop sign above a chest lets
 * non-members buy from a copy of the chest's contents at the price on the sign, with the takings
 * credited to the company bank.
 */
package com.telsabex.companies;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Hopper;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Companies extends JavaPlugin implements Listener {

    /**
     * Helper used only in onEnable here, to create the data folders and write the default language
     * file.
     */
    CompaniesData companiesData = new CompaniesData();
    /**
     * Helper that the block-break, block-place, interact and hopper handlers ask about the sign
     * paired with a chest; its answers decide whether a chest counts as a company shop.
     */
    Chests chests = new Chests();
    /**
     * Data folder path as text; every File field below is built from it when the plugin object is
     * constructed, so the paths are fixed before onEnable runs.
     */
    String folderDir = this.getDataFolder() + "";
    File folder = new File(folderDir);
    /**
     * Holds one <name>.yml per company plus companylist.yml and sackedlist.yml; isInsideFolder
     * checks company-named paths against this folder.
     */
    File companyData = new File(folderDir + File.separator + "companies");
    /**
     * Holds one <playerName>.yml per player with the keys employ, wage, rank and joinDate.
     */
    File playerData = new File(folderDir + File.separator + "players");
    File configFile = new File(folderDir + File.separator + "config.yml");
    File languageFile = new File(folderDir + File.separator + "language.yml");
    YamlConfiguration language;
    FileConfiguration config;
    /**
     * Every loaded company keyed by its name exactly as typed at creation. Lookups with get and
     * containsKey are case-sensitive, while matching an Employee.company against a company name
     * elsewhere uses equalsIgnoreCase, so both sides must be kept consistent when names are
     * changed.
     */
    LinkedHashMap<String, Company> companies = new LinkedHashMap<>();
    /**
     * Employment record per player name. Online players are added at enable and join, offline
     * players when activateOfflinePlayer loads them; entries are never removed on quit, so paydays
     * and head counts include every player loaded since startup. Most handlers call
     * employees.get(name) and dereference it directly, relying on that load having happened.
     */
    LinkedHashMap<String, Employee> employees = new LinkedHashMap<>();
    /**
     * Player name to the shop chest that player has open as a buyer. A location present among the
     * values marks that chest as busy, so playerInteract refuses to open it for anyone else;
     * exitInvent clears the entry on any inventory close.
     */
    LinkedHashMap<String, Location> chestLocation = new LinkedHashMap<>();
    /**
     * Pending job offer per invited player name, valued by company name; a new offer to the same
     * player replaces the old one, and deleteCompany drops offers naming a removed company.
     */
    LinkedHashMap<String, String> jobOffers = new LinkedHashMap<>();
    /**
     * Wage text of the pending offer, keyed like jobOffers and handed to playerEmploy at accept,
     * where it is parsed as an int.
     */
    LinkedHashMap<String, String> jobOfferWages = new LinkedHashMap<>();
    /**
     * Set in onEnable from whether Vault was found; onDisable saves only when it is true, so a
     * start that stopped for a missing Vault, and so loaded no data, does not overwrite the data
     * files.
     */
    boolean vaultEnabled;
    boolean debug = false;
    /**
     * From config payOfflinePlayers; when false, offline employees are skipped by both payday
     * passes and payOfflinePlayer deposits nothing.
     */
    boolean payOffline;
    /**
     * Allowed world names from config; in this class they are only read and logged at startup.
     */
    List<String> worlds;
    /**
     * Lower-cased names of players sacked while offline; playerlogin applies the sack at their
     * next join and removes the name, and the list is saved to and loaded from sackedlist.yml.
     */
    List<String> sackedPlayers;
    /**
     * Ticks between paydays, used as both the first delay and the period of the repeating task; at
     * 20 ticks a second, 72000 gives one payday an hour.
     */
    int timeBetweenChecks;
    /**
     * Paydays since the last timed save; timedSave resets it to 0 after each save.
     */
    int paydaysSinceSave;
    int autoSaveInterval;
    /**
     * Amount charged to the company bank by playerSignPlace when a shop sign is accepted; 0 makes
     * shops free, because processCompanyPayment accepts a zero amount without a debit.
     */
    int shopCreationCost;
    int tax;
    double version = 1.0;

    //language file
    String prefix;
    /**
     * Player-facing message texts. onEnable fills each from the language.yml key of the same name,
     * and prefix from the key prefix; a key absent from the file leaves the field null, which
     * string concatenation prints as the word null.
     */
    String denyStartCompanyMessage;
    String noCompanyMessage;
    String companyAlreadyExistsMessage;
    String companyCreatedMessage;
    String alreadyPartOfACompanyMessage;
    String companyCannotPayYouMessage;
    String youHaveBeenPaidMessage;
    String itIsPaydayMessage;
    String YourCompanyCannotAffordToPayEmployeeMessage;
    String companyHasPaidYouDividendMessage;
    String paymentCompleteMessage;
    String youHaveBeenEmployedByMessage;
    String noPermissionsMessage;
    String youDoNotBelongToThisCompanyMessage;
    String youAreNotTheCompanyOwnerMessage;
    String companyDissolvedMessage;
    String youHaveBeenSackedMessage;
    String youHaveLeftYourCompanyMessage;
    String youDoNotHaveEnoughMoneyMessage;
    String youHaveDepositedMoneyMessage;
    String youHaveWithdrawnMoneyMessage;
    String companyTradingSetMessage;
    String companyHqSetMessage;
    String companyHqCostSetMessage;
    String companyWageTypeSetMessage;
    String companyDescriptionSetMessage;
    String companyDoesNotexistMessage;
    String companyNumberOfEmployeesIsMessage;
    String companyBankBalanceIsMessage;
    String companyNextWageBillIsMessage;
    String companyShopCreatedMessage;
    String placeShopSignAfterChestMessage;
    String companyHasCeasedTradingMessage;
    String companyShopRemovedMessage;
    String hasBeenSetMessage;
    String mustBeANumberMessage;
    String youHavePurchasedGoodsMessage;
    String youHaveBeenTeleportedForMessage;
    String travelToHqCostIsMessage;
    String playerNotPartOfYourCompanyMessage;
    String playerAlreadyEmployedMessage;
    String youHaveEmployedPlayerMessage;
    String playerNotEmployedMessage;
    String employeeWageSetMessage;
    String employeeRankSetMessage;
    String employeeSackedMessage;
    String companyCannotAffordPaymentMessage;
    String employeeHasResignedMessage;
    String ownersCannotLeaveCompanyMessage;
    String youHaveDeclinedTheJobOfferMessage;
    String youHaveAcceptedTheJobOfferMessage;
    String hasAcceptedYourJobOfferMessage;
    String youDoNotHaveAnyJobOffersMessage;
    String hasDeclinedYourJobOfferMessage;
    String youHaveBeenOfferedAJobMessage;
    String youHaveOfferedAJobMessage;

    /**
     * Looked up while the plugin object is constructed; a null here makes onEnable disable the
     * plugin.
     */
    Plugin vault = this.getServer().getPluginManager().getPlugin("Vault");
    /**
     * Economy handle behind every player balance check, deposit and withdrawal in this class; it
     * starts as null here.
     */
    Economy econ = null;

    /**
     * Startup runs in a fixed order: folders, config and language file first, then the Vault
     * check, which disables the plugin and returns before any message, setting, data, listener or
     * timer is set up. The sacked list and companies load before online players, because
     * activatePlayer resets any player whose stored company is missing from the companies map.
     */
    @Override
    public void onEnable() {
        // Folders are created only when the main data folder itself is missing, so a subfolder
        // deleted later is not recreated on the next start. A return of 1 from createFolders is
        // logged as created; any other value logs nothing.
        if (!folder.exists()) {
            getLogger().info("First time run - Creating files");
            int i = companiesData.createFolders(folder);

            if (i == 1) {
                getLogger().info("Companies main Folder created");
            }
            i = companiesData.createFolders(playerData);
            if (i == 1) {
                getLogger().info("Player Data folder Created");
            }
            i = companiesData.createFolders(companyData);
            if (i == 1) {
                getLogger().info("Company Data folder Created");
            }

            getLogger().info("Plugin Loading");
        } else {
            getLogger().info("Plugin Loading");

        }

        // saveDefaultConfig copies the bundled config.yml only when none exists; every getConfig
        // call later in onEnable reads from it.
        if (!configFile.exists()) {

            this.saveDefaultConfig();
            getLogger().info("Creating new config file");

        } else {
            getLogger().info("Loading configuration file");

        }

        // On first run CompaniesData writes the language file, which is loaded straight away; the
        // thread then sleeps four seconds, holding up the rest of startup, and an interrupt during
        // the sleep is only logged.
        if (!languageFile.exists()) {
            companiesData.createLanguageFile(this);
            getLogger().info("Creating new language file");
            language = YamlConfiguration.loadConfiguration(languageFile);
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ex) {
                Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            getLogger().info("Loading Language file");
            language = YamlConfiguration.loadConfiguration(languageFile);
        }

        //getting the allowed worlds
        worlds = this.getConfig().getStringList("worlds");
        // The worlds list is only logged; nothing else in this class reads it.
        for (String world : worlds) {
            getLogger().info(ChatColor.GREEN + "Adding allowed world: " + world);
        }

        // With Vault present a VaultLink is built from this plugin and the Vault plugin; without
        // it the plugin disables itself and returns, leaving vaultEnabled false so that onDisable
        // skips saving.
        if (vault != null) {
            getLogger().info("Vault plugin Found");
            vaultEnabled = true;
            getLogger().info("Vault Enabled");
            new VaultLink(this, (Vault) vault);
        } else {
            vaultEnabled = false;
            getLogger().info("**ERROR**  Vault plugin not Found!!");
            getLogger().info("This plugin requires vault to process payments, closing plugin down...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        //pulling data from the language file:
        denyStartCompanyMessage = language.getString("denyStartCompanyMessage");
        noCompanyMessage = language.getString("noCompanyMessage");
        companyAlreadyExistsMessage = language.getString("companyAlreadyExistsMessage");
        companyCreatedMessage = language.getString("companyCreatedMessage");
        alreadyPartOfACompanyMessage = language.getString("alreadyPartOfACompanyMessage");
        companyCannotPayYouMessage = language.getString("companyCannotPayYouMessage");
        youHaveBeenPaidMessage = language.getString("youHaveBeenPaidMessage");
        itIsPaydayMessage = language.getString("itIsPaydayMessage");
        youHaveBeenEmployedByMessage = language.getString("youHaveBeenEmployedByMessage");
        noPermissionsMessage = language.getString("noPermissionsMessage");
        youDoNotBelongToThisCompanyMessage = language.getString("youDoNotBelongToThisCompanyMessage");
        youAreNotTheCompanyOwnerMessage = language.getString("youAreNotTheCompanyOwnerMessage");
        companyDissolvedMessage = language.getString("companyDissolvedMessage");
        youHaveBeenSackedMessage = language.getString("youHaveBeenSackedMessage");
        companyTradingSetMessage = language.getString("companyTradingSetMessage");
        companyHqSetMessage = language.getString("companyHqSetMessage");
        companyHqCostSetMessage = language.getString("companyHqCostSetMessage");
        companyWageTypeSetMessage = language.getString("companyWageTypeSetMessage");
        companyDescriptionSetMessage = language.getString("companyDescriptionSetMessage");
        companyDoesNotexistMessage = language.getString("companyDoesNotexistMessage");
        hasBeenSetMessage = language.getString("hasBeenSetMessage");
        mustBeANumberMessage = language.getString("mustBeANumberMessage");
        playerNotPartOfYourCompanyMessage = language.getString("playerNotPartOfYourCompanyMessage");
        playerNotEmployedMessage = language.getString("playerNotEmployedMessage");
        employeeWageSetMessage = language.getString("employeeWageSetMessage");
        employeeRankSetMessage = language.getString("employeeRankSetMessage");
        employeeSackedMessage = language.getString("employeeSackedMessage");
        YourCompanyCannotAffordToPayEmployeeMessage = language.getString("YourCompanyCannotAffordToPayEmployeeMessage");
        companyHasPaidYouDividendMessage = language.getString("companyHasPaidYouDividendMessage");
        companyNumberOfEmployeesIsMessage = language.getString("companyNumberOfEmployeesIsMessage");
        companyBankBalanceIsMessage = language.getString("companyBankBalanceIsMessage");
        companyNextWageBillIsMessage = language.getString("companyNextWageBillIsMessage");
        companyCannotAffordPaymentMessage = language.getString("companyCannotAffordPaymentMessage");
        employeeHasResignedMessage = language.getString("employeeHasResignedMessage");
        youHaveLeftYourCompanyMessage = language.getString("youHaveLeftYourCompanyMessage");
        ownersCannotLeaveCompanyMessage = language.getString("ownersCannotLeaveCompanyMessage");
        prefix = language.getString("prefix");
        youDoNotHaveEnoughMoneyMessage = language.getString("youDoNotHaveEnoughMoneyMessage");
        paymentCompleteMessage = language.getString("paymentCompleteMessage");
        youHaveWithdrawnMoneyMessage = language.getString("youHaveWithdrawnMoneyMessage");
        youHaveDepositedMoneyMessage = language.getString("youHaveDepositedMoneyMessage");
        companyShopCreatedMessage = language.getString("companyShopCreatedMessage");
        placeShopSignAfterChestMessage = language.getString("placeShopSignAfterChestMessage");
        companyHasCeasedTradingMessage = language.getString("companyHasCeasedTradingMessage");
        playerAlreadyEmployedMessage = language.getString("playerAlreadyEmployedMessage");
        youHaveEmployedPlayerMessage = language.getString("youHaveEmployedPlayerMessage");
        youHavePurchasedGoodsMessage = language.getString("youHavePurchasedGoodsMessage");
        companyShopRemovedMessage = language.getString("companyShopRemovedMessage");
        youHaveDeclinedTheJobOfferMessage = language.getString("youHaveDeclinedTheJobOfferMessage");
        youHaveAcceptedTheJobOfferMessage = language.getString("youHaveAcceptedTheJobOfferMessage");
        hasAcceptedYourJobOfferMessage = language.getString("hasAcceptedYourJobOfferMessage");
        youDoNotHaveAnyJobOffersMessage = language.getString("youDoNotHaveAnyJobOffersMessage");
        hasDeclinedYourJobOfferMessage = language.getString("hasDeclinedYourJobOfferMessage");
        youHaveBeenOfferedAJobMessage = language.getString("youHaveBeenOfferedAJobMessage");
        youHaveOfferedAJobMessage = language.getString("youHaveOfferedAJobMessage");
        youHaveBeenTeleportedForMessage = language.getString("youHaveBeenTeleportedForMessage");
        travelToHqCostIsMessage = language.getString("travelToHqCostIsMessage");

        //getting config data
        shopCreationCost = this.getConfig().getInt("shopCreationCost");
        payOffline = this.getConfig().getBoolean("payOfflinePlayers");
        // Settings are read after the Vault check; timeBetweenChecks must hold its value before
        // the scheduler call below, which uses it as both delay and period.
        timeBetweenChecks = this.getConfig().getInt("timeBetweenChecks");
        autoSaveInterval = this.getConfig().getInt("autoSaveInterval");

        //activating all the player objects
        try {
            // An IOException from any of these loads is logged and startup continues with whatever
            // was loaded.
            loadSackedList();
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            activateCompanies();
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Players already online, for example after the reload subcommand, fire no join event, so
        // they are activated here; this must follow activateCompanies so that their stored company
        // can be found.
        for (Player p : this.getServer().getOnlinePlayers()) {
            try {
                activatePlayer(p);
            } catch (IOException ex) {
                Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Registers the @EventHandler methods of this class, after the data has been loaded.
        getServer().getPluginManager().registerEvents(this, this);

        // Synchronous repeating task: it first runs timeBetweenChecks ticks after enable and then
        // every timeBetweenChecks ticks, each time telling employed online players it is payday,
        // paying through processPayDay and counting toward the next timed save.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            public void run() {
                
                // notify online players of payday
                for (Player p : getServer().getOnlinePlayers()) {
                    // employees.get relies on every online player having been activated at enable
                    // or join; a company of none means unemployed, so those players get no notice.
                    if (!employees.get(p.getName()).company.equalsIgnoreCase("none")) {
                        p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + itIsPaydayMessage);
                        getLogger().info("it is payday");
                    }
                }
                    
                processPayDay();
                timedSave();
            }
        }, timeBetweenChecks, timeBetweenChecks);

        getLogger().info("payday timer at " + timeBetweenChecks);
    }

    /**
     * Saves everything on shutdown or reload, but only if startup got past the Vault check.
     */
    @Override
    public void onDisable() {
        if (vaultEnabled) {
            saveAll();
        }
    }

    /**
     * Counts paydays and saves once the count exceeds autoSaveInterval, then restarts the count.
     * With an interval of 3 the counts 1, 2 and 3 pass without a save and the fourth payday saves
     * and resets, so a save happens every fourth payday; an interval of 0 saves on every payday.
     */
    void timedSave() {
        paydaysSinceSave++;

        if (paydaysSinceSave > autoSaveInterval) {
            saveAll();
            paydaysSinceSave = 0;
        }
    }

    /**
     * Writes each company file, then the company list and the sacked list, then the file of each
     * online player. Offline players' files are not written here; they are written at quit and by
     * the employee subcommand.
     */
    void saveAll() {
        getLogger().info("saving all company and player data......");
        for (Company company : companies.values()) {
            saveCompany(company);
        }
        saveCompanyList();
        try {
            saveSackedList();
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }
        for (Player p : this.getServer().getOnlinePlayers()) {
            savePlayer(p);

        }
        getLogger().info("saving all company and player complete!");
    }

    //handles the two payment systems that can be in play.
    void processPayDay() {
        //goes through if employees are on wages.
        if (!employees.isEmpty()) {
            // Fixed-wage pass. It runs for every loaded employee without looking at the company's
            // wageType, so employees of a percentage company are also paid their fixed wage here,
            // before the dividend pass below works out shares from what is left in the bank.
            for (Employee player : employees.values()) {
                //if a player online, or offline players are paid too
                if (Bukkit.getPlayer(player.name) instanceof Player || payOffline) {
                    int wages = player.wage;
                    // A company of none, or a name no longer in the map, gives null and the
                    // employee is skipped.
                    Company company = companies.get(player.company);
                    if (company != null) {
                        // Trading status is stored as the text true or false and compared without
                        // case.
                        if (company.companyIsTrading.equalsIgnoreCase("true")) {
                            //company pays the player
                            if (processCompanyPayment(company, wages)) {
                                payEmployee(player.name, wages);

                            } else if (Bukkit.getPlayer(player.name) instanceof Player) {
                                Bukkit.getPlayer(player.name).sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + companyCannotPayYouMessage);

                            }
                        }
                    }
                }
            }
        }
        // Dividend pass, run only for trading companies whose wageType is percentage.
        if (!companies.isEmpty()) {

            for (Company company : companies.values()) {

                if (company.wageType.equalsIgnoreCase("percentage")) {
                    if (company.companyIsTrading.equalsIgnoreCase("true")) {
                        // The share is worked out once, before any share is paid, from the balance
                        // left after fixed wages. For example a balance of 100 with 3 loaded
                        // employees gives 33 each; paying all three debits 99 and leaves 1.
                        // Employees skipped as offline leave their share in the bank.
                        int payment = calculateDividendPay(company);
                        for (Employee employee : employees.values()) {
                            // only the company's own employees share its dividend
                            if (!employee.company.equalsIgnoreCase(company.name)) {
                                continue;
                            }
                            Player player = Bukkit.getServer().getPlayer(employee.name);
                            // Offline employees share only when payOffline is set;
                            // getServer().getPlayer gives null for them.
                            if (player == null && !payOffline) {
                                continue;
                            }
                            //company pays its employees the dividend
                            if (processCompanyPayment(company, payment)) {
                                if (payment > 0) {
                                    payEmployee(employee.name, payment);
                                    if (player != null) {
                                        player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + companyHasPaidYouDividendMessage + " " + payment);
                                    }

                                }
                            } else if (player != null) {
                                player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + companyCannotPayYouMessage);

                            }

                        }
                    }
                }
            }
        }

    }

    //pays an online player
    void payPlayer(Player p, Integer amount) {

        // Nothing is deposited or announced for 0 or negative amounts; the Integer is unboxed
        // here, so a null amount would throw a NullPointerException.
        if (amount > 0) {
            if (debug) {
                getLogger().info("paying online player " + p);
            }
            // The int amount widens to the double the Economy API takes.
            econ.depositPlayer(p, amount);
            p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + youHaveBeenPaidMessage + " " + amount);
        }

    }

    //pays an employee whether online or not
    void payEmployee(String name, Integer amount) {
        // Online players go through payPlayer and get a message; everyone else goes through
        // payOfflinePlayer, which deposits only when payOffline is set.
        Player p = Bukkit.getServer().getPlayer(name);
        if (p != null) {
            payPlayer(p, amount);
        } else {
            payOfflinePlayer(Bukkit.getOfflinePlayer(name), amount);
        }
    }

    void payOfflinePlayer(OfflinePlayer p, Integer amount) {
        // Deposits only when offline pay is enabled and the amount is positive; no message is
        // sent, since the player is not online.
        if (payOffline) {
            if (amount > 0) {
                if (debug) {
                    getLogger().info("paying offline player " + p);
                }
                econ.depositPlayer(p, amount);
            }
        }
    }

    /**
     * Credits a company bank held inside this plugin, without touching any Vault account, and
     * tells the owner if online. An unknown company name is only logged and nothing is credited
     * anywhere. companyBankAmount is an int, so a sum past Integer.MAX_VALUE wraps to a negative
     * number.
     */
    public void payCompany(String company, Integer amount) {
        Company co = companies.get(company);
        if (co != null) {
            if (debug) {
                getLogger().info("paying company " + company + " " + amount);
            }

            co.companyBankAmount += amount;
            if (Bukkit.getServer().getPlayer(co.owner) instanceof Player) {
                if (Bukkit.getServer().getPlayer(co.owner).isOnline()) {
                    Bukkit.getServer().getPlayer(co.owner).sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + youHaveBeenPaidMessage + " " + amount);
                }
            }
        } else {
            getLogger().info("A payment was attempted to " + company + " of " + amount + ",  this company does not exist!!");
        }
    }

    /**
     * Returns the stored company name, which is none for an unemployed player; the player must
     * already be in employees, or the dereference throws a NullPointerException.
     */
    public String getCompany(Player player) {
        return employees.get(player.getName()).company;

    }

    //returns the number of players employed by a company
    int calculateNumberOfPlayers(Company company) {
        // Counts loaded Employee records whose company matches without case, not the names in
        // company.employees, so a member who has not been loaded since startup is not counted.
        int number = 0;

        for (Employee player : employees.values()) {
            if (player.company.equalsIgnoreCase(company.name)) {
                number++;
            }
        }
        return number;
    }

    //divides the balance up by the number of employees to calculate a dividend payment per player.
    int calculateDividendPay(Company company) {
        // Taking off the remainder before dividing gives the same result as plain integer
        // division: balance 100 with 3 employees leaves remainder 1, then 99 / 3 = 33. With no
        // matching employees the share stays 0, which also avoids a division by zero.
        int dividend = 0;
        int numberOfEmployees = calculateNumberOfPlayers(company);
        int balance = company.companyBankAmount;
        if (numberOfEmployees != 0) {
            int remainder = balance % numberOfEmployees;
            balance = balance - remainder;
            dividend = balance / numberOfEmployees;

        }
        return dividend;

    }

    //returns the sum of the wages of the company's online employees
    int calculateNextWageBill(Company company) {
        // Adds the wages of online members only, whatever payOffline says, so it can be lower than
        // what the next payday debits when offline players are paid.
        int bill = 0;
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (employees.get(player.getName()).company.equalsIgnoreCase(company.name)) {
                bill = bill + employees.get(player.getName()).wage;

            }

        }
        return bill;
    }

    //deals with company payments.
    boolean processCompanyPayment(Company company, Integer amount) {
        // Debits the company only when the amount is positive and covered: a balance of 50 pays 50
        // and leaves 0, while 51 returns false and leaves 50. A zero amount returns true without
        // touching the balance and a negative one returns false, so callers treat true as the
        // money having been taken.
        int balance = company.companyBankAmount;
        if (amount == 0) {
            return true;
        }
        if (amount > 0 && balance >= amount) {
            balance = balance - amount;
            company.companyBankAmount = balance;
            return true;
        } else {
            return false;
        }

    }

    //saves the employment data to a file named after the player.
    public void savePlayer(OfflinePlayer p) {
        // Reads the existing file first so that any other keys in it survive, then overwrites the
        // four employment keys. The player must be in employees, since the record's fields are
        // read without a null check.
        File file = new File(playerData + File.separator + p.getName() + ".yml");
        YamlConfiguration player = YamlConfiguration.loadConfiguration(file);
        Employee employee = employees.get(p.getName());
        String employDat = employee.company;
        int wageDat = employee.wage;
        String rankDat = employee.rank;
        LocalDate dateDat = employee.joinDate;

        // A null company or rank and a negative wage are replaced only in the values written to
        // the file; the in-memory Employee keeps its own values.
        if (employDat == null) {
            if (debug) {
                getLogger().info("employee data corrupt - recreating details for " + player);
            }
            employDat = "none";
        }
        if (wageDat < 0) {
            if (debug) {
                getLogger().info("Wage data corrupt - recreating details for " + player);
            }
            wageDat = 0;
            
        }

        if (rankDat == null) {
            if (debug) {
                getLogger().info("Rank data corrupt - recreating details for " + player);
            }
            rankDat = "none";
        }

        player.set("employ", employDat);
        player.set("wage", wageDat);
        player.set("rank", rankDat);
        // LocalDate.toString writes ISO yyyy-MM-dd, the form activatePlayer and
        // activateOfflinePlayer read back with LocalDate.parse.
        player.set("joinDate", dateDat.toString());

        try {
            player.save(file);
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }

        getLogger().info("Saving employment details for " + p.getName());
    }

    //on player login loads the employment data and applies any pending sacking
    @EventHandler(priority = EventPriority.MONITOR)
    public void playerlogin(PlayerJoinEvent event) throws IOException {
        // Runs at MONITOR priority on every join. The player is loaded first, because playerSack
        // below reads their Employee record; sacked names are kept lower-case, so the check
        // lower-cases the name while playerSack gets the real-case name that keys employees.
        Player p = event.getPlayer();

        activatePlayer(p);
        if (sackedPlayers.contains(p.getName().toLowerCase())) {
            playerSack(p.getName());
            sackedPlayers.remove(p.getName().toLowerCase());
        }

    }

    /**
     * Writes the player's file on quit; the Employee stays in the map, so the player still counts
     * toward paydays and head counts afterwards.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void playerLeave(PlayerQuitEvent event) throws IOException {
        Player p = event.getPlayer();

        savePlayer(p);

    }

    //employs a player
    void playerEmploy(String player, String company, String wageAmount, String rank) {
        // Both the player and the company must already be loaded: the player's Employee is changed
        // in place and the company's member list gets the name. The player must be online, because
        // the final message uses Bukkit.getPlayer without a null check.
        Employee employee = employees.get(player);

        employee.name = player;
        employee.company = company;
        employee.wage = Integer.parseInt(wageAmount);
        employee.rank = rank;
        employee.joinDate = LocalDate.now();

        employees.put(player, employee);
        // The company is put back under the name it was looked up by; a LinkedHashMap keeps an
        // existing key's position on re-put, so the listing order does not change.
        Company co = companies.get(company);
        co.employees.add(player);
        companies.put(company, co);

        Bukkit.getPlayer(player).sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + youHaveBeenEmployedByMessage + " " + company);

    }

    //sacks a player from their company
    void playerSack(String player) {
        // Sacks in memory: it resets the Employee, removes the name from the company's member list
        // and may hand on ownership or delete the company, which is the only disk change here. The
        // player must be online because of the message at the end.
        Employee employee = employees.get(player);
        Company company = companies.get(employee.company);
        //if the player is owner - promote the earliest joined employee to owner!
        //try catches and removes for null pointers if last employee etc.
        if (debug) {
            getLogger().info("sacking in progress for " + player + " of rank" + employee.rank);
        }
        // Owner succession: the search keeps the member with the earliest joinDate, and any
        // exception, such as no candidate or a member not loaded into employees, is caught,
        // leaving the owner unchanged and logging only in debug mode.
        if ("owner".equalsIgnoreCase(employee.rank)) {
            String originalOwner = employee.name;
            String nextInLine = "";
            // Starting the bound at tomorrow lets any join date up to today qualify, and because
            // the comparison is strictly earlier, the first member in list order wins a tie. For
            // members who joined 30 days ago and 10 days ago, the one from 30 days ago is kept.
            LocalDate nextInLineDate = LocalDate.now().plusDays(1);
            if (debug) {
                getLogger().info(player + " is company owner - looking for another boss for  " + company.name);
            }
            try {
                for (String emp : company.employees) {
                    Employee e = employees.get(emp);
                    if (e.joinDate.isBefore(nextInLineDate)) {
                        if (e.name != originalOwner) {
                            nextInLine = e.name;
                            nextInLineDate = e.joinDate;
                        }
                    }
                }
                if (debug) {
                    getLogger().info(nextInLine + " is the next in line for company owner at " + company.name);

                }
                // An empty nextInLine means no one was found; employees.get then returns null and
                // the following line throws into the catch.
                Employee e = employees.get(nextInLine);
                e.rank = "owner";
                company.owner = e.name;
                employees.put(e.name, e);

            } catch (Exception e) {
                if (debug) {
                    getLogger().info("Error allocating a new owner at " + company.name);
                }

            }

        }

        //sacks the employee
        employee.company = "none";
        // The Employee is reset before the company checks below, so when deleteCompany calls
        // sackAllPlayers this player no longer matches the company and is not sacked a second
        // time.
        employee.wage = 0;
        employee.rank = "none";
        // The placeholder join date 2000-01-01 marks an unemployed player, the same date new
        // player files get.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        employee.joinDate = LocalDate.parse("2000/01/01", formatter);
        // company is null when the player had no company, since companies.get("none") finds
        // nothing, so the member-list update is skipped.
        if (company != null) {
            company.employees.remove(player);
            companies.put(company.name, company);
        }

        // Removing the last member disbands the company through deleteCompany, which also deletes
        // its file and tells every online player.
        if (company != null && company.employees.isEmpty()) {
            getLogger().info(company.name + " has no more employees - disbanding the company");
            deleteCompany(company.name);
        }

        employees.put(player, employee);
        Bukkit.getServer().getPlayer(player).sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + youHaveBeenSackedMessage);

    }

    //this activates an online player
    public void activatePlayer(Player p) throws IOException {
        // Builds the player's Employee from their file, creating the file with unemployed defaults
        // the first time; the result replaces any entry already in employees.
        File file = new File(playerData + File.separator + p.getName() + ".yml");
        if (!file.exists()) {
            file.createNewFile();
            YamlConfiguration player = YamlConfiguration.loadConfiguration(file);
            player.set("employ", "none");
            player.set("wage", 0);
            player.set("rank", "none");
            player.set("joinDate", "2000-01-01");

            player.save(file);

        }

        FileConfiguration player = YamlConfiguration.loadConfiguration(file);
        String employed = player.getString("employ");
        // A file without an employ key counts as unemployed.
        if (employed == null) {
            employed = "none";
        }
        if (debug) {
            getLogger().info("employment details for player " + p.getName() + " wage: " + player.getInt("wage") + " date: " + player.getString("joinDate"));

        }
        Employee emp = new Employee();
        emp.company = employed;
        emp.name = p.getName();
        try {
            emp.wage = player.getInt("wage");
        } catch (Exception e) {
            emp.wage = 0;
        }
        emp.rank = player.getString("rank");
        // joinDate is read as ISO yyyy-MM-dd; if that fails, the catch logs the stored text and
        // sets the placeholder date 2000/01/01.
        try {
            emp.joinDate = LocalDate.parse(player.getString("joinDate"));
        } catch (Exception e) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
            getLogger().info("error loading join date for " + p.getName() + " date: " + player.getString("joinDate") + " | " + LocalDate.parse(player.getString("joinDate"), formatter));
            emp.joinDate = LocalDate.parse("2000/01/01", formatter);
        }

        // A stored company that no longer exists, for example one disbanded while the player was
        // away, resets the player to unemployed and tells them it was dissolved; this is why
        // companies must be loaded before players.
        if (!emp.company.equalsIgnoreCase("none") && companies.get(emp.company) == null) {
            p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + emp.company + " " + companyDissolvedMessage);
            emp.company = "none";
            emp.name = p.getName();
            emp.wage = 0;
            emp.rank = "none";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
            emp.joinDate = LocalDate.parse("2000/01/01", formatter);

        }

        employees.put(p.getName(), emp);

    }

    /**
     * Loads an offline player's file into employees so that commands can act on them. Returns 1
     * when loaded and 0 when the name resolves outside the players folder, for example one
     * containing ../, or has no file. Unlike activatePlayer it applies no defaults, so a file
     * missing joinDate makes LocalDate.parse throw.
     */
    private int activateOfflinePlayer(String playerString) {

        File file = new File(playerData + File.separator + playerString + ".yml");
        if (!isInsideFolder(playerData, file) || !file.exists()) {

            return 0;
        }
        FileConfiguration player = YamlConfiguration.loadConfiguration(file);
        if (debug) {
            getLogger().info("checking offline employment details for player " + player);

        }
        Employee emp = new Employee();
        emp.company = player.getString("employ");
        emp.name = playerString;
        emp.wage = player.getInt("wage");
        emp.rank = player.getString("rank");
        emp.joinDate = LocalDate.parse(player.getString("joinDate"));
        employees.put(playerString, emp);
        return 1;
    }

    /**
     * Reads the names under the companies key of companylist.yml, creating an empty list file if
     * needed, and loads each named company file into the companies map, replacing any entry of the
     * same name.
     */
    public void activateCompanies() throws IOException {

        File listFile = new File(companyData + File.separator + "companylist.yml");

        if (!listFile.exists()) {
            listFile.createNewFile();

            YamlConfiguration companySaveData = YamlConfiguration.loadConfiguration(listFile);
            try {
                companySaveData.save(listFile);
            } catch (IOException ex) {
                Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        FileConfiguration compList = YamlConfiguration.loadConfiguration(listFile);
        List<String> companyList = compList.getStringList("companies");
        for (String companyName : companyList) {
            getLogger().info("Adding company : " + companyName);

        }

        for (String companyName : companyList) {
            File companyLoadfile = new File(companyData + File.separator + companyName + ".yml");
            // Names whose file would resolve outside the companies folder are skipped rather than
            // read.
            if (!isInsideFolder(companyData, companyLoadfile)) {
                getLogger().info("Skipping company with invalid name : " + companyName);
                continue;
            }
            // A listed company without a file gets one with default values; numbers are written as
            // text because the loader reads them with getString and Integer.parseInt.
            if (!companyLoadfile.exists()) {
                companyLoadfile.createNewFile();

                YamlConfiguration companySaveData = YamlConfiguration.loadConfiguration(companyLoadfile);
                companySaveData.set("description", "new company");
                companySaveData.set("owner", "Unknown");
                companySaveData.set("companyIsTrading", "true");
                companySaveData.set("wageType", "fixed");
                companySaveData.set("hqLocation", "0,0,0");
                companySaveData.set("hqTpCost", "0");
                companySaveData.set("companyBankAmount", "0");
                companySaveData.set("employees", "[]");

                companySaveData.save(companyLoadfile);
            }
            FileConfiguration loadCompany = YamlConfiguration.loadConfiguration(companyLoadfile);
            if (debug) {
                getLogger().info("loading company " + companyName);
            }
            Company company = new Company();
            company.name = companyName;
            company.description = loadCompany.getString("description");
            company.owner = loadCompany.getString("owner");
            company.companyIsTrading = loadCompany.getString("companyIsTrading");
            company.wageType = loadCompany.getString("wageType");
            company.hqLocation = loadCompany.getString("hqLocation");
            company.hqTpCost = Integer.parseInt(loadCompany.getString("hqTpCost"));
            company.companyBankAmount = Integer.parseInt(loadCompany.getString("companyBankAmount"));

            // getStringList gives an empty list when companyEmployees is absent, so a file without
            // members loads with an empty member list.
            company.employees = loadCompany.getStringList("companyEmployees");

            companies.put(companyName, company);
            if (debug) {
                getLogger().info("Company loaded");
            }

        }

    }

    //removes a company, sacks its online employees and deletes its file.
    void deleteCompany(String company) {
        // Disbanding order: online members are sacked first, then the map entry, pending offers
        // and file are removed and every online player is told. Offline members are not touched
        // here; activatePlayer resets them at their next join because the company is gone. The
        // name must exist in companies, since sackAllPlayers reads the company's name.
        if (debug) {
            getLogger().info(" deleting company from list");
        }

        sackAllPlayers(companies.get(company));

        // sacking the last online employee has already deleted the company; nothing is left to do
        if (companies.remove(company) == null) {
            return;
        }
        // Removes every pending offer whose company equals this name exactly, through the map's
        // values view.
        jobOffers.values().removeIf(company::equals);
        if (debug) {
            getLogger().info("deleting company file");
        }
        File companyFile = new File(companyData + File.separator + company + ".yml");
        // The file is deleted only when its path lies inside the companies folder.
        if (isInsideFolder(companyData, companyFile)) {
            companyFile.delete();
        }

        for (Player player : this.getServer().getOnlinePlayers()) {
            player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + company + " " + companyDissolvedMessage);
        }

    }

    /**
     * Sacks each online player whose company matches without case; each call may delete the
     * company once its last member goes, a case deleteCompany allows for.
     */
    void sackAllPlayers(Company company) {
        if (debug) {
            getLogger().info("sacking all players ");
        }

        for (Player player : Bukkit.getServer().getOnlinePlayers()) {

            if (employees.get(player.getName()).company.equalsIgnoreCase(company.name)) {

                playerSack(player.getName());

            }

        }
    }

    //saves a company.
    public void saveCompany(Company company) {
        // Writes every field, numbers as text to match activateCompanies, and members under
        // companyEmployees; tradingName is written but activateCompanies takes the name from the
        // list file instead.
        File file = new File(companyData + File.separator + company.name + ".yml");
        if (!isInsideFolder(companyData, file)) {
            getLogger().info("Not saving company with invalid name " + company.name);
            return;
        }
        YamlConfiguration companySaveData = YamlConfiguration.loadConfiguration(file);
        companySaveData.set("tradingName", company.name);
        companySaveData.set("description", company.description);
        companySaveData.set("owner", company.owner);
        companySaveData.set("companyIsTrading", company.companyIsTrading);
        companySaveData.set("wageType", company.wageType);
        companySaveData.set("hqLocation", company.hqLocation);
        companySaveData.set("hqTpCost", Integer.toString(company.hqTpCost));
        companySaveData.set("companyBankAmount", Integer.toString(company.companyBankAmount));

        companySaveData.set("companyEmployees", company.employees);

        try {
            companySaveData.save(file);
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }

        getLogger().info("Saving company details for " + company.name);
    }

    //checks that a file resolves to a location inside the given folder
    private boolean isInsideFolder(File base, File file) {
        // Canonical paths resolve .. and symbolic links, and Path.startsWith compares whole name
        // elements, so companies/../players/x.yml fails and a sibling folder such as companies2
        // does not count as inside companies. An IOException while resolving counts as outside.
        try {
            return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

    public void saveCompanyList() {
        // Rewrites the whole list from the map keys in insertion order, so a company removed from
        // the map drops out of the list at the next save.
        File file = new File(companyData + File.separator + "companylist.yml");
        YamlConfiguration companySaveList = YamlConfiguration.loadConfiguration(file);
        List<String> list = new ArrayList<>();
        for (String company : companies.keySet()) {
            list.add(company);
        }
        companySaveList.set("companies", list);

        try {
            companySaveList.save(file);
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }
        getLogger().info("Saving company list to file");
    }

    /**
     * Creates the file if needed and stores sackedPlayers under the key sacked.
     */
    public void saveSackedList() throws IOException {
        File sackedFile = new File(companyData + File.separator + "sackedlist.yml");
        if (!sackedFile.exists()) {
            sackedFile.createNewFile();
        }
        YamlConfiguration sackedList = YamlConfiguration.loadConfiguration(sackedFile);
        sackedList.set("sacked", sackedPlayers);
        try {
            sackedList.save(sackedFile);
        } catch (IOException ex) {
            Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
        }
        getLogger().info("Saving sacked offline employee list to file");
    }

    /**
     * Fills sackedPlayers from the key sacked as stored; names were lower-cased when added, and
     * playerlogin compares lower-cased names.
     */
    void loadSackedList() throws IOException {
        File sackedFile = new File(companyData + File.separator + "sackedlist.yml");
        YamlConfiguration sackedData;
        if (!sackedFile.exists()) {
            sackedFile.createNewFile();

            sackedData = YamlConfiguration.loadConfiguration(sackedFile);
            try {
                sackedData.save(sackedFile);
            } catch (IOException ex) {
                Logger.getLogger(Companies.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        //loading the sacked list from file.
        sackedData = YamlConfiguration.loadConfiguration(sackedFile);

        sackedPlayers = sackedData.getStringList("sacked");

        for (String player : sackedPlayers) {

            getLogger().info(ChatColor.GREEN + "Noting sacked player: " + player);

        }

    }

    //commands start here
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        //general company commands
        if (cmd.getName().equalsIgnoreCase("company") || cmd.getName().equalsIgnoreCase("co")) {
            // Dispatches on the first argument, compared without case; an unknown subcommand does
            // nothing and still returns true, and no arguments shows the help menu. Most branches
            // read employees.get(sender.getName()) directly, so they expect the sender to be a
            // loaded player. The method returns false only from the employee branch when the
            // target player cannot be found, which makes Bukkit show the command usage.
            if (args.length > 0) {
                // equalsIgnoreCase(null) is always false, so only the word help reaches the menu
                // here.
                if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase(null)) {
                    sendHelpMenu(sender);
                    //shows info about your company / employment details
                } else if (args[0].equalsIgnoreCase("info")) {
                    if (debug) {
                        getLogger().info("info requested");
                    }
                    // Own details for an employed sender; owners, managers and accountants also
                    // see the bank balance, wage type, trading status and HQ.
                    if (!employees.get(sender.getName()).company.equalsIgnoreCase("none")) {
                        if (debug) {
                            getLogger().info("player in list");
                        }

                        Company company = companies.get(employees.get(sender.getName()).company);
                        sender.sendMessage(ChatColor.GOLD + "$----------COMPANIES----------$");
                        sender.sendMessage("You are employed by " + employees.get(sender.getName()).company);
                        sender.sendMessage("Your company rank is " + employees.get(sender.getName()).rank);
                        sender.sendMessage("Your set wage is " + employees.get(sender.getName()).wage);
                        sender.sendMessage("Your company description " + company.description);
                        sender.sendMessage("Your company HQ travel cost is set to " + company.hqTpCost);
                        sender.sendMessage("Your joined your company on " + employees.get(sender.getName()).joinDate.toString());
                        sender.sendMessage(ChatColor.GOLD + "$-----------------------------$");
                        if (employees.get(sender.getName()).rank.equalsIgnoreCase("Owner")
                                || employees.get(sender.getName()).rank.equalsIgnoreCase("manager")
                                || employees.get(sender.getName()).rank.equalsIgnoreCase("accountant")) {
                            if (debug) {
                                getLogger().info("player also owner");
                            }
                            sender.sendMessage("Your company bank account balance is " + company.companyBankAmount);
                            sender.sendMessage("Your company wage type is set to " + company.wageType);
                            sender.sendMessage("Your company trading status is " + company.companyIsTrading);
                            sender.sendMessage("Your company hq is set to " + company.hqLocation);
                            sender.sendMessage(ChatColor.GOLD + "$-----------------------------$");

                        }

                    } else {
                        if (debug) {
                            getLogger().info("player has no company");

                        }
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noCompanyMessage);

                    }
                    // With a company name as second argument, public details of that company
                    // follow, looked up with exact case; the company.audit permission adds its
                    // financial details.
                    if (args.length == 2) {
                        if (companies.get(args[1]) != null) {
                            Company company = companies.get(args[1]);
                            sender.sendMessage(ChatColor.GOLD + "$----------COMPANY----------$");
                            sender.sendMessage("Name: " + company.name);
                            sender.sendMessage("Owner: " + company.owner);
                            sender.sendMessage("Description: " + company.description);
                            sender.sendMessage("Employees: " + calculateNumberOfPlayers(company));
                            sender.sendMessage("Trading: " + company.companyIsTrading);

                            sender.sendMessage(ChatColor.GOLD + "$---------------------------$");
                            if (sender.hasPermission("company.audit")) {
                                if (debug) {
                                    getLogger().info("player has audit perms");
                                }
                                sender.sendMessage(ChatColor.GOLD + "$-------- AUDIT DETAILS ------$");
                                sender.sendMessage("Bank account balance is " + company.companyBankAmount);
                                sender.sendMessage("Company wage type is set to " + company.wageType);
                                sender.sendMessage("Company trading status is " + company.companyIsTrading);
                                sender.sendMessage("Company hq is set to " + company.hqLocation);
                                sender.sendMessage(ChatColor.GOLD + "$-----------------------------$");

                            }

                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyDoesNotexistMessage);

                        }

                    }

                    //start a new company if allowed.
                } else if (args[0].equalsIgnoreCase("start")) {
                    // Any one of company.start, company.use or company.admin allows starting.
                    if (!sender.hasPermission("company.start") && !sender.hasPermission("company.use") && !sender.hasPermission("company.admin")) {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + denyStartCompanyMessage);
                    } else {
                        if (args.length == 2) {
                            // Only an unemployed sender may start a company, and the name must not
                            // already be a key; keys are case-sensitive, so names differing only
                            // in case can coexist.
                            if (employees.get(sender.getName()).company.equalsIgnoreCase("none")) {
                                if (!companies.containsKey(args[1])) {
                                    String name = args[1];
                                    // A name whose file would land outside the companies folder,
                                    // such as ../x, is refused with the usage text.
                                    if (!isInsideFolder(companyData, new File(companyData + File.separator + name + ".yml"))) {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Use /company start <name>");
                                        return true;
                                    }
                                    //create company and add the player as owner
                                    Company company = new Company();
                                    company.name = name;
                                    company.wageType = "fixed";
                                    company.owner = sender.getName();
                                    company.description = sender.getName() + "'s new company";
                                    company.companyIsTrading = "true";
                                    company.companyBankAmount = 0;
                                    company.hqLocation = "none";
                                    company.hqTpCost = 0;
                                    company.employees = new ArrayList<>();

                                    // The company goes into the map before playerEmploy, which
                                    // looks it up to add the founder to its member list; in the
                                    // other order that lookup would give null. The founder gets
                                    // wage 0 and rank owner.
                                    companies.put(name, company);
                                    playerEmploy(sender.getName(), name, "0", "owner");
                                    for (Player player : sender.getServer().getOnlinePlayers()) {

                                        player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + name + " " + companyCreatedMessage);

                                    }

                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyAlreadyExistsMessage);

                                }
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + alreadyPartOfACompanyMessage);

                            }
                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Use /company start <name>");

                        }

                    }
                    //disable/enable debugger
                } else if (args[0].equalsIgnoreCase("debug")) {
                    // Flips the debug flag that guards the extra log lines throughout this class;
                    // without company.debug nothing is sent back.
                    if (sender.hasPermission("company.debug")) {

                        if (debug) {
                            debug = false;
                            getLogger().info("Debugger disabled");
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Debugger disabled");

                        } else {
                            debug = true;
                            getLogger().info("Debugger enabled");
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Debugger enabled");

                        }
                    }
                    // disbands a company if owner
                } else if (args[0].equalsIgnoreCase("disband")) {
                    // Allowed for a member of the named company, compared without case, or for an
                    // admin; the company must exist with exact case, and only an owner-ranked
                    // member or an admin may disband it.
                    if (!sender.hasPermission("company.disband") && !sender.hasPermission("company.use") && !sender.hasPermission("company.admin")) {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);

                    } else {
                        Employee employee = employees.get(sender.getName());
                        if (args.length == 2) {
                            if (employee.company.equalsIgnoreCase(args[1]) || sender.hasPermission("company.admin")) {
                                if (companies.keySet().contains(args[1])) {
                                    if (employee.rank.equalsIgnoreCase("Owner") || sender.hasPermission("company.admin")) {
                                        String name = args[1];
                                        if (debug) {
                                            getLogger().info(" disbanding " + name);
                                        }

                                        deleteCompany(name);

                                    } else {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youAreNotTheCompanyOwnerMessage);

                                    }
                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyDoesNotexistMessage);

                                }
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotBelongToThisCompanyMessage);

                            }
                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Use /company disband <name>");
                        }

                    }
                    // sets company settings
                } else if (args[0].equalsIgnoreCase("set")) {
                    // Owners and managers change their own company. Three arguments are needed for
                    // every setting, so hq takes a spare word as in /company set hq here; hq also
                    // casts the sender to Player.
                    if (!sender.hasPermission("company.use") && !sender.hasPermission("company.set") && !sender.hasPermission("company.admin")) {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);

                    } else {
                        Employee employee = employees.get(sender.getName());
                        if (employee.rank.equalsIgnoreCase("owner") || employee.rank.equalsIgnoreCase("manager")) {
                            Company company = companies.get(employee.company);
                            if (args.length >= 3) {
                                if (args[1].equalsIgnoreCase("hq")) {
                                    Player player = (Player) sender;
                                    // Stored as world,x,y,z with block coordinates; the tp
                                    // subcommand splits this text on commas to rebuild the
                                    // location.
                                    String rawLocation = player.getLocation().getWorld().getName() + "," + player.getLocation().getBlockX() + "," + player.getLocation().getBlockY() + "," + player.getLocation().getBlockZ();
                                    company.hqLocation = rawLocation;
                                    if (debug) {
                                        getLogger().info("location got " + rawLocation);
                                    }
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyHqSetMessage + " " + rawLocation);

                                } else if (args[1].equalsIgnoreCase("tpcost")) {
                                    // The new HQ cost is parsed from the third argument; the tp
                                    // subcommand charges it to each traveller.
                                    company.hqTpCost = Integer.parseInt(args[2]);
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyHqCostSetMessage + " " + args[2]);

                                } else if (args[1].equalsIgnoreCase("wagetype")) {
                                    // Only fixed and percentage are accepted, kept in the case
                                    // typed; processPayDay compares wageType without case.
                                    if (args[2].equalsIgnoreCase("Fixed") || args[2].equalsIgnoreCase("Percentage")) {
                                        company.wageType = args[2];
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyWageTypeSetMessage +  " "+ args[2]);
                                    } else {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set wagetype [Fixed / Percentage] ");
                                    }

                                } else if (args[1].equalsIgnoreCase("desc")) {
                                    // Joins all words from the third argument on, each with a
                                    // space in front, so /company set desc Fine tools stores "
                                    // Fine tools" with a leading space.
                                    String desc = "";
                                    for (int i = 2; i < args.length; i++) {
                                        desc = desc + " " + args[i];
                                    }

                                    company.description = desc;
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyDescriptionSetMessage +  " "+ desc);
                                } else if (args[1].equalsIgnoreCase("trading")) {
                                   // Stored as the text true or false; processPayDay pays only
                                   // companies whose value equals true without case.
                                   if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
                                company.companyIsTrading = args[2];
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyTradingSetMessage + " "+ args[2]);
                                    }
                                else
                                {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set trading <true/false>");

                                }
                                }else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set hq here");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set tpcost <amount>");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set wagetype <fixed/percentage>");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set desc <value>");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set trading <true/false>");
                                        
                                }
                                // The company object was changed in place; putting it back under
                                // the same key keeps its LinkedHashMap position.
                                companies.put(company.name, company);
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set hq here");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set tpcost <amount>");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set wagetype <fixed/percentage>");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set desc <value>");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set trading <true/false>");
                            }

                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE +youAreNotTheCompanyOwnerMessage);
                        }
                    }
// allows an admin to change details.
                } else if (args[0].equalsIgnoreCase("edit")) {
                    // Admin-only editing of any company. Exactly four arguments are required, so a
                    // description set here is a single word, unlike set desc; an hq value is
                    // stored as given and must be world,x,y,z for tp to use it.
                    if (sender.hasPermission("company.admin")) {
                        if (args.length == 4) {
                            if (companies.keySet().contains(args[1])) {
                                Company company = companies.get(args[1]);
                                if (args[2].equalsIgnoreCase("hq")) {
                                    company.hqLocation = args[3];
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[1] + " HQ " + hasBeenSetMessage);
                                } else if (args[2].equalsIgnoreCase("tpcost")) {
                                    try {
                                        company.hqTpCost = Integer.parseInt(args[3]);
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[1] + " HQ TP Cost " + hasBeenSetMessage);
                                    } catch (Exception e) {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                                    }

                                } else if (args[2].equalsIgnoreCase("wagetype")) {
                                    if (args[3].equalsIgnoreCase("fixed") || args[3].equalsIgnoreCase("percentage")) {
                                company.wageType = args[3];
                              sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[1] + " wage type " + hasBeenSetMessage); 
                                    } else {
                                       sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company set wagetype <fixed/percentage>");
                                    }
                                    
                                } else if (args[2].equalsIgnoreCase("desc")) {
                                    company.description = args[3];
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[1] + " description " + hasBeenSetMessage );

                                } else if (args[2].equalsIgnoreCase("trading")) {
                                    if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false")) {
                                company.companyIsTrading = args[3];
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[1] + " trading status " + hasBeenSetMessage);  
                                        }
                                    else
                                    {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "true or false");
                                    }
                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company edit <company> <setting> <value>");
                                }
                                companies.put(company.name, company);
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[1] + " " + companyDoesNotexistMessage);
                            }
                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company edit <company> <setting> <value>");
                        }
                    } else {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);
                    }
                    //returns your company bank details if you are the owner.
                } else if (args[0].equalsIgnoreCase("bank")) {
                    // With no further arguments owners and accountants see the balance, the wage
                    // bill of online members and the count of loaded members. With three arguments
                    // any member may deposit from their own Vault balance, and only the owner may
                    // withdraw to it.
                    if (sender.hasPermission("company.use") || sender.hasPermission("company.bank") || sender.hasPermission("company.admin")) {
                        Employee employee = employees.get(sender.getName());
                        if (!employee.company.equalsIgnoreCase("none")) {
                            Company company = companies.get(employee.company);
                            if (args.length == 1) {
                                if (employee.rank.equalsIgnoreCase("owner") || employee.rank.equalsIgnoreCase("accountant")) {
                                    sender.sendMessage(ChatColor.GOLD + "$----------COMPANIES----------$");
                                    sender.sendMessage(companyBankBalanceIsMessage + " " + company.companyBankAmount);
                                    sender.sendMessage(companyNextWageBillIsMessage + " " + calculateNextWageBill(company));
                                    sender.sendMessage(companyNumberOfEmployeesIsMessage + " " + calculateNumberOfPlayers(company));
                                    sender.sendMessage(ChatColor.GOLD + "$-----------------------------$");
                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youAreNotTheCompanyOwnerMessage);
                                }
                            } else // begin the payment section from bank to personal account as well as from personal account to company bank.
                            if (args.length == 3) {
                                    Player player = Bukkit.getServer().getPlayer(sender.getName());
                                    int amount = Integer.parseInt(args[2]);
                                    if (args[1].equalsIgnoreCase("deposit")) {
                                        // A deposit needs a positive amount the player can cover;
                                        // the player is debited first and the bank is credited by
                                        // the same amount.
                                        if (amount > 0 && econ.getBalance(player) >= amount) {
                                            econ.withdrawPlayer(player, amount);
                                            company.companyBankAmount = (amount + company.companyBankAmount);
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveDepositedMoneyMessage + " " + amount);

                                        } else {
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotHaveEnoughMoneyMessage + amount);
                                        }
                                    } else if (args[1].equalsIgnoreCase("withdraw")) {
                                        if (employee.rank.equalsIgnoreCase("owner")) {
                                            // The withdrawal goes through processCompanyPayment,
                                            // so a negative amount is refused and 0 succeeds with
                                            // a deposit of 0.
                                            if (processCompanyPayment(companies.get(employee.company), amount)) {
                                                econ.depositPlayer(player, amount);
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveWithdrawnMoneyMessage + " " + amount);
                                            } else {
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyCannotAffordPaymentMessage);
                                            }
                                        } else {
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youAreNotTheCompanyOwnerMessage);
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company bank <deposit/withdraw> <amount>");
                                    }
                                }

                        }else
                        {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE +noCompanyMessage);
                        }
                    }
                    
                    // pays a player or a company from your bank
                } else if (args[0].equalsIgnoreCase("pay")) {
                    // Owners and accountants pay from their company bank with exactly four
                    // arguments, either to a company by exact name or to a loaded player. Amounts
                    // must be positive, and a non-number is caught and answered with
                    // mustBeANumberMessage.
                    if (sender.hasPermission("company.use") || sender.hasPermission("company.pay") || sender.hasPermission("company.admin")) {

                        Employee employee = employees.get(sender.getName());
                        if (args.length == 4) {
                            if (!employee.company.equalsIgnoreCase("none")) {
                                if (employee.rank.equalsIgnoreCase("owner") || employee.rank.equalsIgnoreCase("accountant")) {
                                    if (args[1].equalsIgnoreCase("company")) {
                                        if (companies.keySet().contains(args[2])) {
                                            try {
                                                int amount = Integer.parseInt(args[3]);
                                                if (amount > 0) {
                                                    // The payer is debited before the payee is credited.
                                                    // Paying one's own company debits and then credits
                                                    // the same bank, so a balance of 50 paying 20 ends
                                                    // at 50, and an amount above the balance is refused
                                                    // even then.
                                                    if (processCompanyPayment(companies.get(employee.company), amount)) {
                                                        payCompany(args[2], amount);
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + paymentCompleteMessage);
                                                    } else {
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + companyCannotAffordPaymentMessage);
                                                    }
                                                } else {
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + mustBeANumberMessage);
                                                }

                                            } catch (Exception e) {
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                                            }
                                        } else {
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyDoesNotexistMessage);
                                        }
                                    } else if (args[1].equalsIgnoreCase("player")) {
                                        // The target must be in employees, online or loaded
                                        // earlier, and online unless offline pay is on, since
                                        // payEmployee deposits nothing to an offline player
                                        // otherwise.
                                        if (employees.keySet().contains(args[2]) && (Bukkit.getPlayer(args[2]) != null || payOffline)) {
                                            try {
                                                int amount = Integer.parseInt(args[3]);
                                                if (amount > 0) {
                                                    if (processCompanyPayment(companies.get(employee.company), amount)) {
                                                        payEmployee(args[2], amount);
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.GOLD + paymentCompleteMessage);
                                                    } else {
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + companyCannotAffordPaymentMessage);
                                                    }
                                                } else {
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                                                }

                                            } catch (Exception e) {
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                                            }
                                        } else {
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + playerNotEmployedMessage);
                                        }
                                    } else {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company pay <player/company> <name> <amount>");
                                    }

                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youAreNotTheCompanyOwnerMessage);
                                }
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noCompanyMessage);
                            }

                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company pay <player/company> <name> <amount>");
                        }

                    }

                    // shows the version number
                } else if (args[0].equalsIgnoreCase("version")) {
                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Version: " + version);
                    // accepts a pending job offer, also run from the clickable chat link.
                } else if (args[0].equalsIgnoreCase("accept")) {
                    // Employs the sender into the offered company at the offered wage with rank
                    // Employee, then tells the owner if online. The wage entry is removed as it is
                    // read and the offer after employing; deleteCompany drops offers for companies
                    // it removes, so the lookup here expects a live company.
                    if (jobOffers.containsKey(sender.getName())) {
                        String company = jobOffers.get(sender.getName());
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveAcceptedTheJobOfferMessage + " " + company);
                        playerEmploy(sender.getName(), company, jobOfferWages.remove(sender.getName()), "Employee");
                        Company co = companies.get(company);
                        Player p = Bukkit.getServer().getPlayer(co.owner);
                        if (p != null) {
                            p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + sender.getName() + " " + hasAcceptedYourJobOfferMessage);
                        }
                        jobOffers.remove(sender.getName());

                    } else {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotHaveAnyJobOffersMessage);
                    }

                    // declines a pending job offer, also run from the clickable chat link.
                } else if (args[0].equalsIgnoreCase("decline")) {
                    // Removes the offer and tells the owner if online; the wage entry stays in
                    // jobOfferWages until the next offer to this player replaces it.
                    if (jobOffers.containsKey(sender.getName())) {
                        String company = jobOffers.get(sender.getName());
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveDeclinedTheJobOfferMessage + " " + company);
                        jobOffers.remove(sender.getName());
                        Company co = companies.get(company);

                        Player p = Bukkit.getServer().getPlayer(co.owner);
                        if (p != null) {
                            p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + sender.getName() + " " + hasDeclinedYourJobOfferMessage);
                        }

                    } else {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotHaveAnyJobOffersMessage);
                    }

                } else if (args[0].equalsIgnoreCase("reload")) {
                    // Rereads config.yml, then disables and enables the plugin: onDisable saves if
                    // Vault was found, Bukkit cancels the plugin's tasks and listeners on disable,
                    // and onEnable reloads everything and schedules a new payday task.
                    if (sender.hasPermission("company.reload") || sender.hasPermission("company.admin")) {
                        Bukkit.getPluginManager().getPlugin("Companies").reloadConfig();
                        getServer().getPluginManager().disablePlugin(this);
                        getServer().getPluginManager().enablePlugin(this);
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "Plugin reloaded");

                    } else {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);

                    }
                    // shows the hq travel cost or teleports to a company hq
                } else if (args[0].equalsIgnoreCase("tp")) {
                    // Two arguments show the company's HQ travel cost; three, with confirm last,
                    // teleport. The checks run in the order affordability, company.tp, then the
                    // confirm word, and the money is taken after the teleport.
                    if (args.length == 2) {
                        String company = args[1];
                        if (companies.keySet().contains(company)) {

                            int amount = companies.get(company).hqTpCost;
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + travelToHqCostIsMessage + " " + amount);

                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + company + " " + companyDoesNotexistMessage);
                        }
                    } else if (args.length == 3) {
                        Player player = (Player) sender;
                        String company = args[1];
                        if (companies.keySet().contains(company)) {
                            int amount = companies.get(company).hqTpCost;
                            if (econ.has(player, amount)) {
                                if (player.hasPermission("company.tp")) {
                                    if (args[2].equalsIgnoreCase("confirm")) {
                                        String rawLocation = companies.get(company).hqLocation;
                                        // hqLocation must be world,x,y,z; the split gives the
                                        // world name and three integer block coordinates for the
                                        // new Location.
                                        String[] chop = rawLocation.split(",");
                                        String world = chop[0];
                                        int x = Integer.parseInt(chop[1]);
                                        int y = Integer.parseInt(chop[2]);
                                        int z = Integer.parseInt(chop[3]);
                                        Location location = new Location(Bukkit.getWorld(world), x, y, z);
                                        player.teleport(location);
                                        econ.withdrawPlayer(player, amount);
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveBeenTeleportedForMessage + " " + amount);
                                    } else {
                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company tp <company> confirm");
                                    }
                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "You have not have permission");
                                }
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotHaveEnoughMoneyMessage + " " + amount);
                            }
                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + company + " " + companyDoesNotexistMessage);
                        }
                    } else {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company tp <company>");
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company tp <company> confirm");

                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    // Each name is added after a comma, so companies A and B give Company list: ,
                    // A, B.
                    String message = "Company list: ";
                    for (String company : companies.keySet()) {
                        message = message + ", " + company;
                    }
                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + message);
                } else if (args[0].equalsIgnoreCase("sacked")) {
                    // Shows the lower-cased names in sackedPlayers that are waiting to be sacked
                    // at their next login.
                    String message = "Sacked Employees: ";
                    for (String sackedPlayer : sackedPlayers) {
                        message = message + ", " + sackedPlayer;

                    }
                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + message);
                } else if (args[0].equalsIgnoreCase("leave")) {
                    // Only non-owners may leave. The company name is read before playerSack, which
                    // resets it to none, so that the owner of the company being left can be found
                    // and told.
                    if (!sender.hasPermission("company.use") && !sender.hasPermission("company.leave") && !sender.hasPermission("company.admin")) {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);
                    } else {
                        if (!employees.get(sender.getName()).company.equalsIgnoreCase("none")) {
                            if (!employees.get(sender.getName()).rank.equalsIgnoreCase("owner")) {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveLeftYourCompanyMessage + " " + employees.get(sender.getName()).company);
                                String company = employees.get(sender.getName()).company;
                                playerSack(sender.getName());
                                Player player = Bukkit.getServer().getPlayer(companies.get(company).owner);
                                if (player != null) {
                                    player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + sender.getName() + " " + employeeHasResignedMessage);
                                }
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ownersCannotLeaveCompanyMessage);
                            }

                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noCompanyMessage);
                        }
                    }

                } // employee managment goes below
                else if (args[0].equalsIgnoreCase("employee") || args[0].equalsIgnoreCase("emp")) {
                    // Owners, managers and admins manage staff of their own company. Four
                    // arguments cover wage, rank, hire and sack, and two cover list; an offline
                    // target is loaded by activateOfflinePlayer, which puts them into employees
                    // for the lookups that follow, and an unknown target returns false.
                    if (debug) {
                        getLogger().info(" employee comamnd");
                    }
                    if (!sender.hasPermission("company.use") && !sender.hasPermission("company.employee") && !sender.hasPermission("company.admin")) {
                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);
                    } else {
                        if (debug) {
                            getLogger().info(" has perm");
                        }
                        if (employees.get(sender.getName()).rank.equalsIgnoreCase("owner") || sender.hasPermission("company.admin") || employees.get(sender.getName()).rank.equalsIgnoreCase("manager")) {
                            if (debug) {
                                getLogger().info("is owner or manager");
                            }
                            String company = employees.get(sender.getName()).company;

                            if (args.length == 4) {
                                if (debug) {
                                    getLogger().info(" args 4");
                                }

                                if (Bukkit.getServer().getPlayer(args[2]) != null || activateOfflinePlayer(args[2]) != 0) {

                                    // An employed target must belong to the sender's company,
                                    // compared without case, for wage, rank and sack; hire then
                                    // only reports that the player is already employed.
                                    if (!employees.get(args[2]).company.equalsIgnoreCase("none")) {
                                        if (debug) {
                                            getLogger().info("arg 2 player in list ");
                                        }

                                        if (employees.get(args[2]).company.equalsIgnoreCase(company)) {
                                            if (debug) {
                                                getLogger().info("player in same company");
                                            }
                                            String player = args[2];
                                            Employee employee = employees.get(player);

                                            if (args[1].equalsIgnoreCase("wage")) {
                                                // Only wages above 0 are set; an online target is
                                                // told the new wage, and an offline target's file
                                                // gets it through savePlayer below.
                                                if (Integer.parseInt(args[3]) > 0) {
                                                    employee.wage = Integer.parseInt(args[3]);
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + player + employeeWageSetMessage + " " + args[3]);
                                                    OfflinePlayer op = Bukkit.getOfflinePlayer(player);
                                                    if (op.isOnline()) {
                                                        Player p = (Player) op;
                                                        p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + player + employeeWageSetMessage + " " + args[3]);
                                                    }
                                                } else {
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                                                }

                                            } else if (args[1].equalsIgnoreCase("rank")) {
                                                // Only the four rank words are accepted; setting
                                                // owner changes the rank alone, as Company.owner is
                                                // changed only by the succession in playerSack.
                                                if (args[3].equalsIgnoreCase("owner") || args[3].equalsIgnoreCase("accountant") || args[3].equalsIgnoreCase("employee") || args[3].equalsIgnoreCase("manager")) {
                                                    employee.rank = args[3];
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + player + " " + employeeRankSetMessage + " " + args[3]);

                                                } else {
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee rank <player> <owner/employee/manager/accountant>");
                                                }

                                            } else if (args[1].equalsIgnoreCase("hire")) {
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + player + " " + playerAlreadyEmployedMessage);
                                            } else if (args[1].equalsIgnoreCase("sack")) {
                                                // && binds tighter than ||, so this passes whenever
                                                // the named player is not the sender, and also when
                                                // a sender who is neither owner nor admin names
                                                // themselves; an owner or admin naming themselves
                                                // gets ownersCannotLeaveCompanyMessage.
                                                if (!employees.get(sender.getName()).rank.equalsIgnoreCase("owner") && !sender.hasPermission("company.admin") || !sender.getName().equalsIgnoreCase(player)) {
                                                    // An online target is sacked at once and then paid
                                                    // the leaving pay from the company bank; the pay is
                                                    // parsed after the sack, so a non-number still sacks
                                                    // but pays nothing.
                                                    if (Bukkit.getServer().getPlayer(player) != null) {
                                                        if (debug) {
                                                            getLogger().info("trying to sack " + player);
                                                        }
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + player + " " + employeeSackedMessage + " " + args[3]);
                                                        playerSack(player);
                                                        int payment = 0;
                                                        if (debug) {
                                                            getLogger().info("redundancy");
                                                        }

                                                        try {
                                                            payment = Integer.parseInt(args[3]);
                                                            // removes money from the company account for the player.
                                                            if (processCompanyPayment(companies.get(company), payment)) {
                                                                if (debug) {
                                                                    getLogger().info("paying player");
                                                                }
                                                                Player p = Bukkit.getPlayer(player);

                                                                // payPlayer deposits and messages only for amounts
                                                                // above 0, so a leaving pay of 0 is neither charged
                                                                // nor sent.
                                                                payPlayer(p, payment);
                                                            } else {
                                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ChatColor.RED + YourCompanyCannotAffordToPayEmployeeMessage + " " + payment);
                                                            }
                                                        } catch (Exception e) {
                                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                                                        }

                                                    } // offline players are added to the sacked list and sacked on their next login.
                                                    else if (companies.get(employees.get(sender.getName()).company).name.equalsIgnoreCase(employees.get(player).company)) {
                                                        if (debug) {
                                                            getLogger().info("player sacked while offline adding to sacked list");
                                                        }
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + player + " " + employeeSackedMessage + " " + args[3]);
                                                        if (!sackedPlayers.contains(player.toLowerCase())) {
                                                            sackedPlayers.add(player.toLowerCase());
                                                        }
                                                    } else {
                                                        sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + playerNotPartOfYourCompanyMessage);
                                                    }
                                                } else {
                                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + ownersCannotLeaveCompanyMessage);
                                                }
                                            } else {
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee hire <player> <amount>");
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee wage <player> <amount>");
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee rank <player> <owner/employee/manager/accountant>");
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee list");
                                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee sack <player> <leaving pay>");
                                            }
                                            // Puts the target's record back and writes their file,
                                            // which keeps changes to an offline target; after an
                                            // online sack the record was already reset by
                                            // playerSack, so the file is written as unemployed.
                                            employees.put(player, employee);
                                            savePlayer(Bukkit.getOfflinePlayer(player));
                                        } else {
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + playerNotPartOfYourCompanyMessage);
                                            if (debug) {
                                                getLogger().info("not in same company ");
                                            }
                                        }
                                    } else {
                                        if (debug) {
                                            getLogger().info("player not employed ");
                                        }
                                        // An unemployed target can only be offered a job. The
                                        // offer is stored even for an offline target, who can run
                                        // /company accept after joining, but only an online target
                                        // gets the message and the clickable Accept and Decline
                                        // texts.
                                        if (args[1].equalsIgnoreCase("hire")) {
                                            if (debug) {
                                                getLogger().info("args 1 is detected as hire " + args[1]);
                                            }

                                            // a wage that is not a number stops the offer here, not the accept halfway through employing
                                            Integer.parseInt(args[3]);
                                            Player player = Bukkit.getPlayer(args[2]);

                                            if (player != null) {
                                                player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveBeenOfferedAJobMessage + " " + employees.get(sender.getName()).company);
                                            }
                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHaveOfferedAJobMessage + " " + args[2]);
                                            // Accept and Decline are sent as separate chat lines,
                                            // each running its subcommand when clicked and showing
                                            // a hint on hover.
                                            TextComponent accept = new TextComponent(ChatColor.GREEN + "Accept");

                                            if (player != null) {
                                                accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/com accept "));
                                                accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click to accept the job offer").create()));

                                                player.spigot().sendMessage(accept);
                                            }

                                            TextComponent decline = new TextComponent(ChatColor.RED + "Decline");

                                            if (player != null) {
                                                decline.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/com decline"));
                                                decline.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click to decline the job offer").create()));

                                                player.spigot().sendMessage(decline);
                                            }

                                            // Stored last, after the wage parse above succeeded,
                                            // so no offer exists without a numeric wage; a second
                                            // offer to the same player replaces the first.
                                            jobOffers.put(args[2], employees.get(sender.getName()).company);
                                            jobOfferWages.put(args[2], args[3]);

                                        } else {
                                            if (debug) {
                                                getLogger().info("not hiring and not in player list");
                                            }

                                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + args[2] + " " + playerNotEmployedMessage);
                                        }
                                    }
                                } else {
                                    return false;
                                }
                            } else if (args.length == 2) {
                                if (debug) {
                                    getLogger().info("arg length 2");
                                }
                                // Lists the names in the company's member list, which includes
                                // offline members, unlike the counts based on employees; each name
                                // is followed by a comma.
                                if (args[1].equalsIgnoreCase("list")) {
                                    if (debug) {
                                        getLogger().info("employee list asked for");
                                    }
                                    Company co = companies.get(employees.get(sender.getName()).company);
                                    String list = "Employee list for " + co.name + ": ";
                                    for (String player : co.employees) {
                                        list = list + player + ", ";
                                    }
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + list);
                                } else {
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee hire <player> <amount>");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee wage <player> <amount>");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee rank <player> <owner/employee/manager/accountant>");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee list");
                                    sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee sack <player> <leaving pay>");

                                }
                            } else {
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee hire <player> <amount>");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee wage <player> <amount>");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee rank <player> <owner/employee/manager/accountant>");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee list");
                                sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + "/company employee sack <player> <leaving pay>");

                            }
                        } else {
                            sender.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youAreNotTheCompanyOwnerMessage);
                        }
                    }
                }

            } else {
                sendHelpMenu(sender);
            }

        }
        return true;
    }

    /**
     * The admin lines appear only with company.admin; the subcommands themselves check their own
     * permissions.
     */
    void sendHelpMenu(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "$----------COMPANIES----------&");
        sender.sendMessage("/company help - show commands");
        sender.sendMessage("/company info - show your company information ");
        sender.sendMessage("/company start <name> - Start a new company");
        sender.sendMessage("/company disband - Disband your existing company, if owner");
        sender.sendMessage("/company set - change company settings, if owner");
        sender.sendMessage("/company employee - change employee settings, if owner");
        sender.sendMessage("/company pay - pay another company or player if owner");
        sender.sendMessage("/company bank - check bank info, if owner");
        sender.sendMessage("/company leave - leave your company");
        if (sender.hasPermission("company.admin")) {
            sender.sendMessage("/company debug - toggle debug mode");
            sender.sendMessage("/company edit - edit company information");
            sender.sendMessage("/company version - show version number");
        }
        sender.sendMessage(ChatColor.GOLD + "$-----------------------------$");
    }

    //handles the creation of a company shop sign - charges the company the shop creation cost.
    @EventHandler(priority = EventPriority.MONITOR)
    void playerSignPlace(SignChangeEvent sign) {

        Player p = sign.getPlayer();
        if (sign.getLine(0).equalsIgnoreCase("[company]")) {
            if (debug) {
                getLogger().info(p.getName() + " placed company sign");
            }
            if (p.hasPermission("company.shop.create") || p.hasPermission("company.use") || p.hasPermission("company.admin")) {
                if (debug) {
                    getLogger().info(p.getName() + " has sign perm");
                }

                if (sign.getLine(1).equalsIgnoreCase(employees.get(p.getName()).company)) {
                    try {
                        if (debug) {
                            getLogger().info(p.getName() + " getting int off sign");
                        }
                        // Only checks that the price is an integer; the number is read again from
                        // the sign when the shop opens. Any exception in this block, not just a
                        // bad number, lands in the catch and breaks the sign.
                        Integer.parseInt(sign.getLine(2));
                        if (employees.get(p.getName()).rank.equalsIgnoreCase("owner") || p.hasPermission("company.admin") || employees.get(p.getName()).rank.equalsIgnoreCase("manager")) {
                            if (debug) {
                                getLogger().info(p.getName() + " isowner");
                            }

                            // The fee is taken from the placer's company; processCompanyPayment
                            // accepts a cost of 0 without a debit.
                            if (processCompanyPayment(companies.get(employees.get(p.getName()).company), shopCreationCost)) {
                                if (debug) {
                                    getLogger().info(p.getName() + " company can afford sign");
                                }
                                p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyShopCreatedMessage);
                                sign.setLine(0, ChatColor.GOLD + "[Company]");
                            } else {
                                if (debug) {
                                    getLogger().info(p.getName() + "s company cant afford sign");
                                }
                                p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyCannotAffordPaymentMessage);
                                sign.getBlock().breakNaturally();

                            }

                        } else {
                            if (debug) {
                                getLogger().info(p.getName() + " not owner");
                            }
                            p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youAreNotTheCompanyOwnerMessage);

                            sign.getBlock().breakNaturally();

                        }

                    } catch (Exception e) {
                        p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + mustBeANumberMessage);
                        sign.getBlock().breakNaturally();

                    }

                } else {
                   

                    p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotBelongToThisCompanyMessage + " - " + sign.getLine(1));
                    sign.getBlock().breakNaturally();

                }

            } else {
                p.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + noPermissionsMessage);
            }

        } else {
            if (debug) {
                getLogger().info(" sign doesnt have [company]");
            }
        }

    }

    //handles breaking a company shop chest or its sign - only members of the company may remove it.
    @EventHandler(priority = EventPriority.MONITOR)
    void playerBlockBreak(BlockBreakEvent event) {
        // Guards shop pairs against breaking: a chest with a shop sign, or an oak wall sign over a
        // chest, can only be broken by a member of the company that chests reports for the sign,
        // and others have the break cancelled. Only the oak wall sign type is handled here.
        Player player = event.getPlayer();
        Block block = event.getBlock();
        if (debug) {
            getLogger().info(" block broken " + block.getType());
        }
        if (block.getType() == Material.CHEST) {
            if (debug) {
                getLogger().info(player.getName() + " broke a chest");
            }

            if (chests.testForSign(block, debug)) {
                if (debug) {
                    getLogger().info(player.getName() + " sign present above chest");
                }
                if (chests.getSignCompanyOnChestBreak(block, debug).equalsIgnoreCase(employees.get(player.getName()).company)) {

                    player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyShopRemovedMessage);

                } else {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotBelongToThisCompanyMessage);
                }

            }
        } else if (block.getType() == Material.OAK_WALL_SIGN) {
            if (debug) {
                getLogger().info(player.getName() + " broke a sign");
            }

            if (chests.testForChest(block, debug)) {
                if (debug) {
                    getLogger().info(player.getName() + " chest present below sign");
                }
                // A sign company of none is taken as not being a shop, so the break goes ahead
                // unchecked.
                if (!chests.getSignCompanyOnSignBreak(block, debug).equalsIgnoreCase("none")) {
                    if (chests.getSignCompanyOnSignBreak(block, debug).equalsIgnoreCase(employees.get(player.getName()).company)) {
                        player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyShopRemovedMessage);

                    } else {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotBelongToThisCompanyMessage);
                    }
                }

            }

        }

    }

    //handles the event of the block placement
    @EventHandler(priority = EventPriority.MONITOR)
    void playerBlockplace(BlockPlaceEvent event) {
        // A chest placed where chests.testForSign finds a sign has that sign broken, so a shop can
        // only be formed by placing the sign after the chest, which goes through playerSignPlace
        // and its charge.
        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        if (debug) {
            getLogger().info(" block place " + block.getType());
        }

        if (block.getType() == Material.CHEST) {
            if (debug) {
                getLogger().info(player.getName() + " placed chest");
            }

            if (chests.testForSign(block, debug)) {
                if (debug) {
                    getLogger().info(player.getName() + " sign present above chest");
                }
                chests.breakSign(block, debug);
                player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + placeShopSignAfterChestMessage);

            }
        }

    }

    //opens the company shop when a non-employee right clicks a shop chest
    @EventHandler(priority = EventPriority.MONITOR)
    void playerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        Action action = event.getAction();
        if (action == Action.RIGHT_CLICK_BLOCK) {
            if (debug) {
                getLogger().info(player.getName() + " right clicked - " + block.getType());
            }

            if (block.getType() == Material.CHEST) {
                if (debug) {
                    getLogger().info(player.getName() + " right click chest ");
                }
                Chest chest = (Chest) block.getState();

                if (chests.testForSign(block, debug)) {
                    if (debug) {
                        getLogger().info(player.getName() + "s chest had sign above ");
                    }
                    Block blockAbove = chests.getSignBlock(block, debug);
                    Sign sign = (Sign) blockAbove.getState();
                    String company = sign.getLine(1);
                    int cost = Integer.parseInt(sign.getLine(2));
                    if (companies.keySet().contains(company)) {

                        // While any buyer has this chest open its location is among
                        // chestLocation's values, and every other right-click on it, members
                        // included, is cancelled; the lock lasts until that buyer closes an
                        // inventory.
                        if (chestLocation.containsValue(block.getLocation())) {
                            event.setCancelled(true);
                        } else {
                            if (!employees.get(player.getName()).company.equalsIgnoreCase(company)) {
                                if (debug) {
                                    getLogger().info(" company on sign in list ");
                                }

                                event.setCancelled(true);
                                // 27 slots give raw slots 0 to 26, the range inventoryCheck treats
                                // as the shop. The title is what inventoryCheck parses: Acme
                                // Company Shop 5 splits into four words, while a company name
                                // containing a space gives more words and is not treated as a
                                // shop.
                                Inventory inv = Bukkit.createInventory(null, 27, company + " Company Shop " + cost);
                                inv.setContents(chest.getInventory().getContents());
                                player.openInventory(inv);
                                // Records which chest this buyer has open, so purchases can be
                                // written back to the real chest.
                                chestLocation.put(player.getName(), block.getLocation());
                                if (debug) {
                                    getLogger().info(" Locking chest at " + block.getLocation());
                                }

                            }
                        }
                    } else {
                        player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + companyHasCeasedTradingMessage);
                        event.setCancelled(true);
                        chests.breakSign(block, debug);

                    }
                }
            }
        }
    }

    /**
     * Purchases in an open shop view. The title must split into exactly four words with Company
     * and Shop in the middle, the first being the company and the last the price; a click on a
     * non-empty slot 0 to 26 is cancelled and charged, and clicks in the player's own inventory
     * are left alone.
     */
    @EventHandler(priority = EventPriority.HIGH)
    void inventoryCheck(InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        Player player = (Player) event.getWhoClicked();
        Inventory inventory = event.getInventory();
        boolean shift = event.isShiftClick();
        if (debug) {
            getLogger().info(player.getName() + " inventory click");
        }

        String invName[] = event.getView().getTitle().split(" ");
        if (invName.length == 4) {
            if (invName[1].equals("Company") && invName[2].equals("Shop")) {
                if (debug) {
                    getLogger().info(player.getName() + " clicked company shop = " + invName[0]);
                }

                String company = invName[0];
                int amount = Integer.parseInt(invName[3]);

                //get chest
                if (debug) {
                    getLogger().info("grabbing shop chest at location to update invent");
                }
                // The real chest is found through the location stored for this player when the
                // shop opened.
                Block block = player.getWorld().getBlockAt(chestLocation.get(player.getName()));
               

                if ((event.getRawSlot() >= 0 && event.getRawSlot() <= 26) && (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR)) {
                    // a click in the shop slots is a customer buying goods, so the event is cancelled
                    if (debug) {
                        getLogger().info(player.getName() + " is not an employee - charging for products");
                    }

                    event.setCancelled(true);
                    int stock = item.getAmount();
                    // Shift-click buys the whole stack at price times count: price 5 and a stack
                    // of 12 cost 60, taken from the player and credited to the company.
                    if (shift) {

                        if (econ.has(player, amount * stock)) {
                            if (debug) {
                                getLogger().info("player can afford multi goods");
                            }

                            inventory.removeItem(item);
                            player.getInventory().addItem(item);
                           
                            player.updateInventory();

                            econ.withdrawPlayer(player, (amount * stock));
                            payCompany(company, (amount * stock));
                            player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHavePurchasedGoodsMessage + " " + (amount * stock));
                            // After a sale the real chest's contents are replaced with the shop
                            // view's contents, provided the block is still a chest, so the sold
                            // items leave the chest too.
                            if (block.getType() == Material.CHEST) {
                                Chest chest = (Chest) block.getState();
                                chest.getInventory().setContents(event.getInventory().getContents());
                            }

                        } else {
                            if (debug) {
                                getLogger().info("player cant afford goods");
                            }

                            player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotHaveEnoughMoneyMessage + " " + amount);
                        }
                    } else {
                        // A plain click buys one item at the sign price.
                        if (econ.has(player, amount)) {
                            if (debug) {
                                getLogger().info("player can afford goods");
                            }
                            // A single remaining item moves whole from the shop view to the
                            // player.
                            if (stock == 1) {
                                inventory.removeItem(item);
                                player.getInventory().addItem(item);
                              
                                player.updateInventory();
                            } else {
                                //subtract one from the chest invent
                                item.setAmount(1);
                                // For a stack of 12 the slot's stack is set to 1 for the transfer
                                // to the player and then set back to 11, the stock left in the
                                // shop view.
                                player.getInventory().addItem(item);
                                item.setAmount(stock - 1);
                                player.updateInventory();
                            }
                          
                            econ.withdrawPlayer(player, amount);
                            payCompany(company, amount);
                            player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youHavePurchasedGoodsMessage + " " + amount);
                            if (block.getType() == Material.CHEST) {
                                Chest chest = (Chest) block.getState();
                                chest.getInventory().setContents(event.getInventory().getContents());
                            }

                        } else {
                            if (debug) {
                                getLogger().info("player cant afford goods");
                            }
                            player.sendMessage(ChatColor.GOLD + prefix + " " + ChatColor.WHITE + youDoNotHaveEnoughMoneyMessage + " " + amount);

                            
                        }
                    }
                } else {
                    if (debug) {
                        getLogger().info("in player invent not chest");
                    }

                }
            }
        }

    }

    /**
     * Runs on every inventory close, shop or not, releasing any chest lock held by this player;
     * removing a key that is not there does nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void exitInvent(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        if (debug) {
            getLogger().info("removing " + player + " from chest at " + chestLocation.get(player.getName()));
        }
        chestLocation.remove(player.getName());

    }

    //stops hoppers pulling items out of company shop chests
    @EventHandler(priority = EventPriority.MONITOR)
    void hopperEvent(InventoryMoveItemEvent event) {
        // Stops hoppers draining shop chests: for a move out of a chest whose initiating inventory
        // belongs to a block, the block above that block is checked, and when it is a chest whose
        // sign names an existing company, the moved item is replaced with air and the move
        // cancelled. Initiators whose holder is not a block state, such as entities, skip the
        // check.
        if (event.getSource().getType() == InventoryType.CHEST && event.getInitiator().getHolder() instanceof BlockState) {
            if (debug) {
                getLogger().info("a hopper move event took place");
            }

            BlockState blockState = (BlockState) event.getInitiator().getHolder();
            Block hopperBlock = blockState.getBlock();
            Hopper hopper = (Hopper) hopperBlock.getState();

            Location above = new Location(hopperBlock.getWorld(), hopperBlock.getX(), hopperBlock.getY() + 1, hopperBlock.getZ());
            Block block = above.getBlock();
            if (debug) {
                getLogger().info("block type: " + block.getType());
            }
            if (block.getType() == Material.CHEST) {
                if (debug) {
                    getLogger().info("chest as hopper source ");
                }
                Chest chest = (Chest) block.getState();
                Inventory chestInvent = chest.getInventory();

                if (chests.testForSign(block, debug)) {
                    if (debug) {
                        getLogger().info("chest has sign above");
                    }
                    Block blockAbove = chests.getSignBlock(block, debug);
                    Sign sign = (Sign) blockAbove.getState();
                    String company = sign.getLine(1);
                    Integer.parseInt(sign.getLine(2));
                    if (companies.keySet().contains(company)) {
                        if (debug) {
                            getLogger().info("sign contains company - stopping hopper");
                        }
                        event.setItem(new ItemStack(Material.AIR));
                        event.setCancelled(true);
                        chestInvent.addItem(event.getItem());
                    }

                } else {
                    if (debug) {
                        getLogger().info("no sign");
                    }
                }
            }
        }
    }
}
