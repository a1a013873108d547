// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.DHAPI: holograms by name with
// their place and lines (the console's look lists them).
package eu.decentsoftware.holograms.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.bukkit.Location;

public final class DHAPI {
    public static final Map<String, Hologram> HOLOGRAMS = new ConcurrentSkipListMap<>();

    private DHAPI() {
    }

    /**
     * Unlike DecentHolograms, which shows a created hologram to players in the world, this stub
     * only records copies of the location and lines in HOLOGRAMS.
     */
    public static Hologram createHologram(String name, Location location, List<String> lines) {
        if (HOLOGRAMS.containsKey(name)) {
            throw new IllegalArgumentException("Hologram " + name + " already exists");
        }
        Hologram hologram = new Hologram(location.clone(), new ArrayList<>(lines));
        HOLOGRAMS.put(name, hologram);
        return hologram;
    }

    public static void removeHologram(String name) {
        HOLOGRAMS.remove(name);
    }

    public static void setHologramLines(String name, List<String> lines) {
        hologram(name).lines = new ArrayList<>(lines);
    }

    public static void moveHologram(String name, Location location) {
        hologram(name).location = location.clone();
    }

    private static Hologram hologram(String name) {
        Hologram hologram = HOLOGRAMS.get(name);
        if (hologram == null) {
            throw new IllegalArgumentException("No hologram " + name);
        }
        return hologram;
    }

    public static final class Hologram {
        public Location location;
        public List<String> lines;

        private Hologram(Location location, List<String> lines) {
            this.location = location;
            this.lines = lines;
        }
    }
}
