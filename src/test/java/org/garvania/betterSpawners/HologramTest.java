package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import eu.decentsoftware.holograms.api.DHAPI;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HologramTest {
    /**
     * Name of the hologram for the spawner that both tests place at block 2, 64, 0.
     */
    private static final String KEY = "betterspawners_world_2_64_0";
    // the config's two-argument getters read only this file, so tick 100 needs the Zombie delay here
    private static final String ZOMBIE_DELAY = "spawner:\n  mobs:\n    ZOMBIE:\n      spawn-delay: 100\n";

    private static List<String> lines() {
        return DHAPI.HOLOGRAMS.get(KEY).lines;
    }

    // spawner hologram: placed, lines filled in, updated on tier change and stack, removed on break;
    // mob holograms and goals removed as the config says
    @Test
    void spawnerAndMobHolograms(@TempDir File dir) throws Exception {
        Session.write(dir, "config.yml", "holograms:\n  enabled: true\n  lines:\n    - \"{mob}: {stack}\"\n    - \"Drop: {drop}\"\n"
                + "mobs:\n  disable-targeting: true\n  disable-movement: true\n" + ZOMBIE_DELAY);
        Session s = new Session(dir, "DecentHolograms");
        s.run(Session.ZOMBIE_SPAWNERS);
        // slot 2: tier 1 Diamond, tier 2 default drops
        s.run("click 12 right", "click 49", "hold 2", "place 2 64 0");
        DHAPI.Hologram hologram = DHAPI.HOLOGRAMS.get(KEY);
        assertTrue(hologram != null, DHAPI.HOLOGRAMS.keySet().toString());
        // The hologram stands over the block centre: x 2 + 0.5, z 0 + 0.5, and y is block 64 +
        // 1.8; the tolerance on y absorbs double rounding of 65.8.
        assertEquals(2.5, hologram.location.getX());
        assertEquals(65.8, hologram.location.getY(), 1e-9);
        assertEquals(0.5, hologram.location.getZ());
        assertEquals(List.of("Zombie: 1", "Drop: Diamond"), lines());
        // Sneak-use opens the tier menu and click 13 unlocks tier 2, which also becomes selected,
        // so the drop line switches to Default; the menu stays open for the click 12 below.
        s.run("use 2 64 0 sneak", "click 13");
        assertEquals(List.of("Zombie: 1", "Drop: Default"), lines(), "after unlocking tier 2");
        s.run("click 12");
        assertEquals(List.of("Zombie: 1", "Drop: Diamond"), lines(), "after selecting tier 1");
        // A second Zombie item used on the placed spawner raises the stack from 1 to 2, which
        // {stack} shows.
        s.run("hold 1", "use 2 64 0");
        assertEquals(List.of("Zombie: 2", "Drop: Diamond"), lines(), "after stacking");

        String out = s.run("tick 100", "look");
        assertTrue(out.contains("ZOMBIE") && out.contains("goals [JUMP, UNKNOWN_BEHAVIOR]") && !out.contains("MOVE"), out);
        // Each spawned Zombie must have its own hologram named by its UUID.
        for (Entity e : Bukkit.getServer().getWorlds().get(0).getEntities()) {
            if (e.getType() == EntityType.ZOMBIE) {
                assertTrue(DHAPI.HOLOGRAMS.containsKey("betterspawners_mob_" + e.getUniqueId()), out);
            }
        }
        // Killing the mobs must also remove their holograms, so no mob key may remain.
        s.run("kill all");
        assertFalse(DHAPI.HOLOGRAMS.keySet().stream().anyMatch(k -> k.startsWith("betterspawners_mob_")),
                DHAPI.HOLOGRAMS.keySet().toString());
        s.run("break 2 64 0");
        assertFalse(DHAPI.HOLOGRAMS.containsKey(KEY));
        s.stop();
    }

    // holograms.enabled false: no spawner hologram, mob holograms still; default config keeps all goals
    @Test
    void disabledSpawnerHologramsAndDefaultGoals(@TempDir File dir) throws Exception {
        // No mobs section here, so the goal options take their defaults and no goal is removed.
        Session.write(dir, "config.yml", "holograms:\n  enabled: false\n" + ZOMBIE_DELAY);
        Session s = new Session(dir, "DecentHolograms");
        s.run(Session.ZOMBIE_SPAWNERS);
        String out = s.run("place 2 64 0", "tick 100", "look");
        // The look output lists the holograms, so no spawner hologram name may appear while mob
        // holograms still do.
        assertFalse(out.contains("betterspawners_world"), out);
        assertTrue(out.contains("betterspawners_mob_"), out);
        assertTrue(out.contains("ZOMBIE") && !out.contains("goals [JUMP")
                && out.contains("goals [MOVE, LOOK, JUMP, TARGET, UNKNOWN_BEHAVIOR]"), out);
        s.stop();
    }
}
