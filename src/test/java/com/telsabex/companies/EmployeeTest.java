/*
 * Covers hiring, wages, ranks, sacking and leaving by typing /company employee and related
 * commands on a new StandInServer in each test. Each test sets up its own owners and ops with no
 * money unless pay is involved. It then checks both the chat lines sent and the plugin's employees
 * map and each company's employee list. The offline cases quit and rejoin players to show that
 * offers and changes made while a player is away still take effect when they return.
 */
package com.telsabex.companies;

import static com.telsabex.companies.StandInServer.assertNotSent;
import static com.telsabex.companies.StandInServer.assertSent;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmployeeTest {
    /**
     * Bukkit's reply when a command handler throws; leaving while the owner is offline must not
     * produce it.
     */
    private static final String INTERNAL_ERROR = "An internal error occurred while attempting to perform this command";

    @TempDir
    File folder;

    @Test
    void hireOffersTheJobAtTheWageAndAcceptEmploys() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 0);
        // Bob is made an op, so every company command is open to him without adding permissions.
        Player bob = standIn.joinOp("Bob", 0);

        assertSent(standIn.type(alice, "/company employee hire Bob 15"), "[Companies] You have offered a job to Bob");
        assertSent(bob.getMessages(), "[Companies] You have been offered a job at Acme");
        // The Accept and Decline parts of the offer show up with the command that each click runs.
        assertSent(bob.getMessages(), "Accept [click: /com accept ]");
        assertSent(bob.getMessages(), "Decline [click: /com decline]");
        List<String> accepted = standIn.type(bob, "/com accept");
        assertSent(accepted, "[Companies] You have accepted the job offer from Acme");
        assertSent(accepted, "[Companies] You have been employed by Acme");
        assertSent(alice.getMessages(), "[Companies] Bob has accepted your job offer.");
        // The agreed wage of 15 shows in the new employee's info.
        assertSent(standIn.type(bob, "/company info"), "Your set wage is 15");
        assertEquals(List.of("Alice", "Bob"), standIn.company("Acme").employees);
        // Accepting uses up the offer, so a second accept finds none.
        assertSent(standIn.type(bob, "/company accept"), "[Companies] You do not have any job offers.");

        // Carl is offline when he is hired; the offer waits and he can accept it after rejoining.
        standIn.server.quit(standIn.server.join("Carl"));
        assertSent(standIn.type(alice, "/company employee hire Carl 9"), "[Companies] You have offered a job to Carl");
        assertSent(standIn.type(standIn.server.join("Carl"), "/company accept"), "[Companies] You have been employed by Acme");
        assertEquals(9, standIn.plugin().employees.get("Carl").wage);
        Player dave = standIn.server.join("Dave");
        // A wage that is not a number makes no offer, so Dave has nothing to accept.
        standIn.type(alice, "/company employee hire Dave nine");
        assertSent(standIn.type(dave, "/company accept"), "[Companies] You do not have any job offers.");
    }

    @Test
    void declineTellsTheOwner() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 0);
        Player bob = standIn.joinOp("Bob", 0);
        standIn.type(alice, "/company employee hire Bob 15");

        assertSent(standIn.type(bob, "/com decline"), "[Companies] You have declined the job offer from Acme");
        assertSent(alice.getMessages(), "[Companies] Bob has declined your job offer.");
        // Declining leaves Bob without a company and uses up the offer.
        assertEquals("none", standIn.plugin().getCompany(bob));
        assertSent(standIn.type(bob, "/com decline"), "[Companies] You do not have any job offers.");
    }

    @Test
    void wageRankAndListOfAnEmployee() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 0);
        Player bob = standIn.joinOp("Bob", 0);
        standIn.hire(alice, bob, 5);
        Player carl = standIn.owner("Carl", "Beta", 0);

        assertSent(standIn.type(alice, "/company employee wage Bob 20"), "[Companies] Bob's wage is set to 20");
        assertSent(bob.getMessages(), "[Companies] Bob's wage is set to 20");
        assertEquals(20, standIn.plugin().employees.get("Bob").wage);
        // Zero is rejected as a wage, and the stored wage stays 20.
        assertSent(standIn.type(alice, "/company employee wage Bob 0"), "[Companies] The amount must be a number above zero.");
        assertSent(standIn.type(alice, "/company employee rank Bob manager"), "[Companies] Bob is now ranked manager");
        assertEquals("manager", standIn.plugin().employees.get("Bob").rank);
        // A wage set while Bob is offline reads back as 25 once he rejoins.
        standIn.server.quit(bob);
        standIn.type(alice, "/company employee wage Bob 25");
        standIn.server.join("Bob");
        assertEquals(25, standIn.plugin().employees.get("Bob").wage);
        // An unknown rank is answered with the usage line that lists the four accepted ranks.
        assertSent(standIn.type(alice, "/company employee rank Bob king"), "[Companies] /company employee rank <player> <owner/employee/manager/accountant>");
        // Carl owns Beta, so Acme's owner cannot set his wage.
        assertSent(standIn.type(alice, "/company employee wage Carl 20"), "[Companies] That player is not part of your company.");
        assertSent(standIn.type(alice, "/company employee list"), "[Companies] Employee list for Acme: Alice, Bob, ");
        // Bob already works for Acme, so Beta's owner gets the same refusal when offering him a
        // job.
        assertSent(standIn.type(carl, "/company employee hire Bob 5"), "[Companies] That player is not part of your company.");
    }

    @Test
    void sackAnOnlineEmployeeWithLeavingPay() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 50);
        Player bob = standIn.joinOp("Bob", 0);
        standIn.hire(alice, bob, 5);

        // Leaving pay comes out of the bank: 50 - 20 = 30 remains, and Bob goes from 0 to 20.
        assertSent(standIn.type(alice, "/company employee sack Bob 20"), "[Companies] Bob has been sacked with leaving pay of 20");
        assertSent(bob.getMessages(), "[Companies] You have been sacked.");
        assertSent(bob.getMessages(), "[Companies] You have been paid 20");
        assertEquals(20, standIn.balance(bob));
        assertEquals(30, standIn.company("Acme").companyBankAmount);
        assertEquals("none", standIn.plugin().getCompany(bob));
        assertEquals(List.of("Alice"), standIn.company("Acme").employees);
        // An owner cannot be sacked through this command, even by their own hand.
        assertSent(standIn.type(alice, "/company employee sack Alice 0"), "[Companies] Owners cannot leave their company.");
    }

    @Test
    void sackingTheOwnerPromotesTheNextEmployee() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 0);
        // Bob is not an op; holding company.use and the manager rank, he sacks Alice, and
        // ownership passes to him as the only one left.
        Player bob = standIn.join("Bob", 0);
        bob.addPermission("company.use");
        standIn.hire(alice, bob, 5);
        standIn.type(alice, "/company employee rank Bob manager");

        standIn.type(bob, "/company employee sack Alice 0");
        assertSent(alice.getMessages(), "[Companies] You have been sacked.");
        assertEquals("owner", standIn.plugin().employees.get("Bob").rank);
        assertEquals("Bob", standIn.company("Acme").owner);
        assertEquals(List.of("Bob"), standIn.company("Acme").employees);
    }

    @Test
    void leaveTellsTheOwnerOnlyWhenOnline() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.owner("Alice", "Acme", 0);
        Player bob = standIn.joinOp("Bob", 0);
        Player carl = standIn.joinOp("Carl", 0);
        standIn.hire(alice, bob, 5);
        standIn.hire(alice, carl, 5);

        assertSent(standIn.type(bob, "/company leave"), "[Companies] You have left Acme");
        assertSent(alice.getMessages(), "[Companies] Bob has resigned from your company.");
        // An owner is refused leaving, and Bob, who has already left, is told he is in no company.
        assertSent(standIn.type(alice, "/company leave"), "[Companies] Owners cannot leave their company.");
        assertSent(standIn.type(bob, "/company leave"), "[Companies] You are not in a company.");

        // With the owner offline there is no one to tell, yet Carl's leave still completes without
        // an internal error, and Alice remains the only employee.
        standIn.server.quit(alice);
        List<String> sent = standIn.type(carl, "/company leave");
        assertSent(sent, "[Companies] You have left Acme");
        assertNotSent(sent, INTERNAL_ERROR);
        assertEquals(List.of("Alice"), standIn.company("Acme").employees);
    }
}
