package com.telsabex.companies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Test helper: a stand-in server in a folder, with Companies (and the Vault stand-in unless left
 * out) loaded from their plugin.yml on the test classpath, as a server loads them.
 */
class StandInServer {
    final File folder;
    final Server server;

    StandInServer(File folder, boolean withVault) {
        this.folder = folder;
        this.server = new Server(folder);
        List<URL> descriptions = new ArrayList<>();
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
                if (withVault || !url.toString().toLowerCase().contains("vault")) {
                    descriptions.add(url);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.start(descriptions, getClass().getClassLoader());
    }

    StandInServer(File folder) {
        this(folder, true);
    }

    Companies plugin() {
        return (Companies) server.getPluginManager().getPlugin("Companies");
    }

    Economy economy() {
        return server.getServicesManager().load(Economy.class);
    }

    Player join(String name, int money) {
        Player player = server.join(name);
        economy().depositPlayer(player, money);
        return player;
    }

    Player joinOp(String name, int money) {
        Player player = join(name, money);
        player.setOp(true);
        return player;
    }

    /** The player types the command; returns what they were sent by it. */
    List<String> type(Player player, String line) {
        int before = player.getMessages().size();
        server.dispatchCommand(player, line);
        return new ArrayList<>(player.getMessages().subList(before, player.getMessages().size()));
    }

    /** An op who starts the company and deposits the amount into its bank. */
    Player owner(String name, String company, int bank) {
        Player player = joinOp(name, bank + 1);
        type(player, "/company start " + company);
        type(player, "/company bank deposit " + bank);
        return player;
    }

    /** The owner offers the player a job at the wage and the player accepts it. */
    void hire(Player owner, Player player, int wage) {
        type(owner, "/company employee hire " + player.getName() + " " + wage);
        type(player, "/company accept");
    }

    double balance(Player player) {
        return economy().getBalance(player);
    }

    static void assertSent(List<String> messages, String expected) {
        assertTrue(messages.contains(expected), "expected " + expected + " in " + messages);
    }

    static void assertNotSent(List<String> messages, String unexpected) {
        assertFalse(messages.contains(unexpected), "did not expect " + unexpected + " in " + messages);
    }

    Company company(String name) {
        return plugin().companies.get(name);
    }

    YamlConfiguration file(String path) {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/Companies/" + path));
    }

    void stop() {
        server.stop();
    }
}
