/*
 * Shows text holograms for spawner blocks and living mobs through a hologram plugin's static API,
 * which is reached entirely by reflection. Spawner holograms are named from world and block
 * coordinates and built from configured line templates. A set of created names decides whether a
 * call creates a hologram or rewrites its lines. Mob holograms are keyed by entity UUID in a map,
 * and a repeating task started by the constructor moves each one with its mob and drops it once
 * the mob is gone or dead. Every reflective call swallows its failures, so a missing API method
 * only disables or downgrades the features that need it.
 */
package org.garvania.betterSpawners.integration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.garvania.betterSpawners.data.SpawnerData;

public class HologramManager {
    private final JavaPlugin plugin;
    /**
     * Read once from holograms.enabled (default false). It gates spawner holograms only; mob
     * holograms ignore it.
     */
    private final boolean spawnerEnabled;
    private final boolean spawnerAvailable;
    /**
     * True when the hologram plugin was enabled at construction, and final, so it never changes
     * afterwards.
     */
    private final boolean mobAvailable;

    /**
     * Resolved by hook(). If create or remove cannot be found, the lookups after it are skipped
     * too, leaving later fields null.
     */
    private Method createHologram;
    private Method removeHologram;
    private Method updateLines;
    private Method moveHologram;
    /**
     * A name is added only after a successful create, and removed after a successful remove or
     * just before a forced recreate.
     */
    private final Set<String> created = new HashSet<>();
    /**
     * Entries are added in updateMob and dropped by removeMob or by the tick task once the entity
     * is gone.
     */
    private final Map<UUID, MobHologram> mobHolograms = new HashMap<>();
    /**
     * Only enum constant names are passed in, so the number of entries is bounded by the number of
     * constants.
     */
    private final Map<String, String> formatCache = new HashMap<>();
    private int mobTaskId = -1;

    public HologramManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.spawnerEnabled = plugin.getConfig().getBoolean("holograms.enabled", false);
        this.mobAvailable = plugin.getServer().getPluginManager().isPluginEnabled("DecentHolograms");
        this.spawnerAvailable = spawnerEnabled && mobAvailable;

