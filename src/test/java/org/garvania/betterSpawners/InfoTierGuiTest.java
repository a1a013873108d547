package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InfoTierGuiTest {
    @TempDir
    File folder;

    // the info GUI shows mob, drop and tier, answers clicks 4, 13, 22 and closes once the data is gone
    @Test
    void infoGui() {
        Session session = new Session(folder);
        session.run(Session.ZOMBIE_SPAWNERS);
        String out = session.run("place 2 64 0", "hold 2", "use 2 64 0", "look", "click 4", "click 13");
        assertTrue(out.contains("4: ZOMBIE_HEAD x1 \"Mob\" [Mob: Zombie | Stack: 1"), out);
        assertTrue(out.contains("13: DIAMOND x1 \"Selected Drop\""), out);
        assertTrue(out.contains("[Tier 1/2"), out);
        assertTrue(out.contains("[Steve] Mob: Zombie") && out.contains("[Steve] Stack: 1"), out);
        assertTrue(out.contains("[Steve] Drop: Diamond"), out);
        out = session.run("click 22");
        assertTrue(out.contains("Steve opened \"Spawner Tiers\""), out);
        // another player breaks the spawner while Steve's info GUI is open
        session.run("use 2 64 0", "join Alex op", "break 2 64 0", "join Steve");
        out = session.run("click 4");
        assertTrue(out.contains("Steve closed \"Spawner Info\"") && !out.contains("Mob: Zombie"), out);
        session.stop();
    }

    // without Vault: a priced tier unlocks for free, then selecting a tier sets the drop
    @Test
    void tierSelectionChangesDrop() {
        Session session = new Session(folder);
        session.run("join Steve op", "/bspawner create", "click 10", "click 53", "click 33", "give IRON_INGOT",
                "click 54", "click 12", "click 16", "give GOLD_INGOT", "click 54", "click 12", "click 49", "hold 1",
                "place 2 64 0");
        String out = session.run("use 2 64 0 sneak", "click 13", "use 2 64 0", "click 13");
        assertTrue(out.contains("Vault not found. Unlocking for free.") && out.contains("Unlocked tier 2."), out);
        assertTrue(out.contains("Drop: Gold Ingot"), out);
        out = session.run("use 2 64 0 sneak", "click 12", "use 2 64 0", "look");
        assertTrue(out.contains("Selected tier 1."), out);
        assertTrue(out.contains("13: IRON_INGOT x1 \"Selected Drop\"") && out.contains("[Tier 1/2 | Unlocked: 2"), out);
        session.stop();
    }

    // with Vault tiers are bought in order for price x stack, and only with enough money
    @Test
    void vaultUnlock() {
        Session session = new Session(folder, "Vault");
        // ZOMBIE_SPAWNERS with a third tier (price 110): two spawner items, placed and stacked to 2
        session.run("join Steve op", "/bspawner create", "click 10", "click 53", "click 33", "give DIAMOND",
                "click 54", "click 12", "click 16", "click 14", "chat 100", "click 16", "click 49", "click 49",
                "hold 1", "place 2 64 0", "use 2 64 0", "hold 2", "money Steve 150");
        String out = session.run("use 2 64 0 sneak", "click 14", "click 13", "money Steve", "look");
        assertTrue(out.contains("Unlock tiers in order.") && out.contains("\"Tier 3\" [Locked"), out);
        assertTrue(out.contains("Not enough money.") && out.contains("Balance of Steve: 150.0"), out);
        assertTrue(out.contains("13: DIAMOND x1 \"Tier 2\" [Locked | Price: 200.0"), out);
        out = session.run("money Steve 500", "click 13", "money Steve", "use 2 64 0", "look");
        assertTrue(out.contains("Unlocked tier 2.") && out.contains("Balance of Steve: 300.0"), out);
        assertTrue(out.contains("[Tier 2/3 | Unlocked: 2"), out);
        session.stop();
    }
}
