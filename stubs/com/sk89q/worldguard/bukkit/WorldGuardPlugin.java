// Stand-in for the WorldGuard plug-in: cuboid regions from the console's `region` line; inside a
// region only its members may build, outside every region anyone may.
package com.sk89q.worldguard.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Only a region's member list decides here, with no owners, flags, priorities or bypass permission
 * as WorldGuard weighs them; every region holding the spot must list the player.
 */
public class WorldGuardPlugin extends JavaPlugin {
    private final List<Region> regions = new ArrayList<>();

    public boolean canBuild(Player player, Location location) {
        for (Region region : regions) {
            if (region.contains(location) && !region.members.contains(player.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The name is dropped, so regions with the same name do not replace each other.
     */
    public void addRegion(String name, int[] corners, String... members) {
        regions.add(new Region(corners, Arrays.asList(members)));
    }

    private static final class Region {
        private final int[] min = new int[3];
        private final int[] max = new int[3];
        private final List<String> members;

        private Region(int[] corners, List<String> members) {
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(corners[i], corners[i + 3]);
                max[i] = Math.max(corners[i], corners[i + 3]);
            }
            this.members = members;
        }

        private boolean contains(Location location) {
            int[] at = {location.getBlockX(), location.getBlockY(), location.getBlockZ()};
            for (int i = 0; i < 3; i++) {
                if (at[i] < min[i] || at[i] > max[i]) {
                    return false;
                }
            }
            return true;
        }
    }
}