        // The mob task is scheduled even if hook() fails; each tick then returns early through
        // isMobAvailable.
        if (mobAvailable) {
            hook();
            startMobTask();
        }
    }

    private void hook() {
        try {
            // If the API class is absent, Class.forName throws and every method field stays null.
            Class<?> dhapi = Class.forName("eu.decentsoftware.holograms.api.DHAPI");
            createHologram = dhapi.getMethod("createHologram", String.class, Location.class, List.class);
            removeHologram = dhapi.getMethod("removeHologram", String.class);
            // The update and move lookups return null instead of throwing, so a missing one does
            // not abort the hook.
            updateLines = findUpdateMethod(dhapi);
            moveHologram = findMoveMethod(dhapi);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first candidate name that exists with a (String, List) signature, or null when
     * none match.
     */
    private Method findUpdateMethod(Class<?> dhapi) {
        for (String name : Arrays.asList("setHologramLines", "updateHologramLines", "setLines")) {
            try {
                return dhapi.getMethod(name, String.class, List.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /**
     * The first call for a block creates its hologram. A failed create leaves the name untracked,
     * so the next call tries again.
     */
    public void update(Location location, SpawnerData data) {
        if (!spawnerAvailable || createHologram == null) {
            return;
        }

        String name = nameFor(location);
        List<String> lines = renderLines(data);

        if (!created.contains(name)) {
            try {
                // Offsets from the block corner to its horizontal centre and 1.8 blocks up, e.g.
                // (10, 64, -3) gives (10.5, 65.8, -2.5).
                Location holoLocation = location.clone().add(0.5, 1.8, 0.5);
                createHologram.invoke(null, name, holoLocation, lines);
                created.add(name);
            } catch (Exception ignored) {
            }
            return;
        }

        // A line update that throws falls through to the same recreate path as a missing update
        // method.
        if (updateLines != null) {
            try {
                updateLines.invoke(null, name, lines);
                return;
            } catch (Exception ignored) {
            }
        }

        // Fallback: recreate if update is unsupported.
        remove(location);
        // The name is dropped even when removal failed, so this call takes the create branch and
        // cannot recurse again.
        created.remove(name);
        update(location, data);
    }

    /**
     * The name is dropped only when the remove call succeeds, so after a failed remove update()
     * still treats the hologram as existing.
     */
    public void remove(Location location) {
        if (!spawnerAvailable || removeHologram == null) {
            return;
        }

        String name = nameFor(location);
        try {
            removeHologram.invoke(null, name);
            created.remove(name);
        } catch (Exception ignored) {
        }
    }

    /**
     * Mob holograms need only create and remove, because line update and move have fallbacks.
     */
    public boolean isMobAvailable() {
        return mobAvailable && createHologram != null && removeHologram != null;
    }

    /**
     * An untracked mob gets a new hologram and map entry. A failed create adds no entry, so the
     * next call retries.
     */
    public void updateMob(LivingEntity entity, String line) {
        if (!isMobAvailable()) {
            return;
        }

        UUID uuid = entity.getUniqueId();
        String name = mobNameFor(uuid);
        List<String> lines = Collections.singletonList(line);
        Location holoLocation = mobLocation(entity);

        MobHologram existing = mobHolograms.get(uuid);
        if (existing == null) {
            try {
                createHologram.invoke(null, name, holoLocation, lines);
                mobHolograms.put(uuid, new MobHologram(name, lines, holoLocation));
            } catch (Exception ignored) {
            }
            return;
        }

        // These are stored before the API calls, so the tick task works from this text and
        // position even if those calls fail.
        existing.lines = lines;
        existing.lastLocation = holoLocation;

        if (updateLines != null) {
            try {
                updateLines.invoke(null, name, lines);
            } catch (Exception ignored) {
            }
        } else {
            // Moving keeps the old text, so without a line update the hologram is recreated.
            removeByName(name);
            try {
                createHologram.invoke(null, name, holoLocation, lines);
            } catch (Exception ignored) {
            }
            return;
        }

        moveMobHologram(name, holoLocation, lines);
    }

    /**
     * The map entry is dropped before the API call, so a failed remove is not retried.
     */
    public void removeMob(Entity entity) {
        if (!isMobAvailable()) {
            return;
        }

        UUID uuid = entity.getUniqueId();
        MobHologram existing = mobHolograms.remove(uuid);
        if (existing == null) {
            return;
        }

        removeByName(existing.name);
    }

    /**
     * Unique per world and block, e.g. block (10, 64, -3) in world "world" gives
     * betterspawners_world_10_64_-3.
     */
    private String nameFor(Location location) {
        return "betterspawners_"
                + location.getWorld().getName()
                + "_"
                + location.getBlockX()
                + "_"
                + location.getBlockY()
                + "_"
                + location.getBlockZ();
    }

    private String mobNameFor(UUID uuid) {
        return "betterspawners_mob_" + uuid;
    }

    private Location mobLocation(LivingEntity entity) {
        // Sets the hologram 0.4 blocks above the entity's height, e.g. a 1.95-tall mob at y=64
        // gives y=66.35.
        return entity.getLocation().clone().add(0, entity.getHeight() + 0.4, 0);
    }

    /**
     * Falls back to remove and recreate when move is missing or throws, which is why callers pass
     * the current lines.
     */
    private void moveMobHologram(String name, Location location, List<String> lines) {
        if (moveHologram != null) {
            try {
                moveHologram.invoke(null, name, location);
                return;
            } catch (Exception ignored) {
            }
        }

        if (createHologram == null) {
            return;
        }

        removeByName(name);
        try {
            createHologram.invoke(null, name, location, lines);
        } catch (Exception ignored) {
        }
    }

    private void removeByName(String name) {
        if (removeHologram == null) {
            return;
        }
        try {
            removeHologram.invoke(null, name);
        } catch (Exception ignored) {
        }
    }

    private Method findMoveMethod(Class<?> dhapi) {
        for (String name : Arrays.asList("moveHologram", "setHologramLocation", "teleportHologram")) {
            try {
                return dhapi.getMethod(name, String.class, Location.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /**
     * Runs the tick on the server's main thread every 10 ticks, first after 10; the -1 guard keeps
     * this to a single task.
     */
    private void startMobTask() {
        if (mobTaskId != -1) {
            return;
        }
        mobTaskId = plugin.getServer().getScheduler()
            .runTaskTimer(plugin, this::tickMobHolograms, 10L, 10L)
            .getTaskId();
    }

    private void tickMobHolograms() {
        if (!isMobAvailable()) {
            return;
        }

        Iterator<Map.Entry<UUID, MobHologram>> iterator = mobHolograms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MobHologram> entry = iterator.next();
            Entity entity = Bukkit.getEntity(entry.getKey());
            MobHologram holo = entry.getValue();

            // Bukkit.getEntity returns null for an entity it cannot find, and instanceof rejects
            // null, so such holograms are removed along with those of dead mobs.
            if (!(entity instanceof LivingEntity) || entity.isDead()) {
                removeByName(holo.name);
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
                continue;
            }

            Location target = mobLocation((LivingEntity) entity);
            // 0.04 is 0.2 squared, so a 0.1-block shift (0.01) is ignored and a 0.3-block shift
            // (0.09) triggers a move.
            if (holo.lastLocation == null || holo.lastLocation.distanceSquared(target) > 0.04) {
                moveMobHologram(holo.name, target, holo.lines);
                holo.lastLocation = target;
            }
        }
    }

    /**
     * Falls back to two built-in lines when holograms.lines is empty.
     */
    private List<String> renderLines(SpawnerData data) {
        List<String> raw = plugin.getConfig().getStringList("holograms.lines");
        if (raw.isEmpty()) {
            raw = Arrays.asList("&eStack: &f{stack}", "&eDrop: &f{drop}");
        }

        Material drop = data.getCurrentDrop();
        // A missing or AIR drop shows as Default; otherwise IRON_INGOT, for example, becomes Iron
        // Ingot.
        String dropName = drop == null || drop == Material.AIR ? "Default" : formatMaterial(drop);
        String mobName = formatEnum(data.getMobType().name());

        List<String> lines = new ArrayList<>();
        for (String line : raw) {
            String parsed = line
                    .replace("{stack}", String.valueOf(data.getStackCount()))
                    .replace("{drop}", dropName)
                    .replace("{mob}", mobName);
            // & colour codes are translated after placeholders are filled, e.g. with a stack of 3,
            // "&eStack: &f{stack}" becomes "Stack: 3" with its colours applied.
            lines.add(ChatColor.translateAlternateColorCodes('&', parsed));
        }
        return lines;
    }

    private String formatMaterial(Material material) {
        return formatEnum(material.name());
    }

    /**
     * ZOMBIFIED_PIGLIN gives Zombified Piglin. Empty pieces from leading or doubled underscores
     * are skipped, so no extra spaces appear.
     */
    private String formatEnum(String name) {
        String cached = formatCache.get(name);
        if (cached != null) {
            return cached;
        }

        String[] parts = name.toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }

        String formatted = builder.toString();
        formatCache.put(name, formatted);
        return formatted;
    }

    /**
     * The lines are kept so a move that must recreate the hologram reuses the text. lastLocation
     * is the last placed position that the tick compares against.
     */
    private static class MobHologram {
        private final String name;
        private List<String> lines;
        private Location lastLocation;

        private MobHologram(String name, List<String> lines, Location lastLocation) {
            this.name = name;
            this.lines = lines;
            this.lastLocation = lastLocation;
        }
    }
}
