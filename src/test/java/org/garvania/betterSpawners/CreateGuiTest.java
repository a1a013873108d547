package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateGuiTest {
    @TempDir
    File dir;
    private Session s;

    private String open(String... lines) {
        s = new Session(dir);
        s.run("join Steve op", "/bspawner create");
        return s.run(lines);
    }

    private static int count(String text, String part) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    // a mob chosen on the second page of the mob list
    @Test
    void mobFromSecondPage() {
        String out = open("click 10", "click 53", "look", "click 33", "look");
        assertTrue(out.contains("47: MAP x1 \"Page 2/"), out);
        assertTrue(out.contains("10: SPAWNER x1 \"Mob Type: Zombie\""), out);
    }

    // the tier drop from the cursor item, a right click back to default drops
    @Test
    void tierDrop() {
        String out = open("give IRON_INGOT", "click 54", "click 12", "look", "click 12 right", "look");
        assertTrue(out.contains("12: IRON_INGOT x1 \"Tier Drop\""), out);
        assertTrue(out.contains("12: CHEST x1 \"Tier Drop\" [Default mob drops"), out);
    }

    // the tier price typed in chat; unreadable input is refused and keeps the price
    @Test
    void priceByChat() {
        String out = open("click 14", "chat 25", "look", "click 14", "chat abc", "click 14", "chat -3", "look");
        assertTrue(out.contains("[Steve] Enter tier price in chat."), out);
        assertEquals(2, count(out, "[Steve] Invalid price."), out);
        assertTrue(out.split("Invalid price")[2].contains("14: GOLD_INGOT x1 \"Tier Price: 25.0\""), out);
        assertFalse(out.contains("<Steve>"), "chat input must not reach public chat");
    }

    // tiers added up to four, removed down to one, and selected (an empty tier slot is ignored)
    @Test
    void addRemoveSelectTiers() {
        String out = open("click 16", "click 16", "click 16", "click 16", "look");
        assertTrue(out.contains("31: COBBLESTONE x1 \"Tier 4\" [Drop: Cobblestone | Price: 30.0"), out);
        out = s.run("click 17", "click 17", "click 17", "click 17", "look");
        assertTrue(out.contains("\"Tier 1\"") && !out.contains("\"Tier 2\""), out);
        assertTrue(out.contains("Tier Price: 0.0"), out);
        out = s.run("give IRON_INGOT", "click 54", "click 16", "click 12", "click 28", "look");
        assertTrue(out.contains("12: COBBLESTONE x1 \"Tier Drop\"") && out.contains("29: IRON_INGOT x1 \"Tier 2\""), out);
        out = s.run("click 29", "click 31", "look");
        assertTrue(out.contains("12: IRON_INGOT x1 \"Tier Drop\""), out);
    }

    // Create Spawner gives an item with the mob and tiers and adds a template; a second press updates it
    @Test
    void createSpawner() throws IOException {
        String out = open("click 10", "click 53", "click 33", "click 14", "chat 25", "click 16", "click 49", "look");
        assertTrue(out.contains("SPAWNER x1 \"Zombie Spawner\" [Mob: Zombie | Tier: 1/2 | Stack: 1]"), out);
        String yml = s.data("spawners.yml");
        assertTrue(yml.contains("mob: ZOMBIE") && yml.contains("price: 25.0") && yml.contains("price: 35.0"), yml);
        out = s.run("click 16", "click 49", "look");
        assertTrue(out.contains("[Mob: Zombie | Tier: 1/3 | Stack: 1]"), out);
        yml = s.data("spawners.yml");
        assertEquals(1, count(yml, "    name: "), yml);
        assertTrue(yml.contains("price: 45.0"), yml);
    }

    // Save Template names the template made by Create Spawner; an empty name is refused
    @Test
    void saveTemplate() throws IOException {
        String out = open("click 49", "click 51", "chat Iron Zombies", "look", "click 51", "chat    ");
        assertTrue(out.contains("[Steve] Enter a name for this template in chat."), out);
        assertTrue(out.contains("[Steve] Template saved.") && out.contains("53: NAME_TAG x1 \"Editing: Iron Zombies\""), out);
        assertTrue(out.contains("[Steve] Name cannot be empty."), out);
        String yml = s.data("spawners.yml");
        assertTrue(yml.contains("name: Iron Zombies") && count(yml, "    name: ") == 1, yml);
    }
}
