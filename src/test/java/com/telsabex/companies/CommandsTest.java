/*
 * Drives the /company command through a StandInServer built afresh in a JUnit temporary folder
 * before each test, typing lines as players and matching the chat lines each command sent back.
 * The fixture gives every test the same start: an op who owns Acme with 50 banked, and an employee
 * who holds only company.use. That lets each permission check compare what the op may do with what
 * a plain member may not. Money is read back from the Economy the server serves, and company state
 * straight from the plugin's companies map, so the assertions see both the chat and the stored
 * result of each command.
 */
package com.telsabex.companies;

import static com.telsabex.companies.StandInServer.assertNotSent;
import static com.telsabex.companies.StandInServer.assertSent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    /**
     * JUnit injects a new empty directory for each test, and the server keeps its plugin folder
     * and company files under it, so no state crosses tests.
     */
    @TempDir
    File folder;
    StandInServer standIn;
    Player alice;
    Player bob;

    /** Alice (an op) owns Acme with 50 in the bank; Bob, a plain player with company.use, works there. */
    @BeforeEach
    void acmeWithAnEmployee() {
        standIn = new StandInServer(folder);
        // owner() joins Alice as an op with 51, starts Acme and deposits 50, which leaves her own
        // balance at 1; later sums start from that 1.
        alice = standIn.owner("Alice", "Acme", 50);
        // Bob starts with 100 of his own and is not an op, so company.use is his only permission
        // unless a test adds another.
        bob = standIn.join("Bob", 100);
        bob.addPermission("company.use");
        // The wage of 5 agreed here is what the bank view later reports as the next wage bill.
        standIn.hire(alice, bob, 5);
    }

    @Test
    void helpAndBareCommandShowTheMenu() {
        // type() returns only the lines sent by this one command, so earlier chat does not leak
        // into the checks.
        List<String> help = standIn.type(bob, "/company help");
        assertSent(help, "/company start <name> - Start a new company");
        // The edit line is hidden from Bob, who lacks the op's rights; Alice's /com help below
        // does show it.
        assertNotSent(help, "/company edit - edit company information");
        // The short alias /co with no subcommand yields exactly the same lines as /company help.
        assertEquals(help, standIn.type(bob, "/co"));
        assertSent(standIn.type(alice, "/com help"), "/company edit - edit company information");
    }

    @Test
    void infoShowsOwnCompanyAndOthersWithAuditLinesForAuditors() {
        assertSent(standIn.type(alice, "/company info"), "Your company bank account balance is 50");
        List<String> bobInfo = standIn.type(bob, "/company info");
        // An employee sees their rank, but not the bank balance that the owner's view shows.
        assertSent(bobInfo, "Your company rank is Employee");
        assertFalse(bobInfo.contains("Your company bank account balance is 50"));

        // Carl has no company and no money; asking about another company still prints its public
        // details after the note that he is in none.
        Player carl = standIn.join("Carl", 0);
        List<String> other = standIn.type(carl, "/company info Acme");
        assertSent(other, "[Companies] You are not in a company.");
        assertSent(other, "Employees: 2");
        assertNotSent(other, "Bank account balance is 50");
        // company.audit adds the balance line to the info of a company the viewer does not belong
        // to.
        carl.addPermission("company.audit");
        assertSent(standIn.type(carl, "/company info Acme"), "Bank account balance is 50");
        assertSent(standIn.type(carl, "/company info Nope"), "[Companies] Company does not exist.");
    }

    @Test
    void startIsRefusedInACompanyForATakenNameAndOutsideTheFolder() {
        Player carl = standIn.join("Carl", 0);
        // Without company.start, and not being an op, Carl is refused before the name is looked
        // at.
        assertSent(standIn.type(carl, "/company start Beta"), "[Companies] You may not start a company.");
        carl.addPermission("company.start");
        assertSent(standIn.type(carl, "/company start Acme"), "[Companies] A company with that name already exists.");
        // A name that carries a path is answered with the usage line, and the final check shows
        // that only Acme and Beta exist, so no company came of it.
        assertSent(standIn.type(carl, "/company start ../Beta"), "[Companies] Use /company start <name>");
        assertSent(standIn.type(carl, "/company start Beta"), "[Companies] Beta has been created.");
        // The creation is announced to other online players too, here Alice.
        assertSent(alice.getMessages(), "[Companies] Beta has been created.");
        assertEquals("Carl", standIn.company("Beta").owner);
        // Bob lacks company.start yet is told he already belongs to a company, so membership is
        // checked before the permission.
        assertSent(standIn.type(bob, "/company start Gamma"), "[Companies] You are already part of a company.");
        // List.copyOf keeps the map's key order, so the test also fixes Acme before Beta.
        assertEquals(List.of("Acme", "Beta"), List.copyOf(standIn.plugin().companies.keySet()));
    }

    @Test
    void disbandByTheOwnerSacksEmployeesAndDeletesTheFile() {
        // After a reload Acme.yml is expected on disk, which gives the deletion check below a file
        // to look for.
        standIn.type(alice, "/company reload");
        File acme = new File(folder, "plugins/Companies/companies/Acme.yml");
        assertTrue(acme.exists());
        assertSent(standIn.type(bob, "/company disband Acme"), "[Companies] You are not the company owner.");
        // setOp(false) strips the op rights that owner() gave Carl, so his disband of Acme is
        // judged as that of a plain owner of another company.
        Player carl = standIn.owner("Carl", "Beta", 0);
        carl.setOp(false);
        carl.addPermission("company.use");
        assertSent(standIn.type(carl, "/company disband Acme"), "[Companies] You do not belong to this company");

        // Disbanding tells Bob that he is sacked and tells Carl, outside Acme, that it is
        // dissolved; getCompany then answers "none" for Bob.
        standIn.type(alice, "/company disband Acme");
        assertSent(bob.getMessages(), "[Companies] You have been sacked.");
        assertSent(carl.getMessages(), "[Companies] Acme has been dissolved.");
        assertNull(standIn.company("Acme"));
        assertFalse(acme.exists());
        assertEquals("none", standIn.plugin().getCompany(bob));
    }

    @Test
    void setChangesTheOwnCompanyAndGivesUsageForWrongValues() {
        // teleport sets the block position that "set hq here" turns into the world,x,y,z text
        // checked below.
        alice.teleport(new Location(alice.getWorld(), 5, 70, -3));
        assertSent(standIn.type(alice, "/company set hq here"), "[Companies] Company HQ set to world,5,70,-3");
        assertSent(standIn.type(alice, "/company set tpcost 12"), "[Companies] Company HQ travel cost set to 12");
        assertSent(standIn.type(alice, "/company set wagetype percentage"), "[Companies] Company wage type set to percentage");
        assertSent(standIn.type(alice, "/company set wagetype hourly"), "[Companies] /company set wagetype [Fixed / Percentage] ");
        // The stored description keeps the space after "desc", as the expected " Fine bread"
        // shows, whereas edit stores "Bakers" with no leading space.
        assertSent(standIn.type(alice, "/company set desc Fine bread"), "[Companies] Company description set to:  Fine bread");
        assertSent(standIn.type(alice, "/company set trading false"), "[Companies] Company trading status set to false");
        assertSent(standIn.type(alice, "/company set trading maybe"), "[Companies] /company set trading <true/false>");
        // An unknown key is answered with the hq usage line.
        assertSent(standIn.type(alice, "/company set colour red"), "[Companies] /company set hq here");
        Company acme = standIn.company("Acme");
        // tpcost is kept as a number while trading stays text, so the expected list mixes 12 with
        // "false".
        assertEquals(List.of("world,5,70,-3", 12, "percentage", " Fine bread", "false"),
                List.of(acme.hqLocation, acme.hqTpCost, acme.wageType, acme.description, acme.companyIsTrading));
        // A plain employee is refused set, and the cost stays at 12.
        assertSent(standIn.type(bob, "/company set tpcost 1"), "[Companies] You are not the company owner.");
        assertEquals(12, acme.hqTpCost);
    }

    @Test
    void editLetsAnAdminChangeAnyCompany() {
        // edit needs admin rights: Bob is refused, while the op Alice may edit any company by
        // name.
        assertSent(standIn.type(bob, "/company edit Acme tpcost 3"), "[Companies] You do not have permission to do that.");
        // Unlike set, edit takes the HQ as raw world,x,y,z text.
        assertSent(standIn.type(alice, "/company edit Acme hq world,1,2,3"), "[Companies] Acme HQ has been set.");
        assertSent(standIn.type(alice, "/company edit Acme tpcost 3"), "[Companies] Acme HQ TP Cost has been set.");
        assertSent(standIn.type(alice, "/company edit Acme tpcost three"), "[Companies] The amount must be a number above zero.");
        assertSent(standIn.type(alice, "/company edit Acme wagetype percentage"), "[Companies] Acme wage type has been set.");
        assertSent(standIn.type(alice, "/company edit Acme desc Bakers"), "[Companies] Acme description has been set.");
        assertSent(standIn.type(alice, "/company edit Acme trading false"), "[Companies] Acme trading status has been set.");
        assertSent(standIn.type(alice, "/company edit Nope trading false"), "[Companies] Nope Company does not exist.");
        Company acme = standIn.company("Acme");
        assertEquals(List.of("world,1,2,3", 3, "percentage", "Bakers", "false"),
                List.of(acme.hqLocation, acme.hqTpCost, acme.wageType, acme.description, acme.companyIsTrading));
    }

    @Test
    void bankShowsTheAccountAndMovesMoney() {
        List<String> bank = standIn.type(alice, "/company bank");
        // The owner's bank view is a fixed five-line block: balance 50, a next wage bill of 5
        // matching Bob's wage, and 2 employees counting Alice.
        assertEquals(List.of("$----------COMPANIES----------$", "Bank balance: 50", "Next wage bill: 5", "Number of employees: 2", "$-----------------------------$"), bank);
        assertSent(standIn.type(bob, "/company bank"), "[Companies] You are not the company owner.");

        // Any member may deposit; Bob's 100 less 30 leaves 70, so a deposit of 71 is refused.
        assertSent(standIn.type(bob, "/company bank deposit 30"), "[Companies] You have deposited 30");
        assertEquals(70, standIn.balance(bob));
        assertSent(standIn.type(bob, "/company bank deposit 71"), "[Companies] You do not have enough money for71");
        assertSent(standIn.type(bob, "/company bank withdraw 10"), "[Companies] You are not the company owner.");
        // Only the owner may withdraw: Alice's 1 plus 20 makes 21, and the bank holds 50 + 30 - 20
        // = 60, so 61 is too much.
        assertSent(standIn.type(alice, "/company bank withdraw 20"), "[Companies] You have withdrawn 20");
        assertEquals(21, standIn.balance(alice));
        assertSent(standIn.type(alice, "/company bank withdraw 61"), "[Companies] Your company cannot afford this payment.");
        // Negative amounts are refused in both directions, and the bank stays at 60.
        assertSent(standIn.type(alice, "/company bank withdraw -10"), "[Companies] Your company cannot afford this payment.");
        assertSent(standIn.type(bob, "/company bank deposit -10"), "[Companies] You do not have enough money for-10");
        assertEquals(60, standIn.company("Acme").companyBankAmount);
    }

    @Test
    void payMovesMoneyFromTheBankToACompanyOrAPlayer() {
        // Carl owns Beta with an empty bank, so Beta's 20 comes only from this payment.
        Player carl = standIn.owner("Carl", "Beta", 0);
        assertSent(standIn.type(alice, "/company pay company Beta 20"), "[Companies] Payment complete.");
        assertEquals(20, standIn.company("Beta").companyBankAmount);
        assertSent(carl.getMessages(), "[Companies] You have been paid 20");
        // Paying Beta left Acme with 30; this payment takes that down to 20 and lifts Bob from 100
        // to 110.
        assertSent(standIn.type(alice, "/company pay player Bob 10"), "[Companies] Payment complete.");
        assertEquals(110, standIn.balance(bob));
        assertEquals(20, standIn.company("Acme").companyBankAmount);

        // 21 is one more than the 20 left, so it is refused and nothing moves.
        assertSent(standIn.type(alice, "/company pay company Beta 21"), "[Companies] Your company cannot afford this payment.");
        assertSent(standIn.type(alice, "/company pay player Bob 0"), "[Companies] The amount must be a number above zero.");
        assertSent(standIn.type(alice, "/company pay company Nope 1"), "[Companies] Company does not exist.");
        assertSent(standIn.type(alice, "/company pay player Nobody 1"), "[Companies] is not employed.");
        assertSent(standIn.type(bob, "/company pay player Alice 1"), "[Companies] You are not the company owner.");
        assertEquals(20, standIn.company("Acme").companyBankAmount);
    }

    @Test
    void tpShowsTheCostAndConfirmChargesAndTeleports() {
        standIn.type(alice, "/company edit Acme hq world,7,80,9");
        standIn.type(alice, "/company edit Acme tpcost 40");
        // Without confirm, tp only quotes the price and moves nothing.
        assertSent(standIn.type(bob, "/company tp Acme"), "[Companies] Travel to this HQ costs 40");
        // The confirm step needs company.tp, which Bob lacks until the next line.
        assertSent(standIn.type(bob, "/company tp Acme confirm"), "[Companies] You have not have permission");
        bob.addPermission("company.tp");
        // Paying 40 out of 100 leaves Bob 60 and puts him on the HQ block 7,80,9.
        assertSent(standIn.type(bob, "/company tp Acme confirm"), "[Companies] You have been teleported for 40");
        assertEquals(60, standIn.balance(bob));
        assertEquals(List.of(7, 80, 9), List.of(bob.getLocation().getBlockX(), bob.getLocation().getBlockY(), bob.getLocation().getBlockZ()));
        // Once the HQ is cleared to none, a confirm charges nothing and Bob stays at 60.
        standIn.type(alice, "/company edit Acme hq none");
        standIn.type(bob, "/company tp Acme confirm");
        assertEquals(60, standIn.balance(bob));

        Player carl = standIn.join("Carl", 39);
        // 39 is one short of the cost of 40, so Carl is refused and keeps his 39.
        assertSent(standIn.type(carl, "/company tp Acme confirm"), "[Companies] You do not have enough money for 40");
        assertSent(standIn.type(carl, "/company tp Nope"), "[Companies] Nope Company does not exist.");
        assertEquals(39, standIn.balance(carl));
    }

    @Test
    void listSackedVersionAndDebug() {
        standIn.owner("Carl", "Beta", 0);
        assertSent(standIn.type(bob, "/company list"), "[Companies] Company list: , Acme, Beta");
        // Bob is sacked while offline, and the sacked list then shows his name in lower case.
        standIn.server.quit(bob);
        standIn.type(alice, "/company employee sack Bob 0");
        assertSent(standIn.type(alice, "/company sacked"), "[Companies] Sacked Employees: , bob");
        assertSent(standIn.type(alice, "/company version"), "[Companies] Version: 1.0");
        // debug flips the plugin's public debug field, which is read directly after the first
        // call.
        assertSent(standIn.type(alice, "/company debug"), "[Companies] Debugger enabled");
        assertTrue(standIn.plugin().debug);
        assertSent(standIn.type(alice, "/company debug"), "[Companies] Debugger disabled");
    }

    @Test
    void otherPluginsGetAPlayersCompanyAndPayACompany() {
        // Looks the plugin up by name through the plugin manager, as another plugin would.
        Companies plugin = (Companies) standIn.server.getPluginManager().getPlugin("Companies");
        assertEquals("Acme", plugin.getCompany(bob));
        // payCompany adds to the bank, 50 + 25 = 75, and tells the owner; an unknown company name
        // changes nothing.
        plugin.payCompany("Acme", 25);
        assertEquals(75, standIn.company("Acme").companyBankAmount);
        assertSent(alice.getMessages(), "[Companies] You have been paid 25");
        plugin.payCompany("Nope", 25);
        assertEquals(75, standIn.company("Acme").companyBankAmount);
    }
}
