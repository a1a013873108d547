package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import eu.decentsoftware.holograms.api.DHAPI;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerManagerTest {
    /**
     * Counts non-overlapping matches: the limit -1 keeps trailing empty pieces, so a match at the
     * very end still counts, and Pattern.quote keeps brackets and dots literal. For example,
     * "a|b|" split on "|" gives 3 pieces, so 2 matches.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static List<Entity> zombies() {
        return Bukkit.getServer().getWorlds().get(0).getEntities().stream()
                .filter(e -> e.getType() == EntityType.ZOMBIE).collect(Collectors.toList());
    }

    // place registers, right click / sneak open the menus, another mob does not stack, break keeps tier and stack, stacks add up
    @Test
    void placeMenusStackAndBreak(@TempDir File dir) {
        Session s = new Session(dir);
        s.run(Session.ZOMBIE_SPAWNERS);
        // A create GUI saved with no changes gives a second kind of spawner item, which the
        // assertions below show is an Allay Spawner; it serves to show that another mob does not
        // stack.
        s.run("/bspawner create", "click 49");
        String out = s.run("place 2 64 0", "block 2 64 0", "hold 2", "use 2 64 0", "look");
        assertTrue(out.contains("SPAWNER spawning ZOMBIE"), out);
        // Using the Zombie spawner while holding the Allay item opens the info menu instead of
        // stacking.
        assertTrue(out.contains("opened \"Spawner Info\"") && out.contains("[Mob: Zombie | Stack: 1 |")
                && !out.contains("stacked"), "an Allay item must not stack: " + out);
        assertTrue(out.contains("2: SPAWNER x1 \"Allay Spawner\""), out);
        // Click 13 unlocks tier 2 for free without Vault; then a Zombie item held in slot 1 stacks
        // into the spawner.
        out = s.run("use 2 64 0 sneak", "click 13", "hold 1", "use 2 64 0", "look");
        assertTrue(out.contains("opened \"Spawner Tiers\""), out);
        assertTrue(out.contains("[Steve] Spawner stacked. Stack: 2"), out);
        assertFalse(out.contains("1: SPAWNER"), "the stacked item leaves the hand: " + out);
        out = s.run("break 2 64 0");
        // Breaking drops exactly one item that carries both the unlocked tier and the whole stack,
        // not one item per stacked spawner.
        assertEquals(1, count(out, "picked up SPAWNER x1 \"Zombie Spawner\" [Mob: Zombie | Tier: 2/2 | Stack: 2]"), out);
        assertEquals(1, count(out, "picked up"), out);
        // Placing that item restores tier 2 unlocked and stack 2 at the new spot.
        out = s.run("place 5 64 0", "hold 2", "use 5 64 0", "look");
        assertTrue(out.contains("Tier 2/2 | Unlocked: 2") && out.contains("[Mob: Zombie | Stack: 2 |"), out);
        // The old spot is air now, so using it opens no menu.
        out = s.run("use 2 64 0", "block 2 64 0");
        assertFalse(out.contains("opened"), out);
        assertTrue(out.contains("2.0 64.0 0.0: AIR"), out);
        // an item that carries Stack: 2 adds both to the spawner it merges into
        out = s.run("tp 5 64 1", "break 5 64 0", "/bspawner library", "click 0", "hold 3", "place 2 64 0", "hold 1", "use 2 64 0");
        // 3 = 1 + 2: merging adds the item's Stack value, not just one.
        assertTrue(out.contains("[Steve] Spawner stacked. Stack: 3"), out);
        s.stop();
    }

    // spawning within count, range and max-nearby times the stack; tier drops on death
    @Test
    void spawningAndDeathDrops(@TempDir File dir) {
        Session s = new Session(dir);
        s.run(Session.ZOMBIE_SPAWNERS);
        // slot 2: a Zombie spawner whose first tier keeps the default drops
        s.run("click 28", "click 12 right", "click 49", "place 2 64 0", "use 2 64 0", "tick 100");
        // Spawned mobs are tagged under this key with "world,x,y,z" of their spawner.
        NamespacedKey key = new NamespacedKey(s.plugin(), "spawner");
        assertEquals(4, zombies().size(), "spawn-count 2 x stack 2");
        s.run("tick 400");
        // Later spawn cycles stop at the cap instead of adding past it.
        assertEquals(12, zombies().size(), "max-nearby 6 x stack 2");
        // all within range and tagged: vanilla spawns at the stored spawner are cancelled
        for (Entity zombie : zombies()) {
            // Every mob lies within 4 blocks of the block centre 2.5, 0.5 in x and z.
            assertTrue(Math.abs(zombie.getLocation().getX() - 2.5) <= 4 && Math.abs(zombie.getLocation().getZ() - 0.5) <= 4);
            assertEquals("world,2,64,0", zombie.getPersistentDataContainer().get(key, PersistentDataType.STRING));
        }
        String out = s.run("kill all");
        // The tier drop replaces the default drops: one Diamond per Zombie, 12 in all, and no
        // rotten flesh.
        assertEquals(12, count(out, "dropping DIAMOND x1"), out);
        assertFalse(out.contains("ROTTEN_FLESH"), out);
        // The mobs were killed above, so 0 here means no spawning while no player is near.
        s.run("tp 200 64 200", "tick 300");
        assertEquals(0, zombies().size(), "no player near");
        // The spawner is replaced by the slot 2 item, whose tier keeps default drops; Steve moves
        // back near it first so that it spawns again.
        out = s.run("tp 0 64 0", "break 2 64 0", "hold 2", "place 2 64 0", "tick 100", "kill all");
        assertTrue(out.contains("dropping ROTTEN_FLESH x1") && !out.contains("DIAMOND x1"), out);
        s.stop();
    }

    // a spawner in a chunk loaded after enable is applied by ChunkLoadEvent
    @Test
    void chunkLoadedLaterGetsHologram(@TempDir File dir) {
        // The first session places a spawner far from spawn with no hologram plug-in. The second
        // starts with DecentHolograms while that chunk is not loaded, so the hologram may appear
        // only once the teleport loads the chunk.
        Session s = new Session(dir);
        s.run(Session.ZOMBIE_SPAWNERS);
        s.run("tp 100 64 100", "place 101 64 100");
        s.stop();
        s = new Session(dir, "DecentHolograms");
        s.run("join Steve op");
        String key = "betterspawners_world_101_64_100";
        assertFalse(DHAPI.HOLOGRAMS.containsKey(key));
        s.run("tp 100 64 100");
        assertTrue(DHAPI.HOLOGRAMS.containsKey(key), DHAPI.HOLOGRAMS.keySet().toString());
        s.stop();
    }

    // WorldGuard refuses place, stack and break inside a foreign region
    @Test
    void worldGuardDenies(@TempDir File dir) {
        // The region spans 0..10, 60..70, 0..10 with only Alex as member, so Steve's place at 3 64
        // 0, stack at 2 64 0 and break at 2 64 0 are each refused: 3 messages.
        Session s = new Session(dir, "WorldGuard");
        s.run(Session.ZOMBIE_SPAWNERS);
        s.run("place 2 64 0", "region spawn 0 60 0 10 70 10 Alex");
        String out = s.run("place 3 64 0", "use 2 64 0", "break 2 64 0", "block 3 64 0", "block 2 64 0");
        assertEquals(3, count(out, "[Steve] You cannot build here."), out);
        assertTrue(out.contains("Placing was cancelled") && out.contains("Breaking was cancelled"), out);
        // The refusals leave the world unchanged: 3 64 0 stays air and 2 64 0 stays a Zombie
        // spawner.
        assertTrue(out.contains("3.0 64.0 0.0: AIR") && out.contains("2.0 64.0 0.0: SPAWNER spawning ZOMBIE"), out);
        assertFalse(out.contains("stacked"), out);
        // Block 20 64 0 lies outside the region, so placing there works, and the spawner at 2 64 0
        // still has stack 1.
        out = s.run("place 20 64 0", "hold 5", "use 2 64 0", "look");
        assertTrue(out.contains("Placed SPAWNER at 20.0 64.0 0.0") && out.contains("[Mob: Zombie | Stack: 1 |"), out);
        s.stop();
    }
}
