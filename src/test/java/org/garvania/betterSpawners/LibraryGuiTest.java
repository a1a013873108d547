package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryGuiTest {
    private static final String HINT = "Left click to take";

    @TempDir
    File dir;
    private Session s;

    // 46 templates T0..T45 in spawners.yml, then Steve opens the library
    private String open(String... lines) throws IOException {
        StringBuilder yml = new StringBuilder("templates:\n");
        for (int i = 0; i < 46; i++) {
            yml.append("  t" + i + ":\n    name: T" + i + "\n    data: {mob: ZOMBIE, tiers: {'0': {drop: DIAMOND, price: 5.0}}}\n");
        }
        Session.write(dir, "spawners.yml", yml.toString());
        s = new Session(dir);
        s.run("join Steve op", "/bspawner library");
        return s.run(lines);
    }

    private static int count(String text, String part) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    // 46 templates over two pages of 45; Next stops at the last page
    @Test
    void pages() throws IOException {
        String out = open("look");
        assertTrue(out.contains("Page 1/2") && count(out, HINT) == 45, out);
        out = s.run("click 53", "click 53", "look");
        assertTrue(out.contains("Page 2/2") && count(out, HINT) == 1 && out.contains("0: SPAWNER x1 \"T45\""), out);
    }

    // a left click takes an item with the template's data
    @Test
    void take() throws IOException {
        String out = open("click 0", "look");
        String inventory = out.substring(out.indexOf("Inventory of"));
        assertTrue(inventory.contains("0: SPAWNER x1 \"T0\" [Mob: Zombie | Tier: 1/1 | Stack: 1]"), out);
    }

    // a right click edits the template in the Create GUI
    @Test
    void edit() throws IOException {
        String out = open("click 0 right", "look");
        assertTrue(out.contains("53: NAME_TAG x1 \"Editing: T0\"") && out.contains("12: DIAMOND x1 \"Tier Drop\""), out);
    }

    // a shift click deletes the template from the library and spawners.yml
    @Test
    void delete() throws IOException {
        String out = open("click 53", "click 0 shift", "look");
        assertTrue(out.contains("Page 1/1") && count(out, HINT) == 45 && !out.contains("\"T45\""), out);
        String yml = s.data("spawners.yml");
        assertFalse(yml.contains("name: T45"), yml);
        assertEquals(45, count(yml, "    name: "), yml);
    }
}
