/*
 * Tests chest shops, each made of a sign with [company], a company name and a price placed above a
 * chest. Placing and breaking blocks, right-clicking the chest and clicking slots all go through
 * the StandInServer, so the plugin's listeners receive them as game events. The setup chest at 0
 * 64 0 holds 5 bread, and the sign always goes at 0 65 0. That is why the helpers read blocks and
 * sign lines at those fixed spots.
 */
package com.telsabex.companies;

import static com.telsabex.companies.StandInServer.assertSent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopTest {
    @TempDir
    File folder;
    StandInServer standIn;
    Player alice;

    /** Alice's company Acme has 50 in the bank and a chest at 0 64 0 with 5 bread. */
    @BeforeEach
    void acmeWithAChestOfBread() {
        standIn = new StandInServer(folder);
        alice = standIn.owner("Alice", "Acme", 50);
        standIn.server.placeBlock(alice, Material.CHEST, 0, 64, 0);
        chest().addItem(new ItemStack(Material.BREAD, 5));
    }

    /**
     * Reads the chest's contents at the time of the call, so counts reflect sales and hopper
     * pulls.
     */
    Inventory chest() {
        return standIn.server.getInventory(0, 64, 0);
    }

    Material blockAt(int y) {
        return standIn.server.getWorld("world").getBlockAt(0, y, 0).getType();
    }

    /**
     * Reads one line of the sign above the chest by casting its block state to Sign.
     */
    String signLine(int index) {
        return ((Sign) standIn.server.getWorld("world").getBlockAt(0, 65, 0).getState()).getLine(index);
    }

    void openShop() {
        // The third line is the price of each item, 2, which the buying tests rely on.
        standIn.server.placeSign(alice, 0, 65, 0, "[company]", "Acme", "2");
    }

    @Test
    void aShopSignIsMadeGoldAndCharged() {
        openShop();
        assertSent(alice.getMessages(), "[Companies] Company shop created.");
        assertEquals("\u00a76[Company]", signLine(0));
        assertEquals(40, standIn.company("Acme").companyBankAmount);
    }

    @Test
    void aWrongShopSignIsBroken() {
        Player bob = standIn.owner("Bob", "Beta", 0);
        // Each refused sign is removed: one for a company Alice is not in, one whose price is not
        // a number, and one for Beta, whose empty bank cannot pay the cost of opening.
        standIn.server.placeSign(alice, 0, 65, 0, "[company]", "Beta", "2");
        assertSent(alice.getMessages(), "[Companies] You do not belong to this company - Beta");
        assertEquals(Material.AIR, blockAt(65));
        standIn.server.placeSign(alice, 0, 65, 0, "[company]", "Acme", "two");
        assertSent(alice.getMessages(), "[Companies] The amount must be a number above zero.");
        assertEquals(Material.AIR, blockAt(65));
        standIn.server.placeSign(bob, 0, 65, 0, "[company]", "Beta", "2");
        assertSent(bob.getMessages(), "[Companies] Your company cannot afford this payment.");
        assertEquals(Material.AIR, blockAt(65));

        Player carl = standIn.join("Carl", 0);
        carl.addPermission("company.use");
        standIn.hire(alice, carl, 0);
        // An employee who is not the owner may not open a shop, and after all the refusals Acme
        // still has its 50.
        standIn.server.placeSign(carl, 0, 65, 0, "[company]", "Acme", "2");
        assertSent(carl.getMessages(), "[Companies] You are not the company owner.");
        assertEquals(Material.AIR, blockAt(65));
        assertEquals(50, standIn.company("Acme").companyBankAmount);
    }

    @Test
    void onlyMembersMayBreakTheShop() {
        openShop();
        Player bob = standIn.join("Bob", 0);
        // An outsider is refused for the chest and the sign alike, and both blocks remain.
        standIn.server.breakBlock(bob, 0, 64, 0);
        standIn.server.breakBlock(bob, 0, 65, 0);
        assertEquals(List.of("[Companies] You do not belong to this company", "[Companies] You do not belong to this company"), bob.getMessages());
        assertEquals(Material.CHEST, blockAt(64));
        assertEquals(Material.OAK_WALL_SIGN, blockAt(65));

        standIn.server.breakBlock(alice, 0, 65, 0);
        assertSent(alice.getMessages(), "[Companies] Company shop removed.");
        assertEquals(Material.AIR, blockAt(65));
    }

    @Test
    void aChestPlacedUnderAShopSignDropsTheSign() {
        // The sign first goes up over stone; putting a chest in place of the stone drops the sign
        // with a note to build the chest first.
        standIn.server.placeBlock(alice, Material.STONE, 0, 64, 0);
        openShop();
        standIn.server.placeBlock(alice, Material.CHEST, 0, 64, 0);
        assertSent(alice.getMessages(), "[Companies] Place the shop sign after the chest.");
        assertEquals(Material.AIR, blockAt(65));
    }

    @Test
    void aNonMemberBrowsesTheShopAndAMemberOpensTheChest() {
        openShop();
        Player bob = standIn.join("Bob", 0);
        Player carl = standIn.join("Carl", 0);
        // A non-member's click opens a view titled with the company and price that shows the
        // chest's 5 bread.
        standIn.server.rightClick(bob, 0, 64, 0);
        assertEquals("Acme Company Shop 2", bob.getOpenInventory().getTitle());
        assertEquals(5, bob.getOpenInventory().getTopInventory().getItem(0).getAmount());

        // While Bob browses, Carl's click opens nothing; once Bob closes his view, Carl may
        // browse.
        standIn.server.rightClick(carl, 0, 64, 0);
        assertNull(carl.getOpenInventory());
        standIn.server.closeInventory(bob);
        standIn.server.rightClick(carl, 0, 64, 0);
        assertEquals("Acme Company Shop 2", carl.getOpenInventory().getTitle());

        standIn.server.closeInventory(carl);
        // The owner opens the plain chest rather than the shop view.
        standIn.server.rightClick(alice, 0, 64, 0);
        assertEquals("Chest", alice.getOpenInventory().getTitle());
    }

    @Test
    void aSignOfACompanyThatIsGoneIsRemoved() {
        openShop();
        // After Acme is disbanded, a click reports that it ceased trading, opens nothing and
        // removes the sign.
        standIn.type(alice, "/company disband Acme");
        Player bob = standIn.join("Bob", 0);
        standIn.server.rightClick(bob, 0, 64, 0);
        assertSent(bob.getMessages(), "[Companies] This company has ceased trading.");
        assertNull(bob.getOpenInventory());
        assertEquals(Material.AIR, blockAt(65));
    }

    @Test
    void aClickBuysOneAndAShiftClickTheStack() {
        openShop();
        Player bob = standIn.join("Bob", 10);
        standIn.server.rightClick(bob, 0, 64, 0);

        // A plain click buys one bread for 2: Bob goes from 10 to 8, Acme from 40 to 42, and the
        // chest from 5 to 4.
        standIn.server.click(bob, 0, false);
        assertSent(bob.getMessages(), "[Companies] You have purchased goods for 2");
        assertSent(alice.getMessages(), "[Companies] You have been paid 2");
        assertEquals(8, standIn.balance(bob));
        assertEquals(42, standIn.company("Acme").companyBankAmount);
        assertEquals(1, bob.getInventory().getItem(0).getAmount());
        assertEquals(4, chest().getItem(0).getAmount());

        // A shift-click buys the remaining 4 for 8, which uses up Bob's 8, empties the chest and
        // raises the bank to 50.
        standIn.server.click(bob, 0, true);
        assertEquals(0, standIn.balance(bob));
        assertEquals(50, standIn.company("Acme").companyBankAmount);
        assertEquals(5, bob.getInventory().getItem(0).getAmount());
        assertNull(chest().getItem(0));
    }

    @Test
    void aBuyerWithoutTheMoneyGetsNothing() {
        openShop();
        // With 1 against a price of 2, both clicks are refused and nothing moves.
        Player bob = standIn.join("Bob", 1);
        standIn.server.rightClick(bob, 0, 64, 0);
        standIn.server.click(bob, 0, false);
        standIn.server.click(bob, 0, true);
        assertEquals(List.of("[Companies] You do not have enough money for 2", "[Companies] You do not have enough money for 2"), bob.getMessages());
        assertEquals(1, standIn.balance(bob));
        assertEquals(5, chest().getItem(0).getAmount());
        assertNull(bob.getInventory().getItem(0));
    }

    @Test
    void aHopperCannotPullFromAShopChest() {
        // Without a shop sign, the hopper below pulls one bread and leaves 4.
        standIn.server.placeBlock(alice, Material.HOPPER, 0, 63, 0);
        standIn.server.hopperPull(0, 63, 0);
        assertEquals(4, chest().getItem(0).getAmount());

        openShop();
        // Once the shop is open, a second pull takes nothing: the chest keeps 4 and the hopper
        // keeps its 1.
        standIn.server.hopperPull(0, 63, 0);
        assertEquals(4, chest().getItem(0).getAmount());
        assertEquals(1, standIn.server.getInventory(0, 63, 0).getItem(0).getAmount());
    }
}
