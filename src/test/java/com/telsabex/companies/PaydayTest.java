/*
 * Advances server ticks up to payday and checks what moves between company banks and player
 * accounts. A fixed-wage company pays each member's set wage from its bank. A percentage company
 * splits its bank among its members as dividends, and a company that is not trading pays nothing.
 * The second test edits config.yml on disk and reloads, to show that offline members are skipped
 * until payOfflinePlayers is true.
 */
package com.telsabex.companies;

import static com.telsabex.companies.StandInServer.assertNotSent;
import static com.telsabex.companies.StandInServer.assertSent;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaydayTest {
    /**
     * Payday falls on this tick: the first test sees nothing after 23999 ticks and sees the payout
     * on the next one.
     */
    private static final int PAYDAY = 24000;

    @TempDir
    File folder;

    @Test
    void paydayPaysWagesAndDividendsFromTheBank() {
        StandInServer standIn = new StandInServer(folder);
        // owner() leaves each owner 1 of their own, so Alice reaches 16 after a wage of 15.
        Player alice = standIn.owner("Alice", "Acme", 20);
        standIn.type(alice, "/company employee wage Alice 15");
        Player bob = standIn.owner("Bob", "Beta", 30);
        standIn.type(bob, "/company set wagetype percentage");
        Player carl = standIn.joinOp("Carl", 0);
        // Carl's wage is 0; in a percentage company he is paid a share of the bank rather than a
        // wage.
        standIn.hire(bob, carl, 0);
        Player dave = standIn.owner("Dave", "Gamma", 10);
        standIn.type(dave, "/company employee wage Dave 5");
        // Gamma stops trading, so its bank of 10 and Dave's 1 are untouched on payday.
        standIn.type(dave, "/company set trading false");
        List.of(alice, bob, carl, dave).forEach(p -> p.getMessages().clear());

        standIn.server.tick(PAYDAY - 1);
        assertEquals(List.of(), alice.getMessages());
        standIn.server.tick(1);
        assertSent(alice.getMessages(), "[Companies] It is payday!");
        assertSent(alice.getMessages(), "[Companies] You have been paid 15");
        assertEquals(16, standIn.balance(alice));
        assertEquals(5, standIn.company("Acme").companyBankAmount);
        // Beta's 30 splits between its two members at 15 each: Bob has 1 + 15 = 16, Carl 0 + 15,
        // and the bank is left at 0.
        assertSent(carl.getMessages(), "[Companies] Your company has paid you a dividend of 15");
        assertEquals(16, standIn.balance(bob));
        assertEquals(15, standIn.balance(carl));
        assertEquals(0, standIn.company("Beta").companyBankAmount);
        assertEquals(1, standIn.balance(dave));
        assertEquals(10, standIn.company("Gamma").companyBankAmount);

        standIn.server.tick(PAYDAY);
        // Acme's 5 is below the wage of 15, so Alice is told it cannot pay, and the bank keeps its
        // 5.
        assertSent(alice.getMessages(), "[Companies] Your company cannot pay you.");
        assertEquals(5, standIn.company("Acme").companyBankAmount);
    }

    @Test
    void offlineEmployeesArePaidOnlyWhenPayOfflinePlayersIsTrue() throws IOException {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 100);
        standIn.type(alice, "/company employee wage Alice 10");
        Player bob = standIn.joinOp("Bob", 0);
        standIn.hire(alice, bob, 10);
        Player carl = standIn.owner("Carl", "Beta", 100);
        standIn.type(carl, "/company set wagetype percentage");
        Player dave = standIn.joinOp("Dave", 0);
        standIn.hire(carl, dave, 0);
        standIn.server.quit(bob);
        standIn.server.quit(dave);

        standIn.server.tick(PAYDAY);
        // Offline Bob and Dave are skipped: Acme pays only Alice's 10, and Beta's 100 is still
        // divided by two, so Carl gets 50 and Dave's share stays in the bank.
        assertEquals(11, standIn.balance(alice));
        assertEquals(0, standIn.balance(bob));
        assertEquals(90, standIn.company("Acme").companyBankAmount);
        assertEquals(51, standIn.balance(carl));
        assertEquals(0, standIn.balance(dave));
        assertEquals(50, standIn.company("Beta").companyBankAmount);
        // A direct payment to an offline player is held back under the same setting.
        List<String> sent = standIn.type(alice, "/company pay player Bob 5");
        assertNotSent(sent, "[Companies] Payment complete.");
        assertEquals(0, standIn.balance(bob));
        assertEquals(90, standIn.company("Acme").companyBankAmount);

        Path config = folder.toPath().resolve("plugins/Companies/config.yml");
        // Flips the setting in the saved config text; the reload that follows makes the plugin
        // read it.
        Files.writeString(config, Files.readString(config).replace("payOfflinePlayers: false", "payOfflinePlayers: true"));
        standIn.type(alice, "/company reload");
        standIn.server.tick(PAYDAY);
        // Now both offline members are paid: Acme goes 90 - 20 = 70, and Beta's 50 splits into 25
        // each.
        assertEquals(21, standIn.balance(alice));
        assertEquals(10, standIn.balance(bob));
        assertEquals(70, standIn.company("Acme").companyBankAmount);
        assertEquals(76, standIn.balance(carl));
        assertEquals(25, standIn.balance(dave));
        assertEquals(0, standIn.company("Beta").companyBankAmount);
        assertSent(standIn.type(alice, "/company pay player Bob 5"), "[Companies] Payment complete.");
        assertEquals(15, standIn.balance(bob));
        assertEquals(65, standIn.company("Acme").companyBankAmount);
    }
}
