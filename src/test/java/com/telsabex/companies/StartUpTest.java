package com.telsabex.companies;

import static com.telsabex.companies.StandInServer.assertNotSent;
import static com.telsabex.companies.StandInServer.assertSent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartUpTest {
    /**
     * JUnit gives each test a new empty folder, so nothing saved carries over between tests;
     * within one test, the servers started on it one after another share their files.
     */
    @TempDir
    File folder;

    @Test
    void startInfoAndStopSaveEverything() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.joinOp("Alice", 0);

        assertSent(standIn.type(alice, "/company start Acme"), "[Companies] Acme has been created.");
        List<String> info = standIn.type(alice, "/company info");
        assertSent(info, "You are employed by Acme");
        assertSent(info, "Your company rank is owner");
        assertSent(info, "Your company bank account balance is 0");
        // The files are checked only after stop, since the test expects stopping to save the
        // player, the company and the company list.
        standIn.stop();

        File data = new File(folder, "plugins/Companies");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "language.yml").isFile());
        assertEquals("Acme", standIn.file("players/Alice.yml").getString("employ"));
        assertEquals("owner", standIn.file("players/Alice.yml").getString("rank"));
        assertEquals(List.of("Acme"), standIn.file("companies/companylist.yml").getStringList("companies"));
        assertEquals("Alice", standIn.file("companies/Acme.yml").getString("owner"));
    }

    @Test
    void secondStartLoadsCompaniesAndAppliesThePendingSack() {
        StandInServer first = new StandInServer(folder);
        Player alice = first.owner("Alice", "Acme", 50);
        Player bob = first.joinOp("Bob", 0);
        first.hire(alice, bob, 5);
        // Bob quits before the sack, so it cannot reach him online; his saved record still names
        // Acme at this point.
        first.server.quit(bob);
        assertEquals("Acme", first.file("players/Bob.yml").getString("employ"));
        first.type(alice, "/company employee sack Bob 0");
        first.stop();

        StandInServer second = new StandInServer(folder);
        assertNotNull(second.plugin().econ);
        assertEquals(50, second.company("Acme").companyBankAmount);
        assertEquals(List.of("Alice", "Bob"), second.company("Acme").employees);
        // The pending sack is held under the lower-case name "bob" and takes effect only when Bob
        // joins the second server, which is when Acme's list loses him.
        assertEquals(List.of("bob"), second.plugin().sackedPlayers);
        bob = second.server.join("Bob");
        assertSent(bob.getMessages(), "[Companies] You have been sacked.");
        assertEquals("none", second.plugin().getCompany(bob));
        assertEquals(List.of("Alice"), second.company("Acme").employees);
    }

    @Test
    void joinCreatesTheRecordAndQuitSavesIt() {
        StandInServer standIn = new StandInServer(folder);
        Player bob = standIn.server.join("Bob");
        assertEquals("none", standIn.file("players/Bob.yml").getString("employ"));
        // A player with no company must not be told that the placeholder company "none" was
        // dissolved; in fact no message at all is expected.
        assertNotSent(bob.getMessages(), "[Companies] none has been dissolved.");
        assertEquals(List.of(), bob.getMessages());

        bob.setOp(true);
        standIn.type(bob, "/company start Beta");
        // Quitting writes the record again, so the company Bob started while online reaches his
        // file.
        standIn.server.quit(bob);
        assertEquals("Beta", standIn.file("players/Bob.yml").getString("employ"));
    }

    @Test
    void aCompanyDisbandedWhileAnEmployeeWasAwayIsReportedOnTheirJoin() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 0);
        Player bob = standIn.joinOp("Bob", 0);
        standIn.hire(alice, bob, 0);
        standIn.server.quit(bob);
        standIn.type(alice, "/company employee sack Bob 0");
        // The sack and the disband both happen while Bob is away, so his join must deliver both
        // notices and leave no pending sack behind.
        standIn.type(alice, "/company disband Acme");

        bob = standIn.server.join("Bob");
        assertSent(bob.getMessages(), "[Companies] Acme has been dissolved.");
        assertSent(bob.getMessages(), "[Companies] You have been sacked.");
        assertEquals("none", standIn.plugin().getCompany(bob));
        assertEquals(List.of(), standIn.plugin().sackedPlayers);
    }

    @Test
    void paydaySavesAfterAutoSaveIntervalPaydays() {
        StandInServer standIn = new StandInServer(folder);
        standIn.owner("Alice", "Acme", 10);
        File acme = new File(folder, "plugins/Companies/companies/Acme.yml");

        // One call of 24000 ticks leaves the company file unwritten; after 24000 * 5 more ticks
        // the file exists, and the stored number 10 reads back as the string "10" through
        // getString.
        standIn.server.tick(24000);
        assertFalse(acme.exists());
        standIn.server.tick(24000 * 5);
        assertEquals("10", standIn.file("companies/Acme.yml").getString("companyBankAmount"));
    }

    @Test
    void hqTravelCostSurvivesARestart() {
        StandInServer first = new StandInServer(folder);
        Player alice = first.owner("Alice", "Acme", 0);
        first.type(alice, "/company set tpcost 25");
        first.stop();

        StandInServer second = new StandInServer(folder);
        alice = second.joinOp("Alice", 0);
        // The second server is never told the cost, so the 25 in this message can only have come
        // from the saved files.
        assertSent(second.type(alice, "/company tp Acme"), "[Companies] Travel to this HQ costs 25");
    }

    @Test
    void withoutVaultCompaniesDisablesItselfAndKeepsItsFiles() {
        StandInServer first = new StandInServer(folder);
        first.owner("Alice", "Acme", 30);
        first.stop();

        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // A handler on the global "Companies" logger is added only for the start, to catch the
        // Vault error, and is removed straight after so it stays off the shared logger.
        Logger.getLogger("Companies").addHandler(handler);
        StandInServer withoutVault = new StandInServer(folder, false);
        Logger.getLogger("Companies").removeHandler(handler);
        Companies plugin = withoutVault.plugin();
        assertTrue(logged.contains("**ERROR**  Vault plugin not Found!!"), logged.toString());
        assertFalse(plugin.isEnabled());
        // A plug-in that disabled itself must leave no listeners and no scheduled tasks behind.
        assertEquals(0, withoutVault.server.getPluginManager().countHandlers(plugin));
        assertEquals(0, withoutVault.server.getScheduler().countTasks(plugin));
        // Stopping the server whose plug-in is disabled must leave Acme's files as they were; the
        // normal start afterwards reads the balance of 30 back.
        withoutVault.stop();
        assertEquals(List.of("Acme"), withoutVault.file("companies/companylist.yml").getStringList("companies"));

        StandInServer again = new StandInServer(folder);
        assertEquals(30, again.company("Acme").companyBankAmount);
    }

    @Test
    void reloadKeepsUnsavedDataAndRegistersEverythingOnce() throws IOException {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 50);
        standIn.type(alice, "/company employee wage Alice 5");
        standIn.server.placeBlock(alice, Material.CHEST, 0, 64, 0);
        standIn.server.getInventory(0, 64, 0).addItem(new org.bukkit.inventory.ItemStack(Material.BREAD, 5));
        standIn.server.placeSign(alice, 0, 65, 0, "[company]", "Acme", "2");
        assertEquals(40, standIn.company("Acme").companyBankAmount);
        Path language = folder.toPath().resolve("plugins/Companies/language.yml");
        // The language file is changed on disk before the reload; the later "Bought for 2" message
        // shows that the reload read it again.
        Files.writeString(language, Files.readString(language).replace("You have purchased goods for", "Bought for"));

        assertSent(standIn.type(alice, "/company reload"), "[Companies] Plugin reloaded");
        // The bank is still 40 after the reload, so values that were never saved to disk survive
        // it.
        assertEquals(40, standIn.company("Acme").companyBankAmount);
        // Exactly one task after the reload shows that the payday task was not scheduled a second
        // time.
        assertEquals(1, standIn.server.getScheduler().countTasks(standIn.plugin()));

        Player carl = standIn.join("Carl", 10);
        standIn.server.rightClick(carl, 0, 64, 0);
        // Clicks raw slot 0 of the chest Carl opened, where the 5 bread lie; the price of 2 from
        // the sign moves from Carl to Acme: Carl 10 - 2 = 8, bank 40 + 2 = 42.
        standIn.server.click(carl, 0, false);
        assertEquals(List.of("[Companies] Bought for 2"), carl.getMessages());
        assertEquals(8, standIn.balance(carl));
        assertEquals(42, standIn.company("Acme").companyBankAmount);

        double before = standIn.balance(alice);
        // One payday pays Alice her wage of 5 from the bank: 42 - 5 = 37.
        standIn.server.tick(24000);
        assertEquals(before + 5, standIn.balance(alice));
        assertEquals(37, standIn.company("Acme").companyBankAmount);
    }
}
