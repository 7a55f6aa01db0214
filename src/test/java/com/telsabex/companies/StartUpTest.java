package com.telsabex.companies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartUpTest {
    @TempDir
    File folder;

    @Test
    void startInfoAndStopSaveEverything() {
        StandInServer standIn = new StandInServer(folder);
        Player alice = standIn.joinOp("Alice", 0);

        assertTrue(standIn.type(alice, "/company start Acme").contains("[Companies] Acme has been created."));
        List<String> info = standIn.type(alice, "/company info");
        assertTrue(info.contains("You are employed by Acme"), info.toString());
        assertTrue(info.contains("Your company rank is owner"), info.toString());
        assertTrue(info.contains("Your company bank account balance is 0"), info.toString());
        standIn.stop();

        File data = new File(folder, "plugins/Companies");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "language.yml").isFile());
        assertEquals("Acme", standIn.file("players/Alice.yml").getString("employ"));
        assertEquals("owner", standIn.file("players/Alice.yml").getString("rank"));
        assertEquals(List.of("Acme"), standIn.file("companies/companylist.yml").getStringList("companies"));
        assertEquals("Alice", standIn.file("companies/Acme.yml").getString("owner"));
    }
}
