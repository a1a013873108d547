/*
 * Keeps per-block spawner settings in memory, keyed by world name and block coordinates, and
 * persists them either to spawners.yml or, when a non-YML storage type comes with an SqlStorage,
 * through that storage. load fills the main map and two location indexes, one per world and one
 * per 16x16 chunk, and put and remove keep those indexes in step. In SQL mode put and remove also
 * queue per-key changes under pendingLock, and saveAsync sends each queued batch to an async task.
 * In YML mode save rewrites the whole spawners section from the map, and saveAsync writes a copy
 * of the map off the main thread; in both modes asyncSaveScheduled keeps one async save running at
 * a time.
 */
package org.garvania.betterSpawners.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnerDataStore {
    /**
     * readSpawnerData keeps at most this many tiers per spawner, taking the lowest numeric tier
     * keys first and dropping the rest.
     */
    private static final int MAX_TIERS = 4;
    private final JavaPlugin plugin;
    /**
     * Created on first use by load, save or writeSnapshot, as spawners.yml in the plugin data
     * folder.
     */
    private File file;
    private FileConfiguration config;
    private final StorageType storageType;
    private final SqlStorage sqlStorage;
    /**
     * The main map of spawner data; the two index maps below hold Location objects built for the
     * same keys.
     */
    private final Map<SpawnerKey, SpawnerData> dataByLocation = new HashMap<>();
    /**
     * World name to the indexed locations in that world.
     */
    private final Map<String, Set<Location>> worldLocations = new HashMap<>();
    /**
     * World name, then chunk key "cx,cz", then locations; removeLocationCache drops sets and maps
     * once they are empty.
     */
    private final Map<String, Map<String, Set<Location>>> chunkLocations = new HashMap<>();

    /**
     * Guards pendingWrites and pendingDeletes, which are used both by main-thread callers and by
     * the async save task.
     */
    private final Object pendingLock = new Object();
    /**
     * A key sits in at most one of these two collections, because put removes it from the deletes
     * and remove removes it from the writes, so the last action on a key wins.
     */
    private final Map<SpawnerKey, SpawnerData> pendingWrites = new HashMap<>();
    private final Set<SpawnerKey> pendingDeletes = new HashSet<>();

    /**
     * Latest copy of the map for YML async writes; it is volatile so the async task reads the
     * newest copy, and the task compares references to spot a newer one.
     */
    private volatile Map<SpawnerKey, SpawnerData> asyncSnapshot;
    /**
     * True from the moment an async save is scheduled until its task has finished writing.
     */
    private final AtomicBoolean asyncSaveScheduled = new AtomicBoolean(false);

    public SpawnerDataStore(JavaPlugin plugin, StorageType storageType, SqlStorage sqlStorage) {
        this.plugin = plugin;
        // A null storage type falls back to YML.
        this.storageType = storageType == null ? StorageType.YML : storageType;
        this.sqlStorage = sqlStorage;
    }

    public void load() {
        // The SQL path is taken only when the type is not YML and sqlStorage is non-null;
        // otherwise the file is used, and save, saveAsync, put and remove apply the same test.
        if (storageType != StorageType.YML && sqlStorage != null) {
            Map<SpawnerKey, SpawnerData> loaded = sqlStorage.loadSpawners();
            dataByLocation.clear();
            worldLocations.clear();
            chunkLocations.clear();
            for (Map.Entry<SpawnerKey, SpawnerData> entry : loaded.entrySet()) {
                dataByLocation.put(entry.getKey(), entry.getValue());
                // If the key's world is not loaded, the entry stays in the data map but is left
                // out of the indexes, so the location queries do not return it.
                Location location = parseLocation(entry.getKey());
                if (location != null) {
                    addLocationCache(location);
                }
            }
            return;
        }
        if (file == null) {
            file = new File(plugin.getDataFolder(), "spawners.yml");
        }
        if (!file.exists()) {
            // Passing false keeps an existing file; if no file exists even after this, an empty
            // config is saved, which writes a file with an empty spawners section.
            plugin.saveResource("spawners.yml", false);
            if (!file.exists()) {
                config = new YamlConfiguration();
                save();
                return;
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
        // Clearing after the file has been read makes a repeated load replace the in-memory data
        // rather than merge into it.
        dataByLocation.clear();
        worldLocations.clear();
        chunkLocations.clear();
        ConfigurationSection root = config.getConfigurationSection("spawners");
        if (root == null) {
            // Empty or missing spawners section, nothing to load.
            return;
        }
        for (String worldName : root.getKeys(false)) {
            ConfigurationSection worldSection = root.getConfigurationSection(worldName);
            if (worldSection == null) {
                continue;
            }
            for (String key : worldSection.getKeys(false)) {
                ConfigurationSection section = worldSection.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                // Entries whose mob is missing or unknown come back null and are skipped; the
                // section key must be three integers, such as "10,64,-3".
                SpawnerData data = readSpawnerData(section);
                if (data != null) {
                    SpawnerKey spawnerKey = parseKey(worldName, key);
                    if (spawnerKey == null) {
                        continue;
                    }
                    dataByLocation.put(spawnerKey, data);
                    // As on the SQL path, the entry is indexed only if its world is loaded.
                    Location location = parseLocation(worldName, key);
                    if (location != null) {
                        addLocationCache(location);
                    }
                }
            }
        }
    }

    /**
     * Flush and write all data synchronously.
     */
    public void save() {
        if (storageType != StorageType.YML && sqlStorage != null) {
            // The SQL path writes the whole map and leaves the pending queues as they are.
            sqlStorage.saveSpawners(new HashMap<>(dataByLocation));
            return;
        }
        if (file == null) {
            file = new File(plugin.getDataFolder(), "spawners.yml");
        }
        // Rebuild config from current data to remove deleted entries.
        config = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        config.set("spawners", null);
        ConfigurationSection root = config.createSection("spawners");
        for (Map.Entry<SpawnerKey, SpawnerData> entry : dataByLocation.entrySet()) {
            SpawnerKey key = entry.getKey();
            ConfigurationSection worldSection = root.getConfigurationSection(key.world);
            if (worldSection == null) {
                worldSection = root.createSection(key.world);
            }
            // The "x,y,z" section name is the format that parseKey and parseLocation read back.
            ConfigurationSection section = worldSection.createSection(key.x + "," + key.y + "," + key.z);
            writeSpawnerData(section, entry.getValue());
        }
        try {
            config.save(file);
        } catch (IOException ex) {
            // If save fails, keep current config in memory.
            plugin.getLogger().warning("[BetterSpawners] Failed to save spawners to " + file.getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Snapshot current data and write asynchronously. Coalesces if already saving.
     */
    public void saveAsync() {
        // On the SQL path only the queued changes are sent, not the whole map.
        if (storageType != StorageType.YML && sqlStorage != null) {
            Map<SpawnerKey, SpawnerData> writes;
            Set<SpawnerKey> deletes;
            // Copying and clearing the queues in one locked step sends each queued change in one
            // batch only, and any later put or remove goes into the next batch.
            synchronized (pendingLock) {
                if (pendingWrites.isEmpty() && pendingDeletes.isEmpty()) {
                    return;
                }
                writes = new HashMap<>(pendingWrites);
                deletes = new HashSet<>(pendingDeletes);
                pendingWrites.clear();
                pendingDeletes.clear();
            }
            // Only the caller that flips the flag from false to true starts a batch; any other
            // caller puts its copied changes back into the queues.
            if (!asyncSaveScheduled.compareAndSet(false, true)) {
                // If already scheduled, merge pending back in to avoid losing changes.
                synchronized (pendingLock) {
                    pendingWrites.putAll(writes);
                    pendingDeletes.addAll(deletes);
                }
                // If the batch finished and found the queue empty before the requeue, this call
                // starts the next one.
                if (!asyncSaveScheduled.get()) {
                    saveAsync();
                }
                return;
            }
            // The task clears the flag before it checks the queues, so changes put back during the
            // batch are picked up either by this check or by the caller that sees the flag already
            // false.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                sqlStorage.applySpawnerChanges(writes, deletes);
                asyncSaveScheduled.set(false);
                synchronized (pendingLock) {
                    if (!pendingWrites.isEmpty() || !pendingDeletes.isEmpty()) {
                        saveAsync();
                    }
                }
            });
            return;
        }
        // On the YML path each call replaces the snapshot, so a scheduled write ends up with the
        // newest copy.
        asyncSnapshot = new HashMap<>(dataByLocation);
        // If a write is already scheduled, this call returns, and its snapshot is written either
        // when that task reads it or by the follow-up run.
        if (!asyncSaveScheduled.compareAndSet(false, true)) {
            return;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // The snapshot is read once, so the reference check after the write shows whether a
            // newer one arrived in the meantime.
            Map<SpawnerKey, SpawnerData> snapshot = asyncSnapshot;
            writeSnapshot(snapshot);
            asyncSaveScheduled.set(false);
            if (asyncSnapshot != snapshot) {
                // Another snapshot was queued while saving; write again to capture it. saveAsync
                // copies the live map, so it runs on the main thread, which owns that map.
                plugin.getServer().getScheduler().runTask(plugin, this::saveAsync);
            }
        });
    }

    /**
     * The key uses block coordinates, but the index stores the given Location as is, so remove
     * must get an equal Location for the index entry to be dropped.
     */
    public void put(Location location, SpawnerData data) {
        SpawnerKey key = SpawnerKey.from(location);
        dataByLocation.put(key, data);
        addLocationCache(location);
        if (storageType != StorageType.YML && sqlStorage != null) {
            synchronized (pendingLock) {
                pendingWrites.put(key, data);
                pendingDeletes.remove(key);
            }
        }
    }

    /**
     * The lookup goes by block coordinates, so any location inside the block finds the entry.
     */
    public SpawnerData get(Location location) {
        return dataByLocation.get(SpawnerKey.from(location));
    }

    /**
     * Removing a key that is not present changes nothing in the map, but in SQL mode it still
     * queues a delete.
     */
    public void remove(Location location) {
        SpawnerKey key = SpawnerKey.from(location);
        dataByLocation.remove(key);
        removeLocationCache(location);
        if (storageType != StorageType.YML && sqlStorage != null) {
            synchronized (pendingLock) {
                pendingWrites.remove(key);
                pendingDeletes.add(key);
            }
        }
    }

    /**
     * Returns a read-only view of the live set, so later puts and removes show through it; an
     * empty list means the world has no indexed spawners.
     */
    public Collection<Location> getWorldLocations(World world) {
        Set<Location> cached = worldLocations.get(world.getName());
        if (cached == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(cached);
    }

    /**
     * chunkX and chunkZ are chunk coordinates, that is, block coordinates shifted right by 4.
     */
    public Collection<Location> getChunkLocations(World world, int chunkX, int chunkZ) {
        Map<String, Set<Location>> worldChunks = chunkLocations.get(world.getName());
        if (worldChunks == null) {
            return Collections.emptyList();
        }
        Set<Location> cached = worldChunks.get(chunkKey(chunkX, chunkZ));
        if (cached == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(cached);
    }

    /**
     * A read-only view of the live map, not a copy.
     */
    public Map<SpawnerKey, SpawnerData> getAll() {
        return Collections.unmodifiableMap(dataByLocation);
    }

    private String chunkKey(int chunkX, int chunkZ) {
        return chunkX + "," + chunkZ;
    }

    private void addLocationCache(Location location) {
        String worldName = location.getWorld().getName();
        worldLocations.computeIfAbsent(worldName, key -> new HashSet<>()).add(location);
        Map<String, Set<Location>> worldChunks = chunkLocations.computeIfAbsent(worldName, key -> new HashMap<>());
        // Shifting right by 4 floors the division by 16, so block x 17 gives chunk 1 and block x
        // -1 gives chunk -1.
        String chunkKey = chunkKey(location.getBlockX() >> 4, location.getBlockZ() >> 4);
        worldChunks.computeIfAbsent(chunkKey, key -> new HashSet<>()).add(location);
    }

    /**
     * Empty sets and maps are removed, so a world or chunk with no spawners has no entry left in
     * the indexes.
     */
    private void removeLocationCache(Location location) {
        String worldName = location.getWorld().getName();
        Set<Location> worldSet = worldLocations.get(worldName);
        if (worldSet != null) {
            worldSet.remove(location);
            if (worldSet.isEmpty()) {
                worldLocations.remove(worldName);
            }
        }
        Map<String, Set<Location>> worldChunks = chunkLocations.get(worldName);
        if (worldChunks != null) {
            String chunkKey = chunkKey(location.getBlockX() >> 4, location.getBlockZ() >> 4);
            Set<Location> chunkSet = worldChunks.get(chunkKey);
            if (chunkSet != null) {
                chunkSet.remove(location);
                if (chunkSet.isEmpty()) {
                    worldChunks.remove(chunkKey);
                }
            }
            if (worldChunks.isEmpty()) {
                chunkLocations.remove(worldName);
            }
        }
    }

    /**
     * Returns null if the key does not have exactly three parts, if the world is not loaded, or if
     * a part is not an integer.
     */
    private Location parseLocation(String worldName, String key) {
        String[] parts = key.split(",");
        if (parts.length != 3) {
            return null;
        }
        World world = plugin.getServer().getWorld(worldName);
        if (world == null) {
            return null;
        }
        try {
            int x = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            int z = Integer.parseInt(parts[2]);
            return new Location(world, x, y, z);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Unlike parseLocation it does not check the world, so data for unloaded worlds still gets a
     * key and stays in the map.
     */
    private SpawnerKey parseKey(String worldName, String key) {
        String[] parts = key.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            int x = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            int z = Integer.parseInt(parts[2]);
            return new SpawnerKey(worldName, x, y, z);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Rebuilds a block Location from a key, or returns null if the key's world is not loaded.
     */
    private Location parseLocation(SpawnerKey key) {
        if (key == null) {
            return null;
        }
        World world = plugin.getServer().getWorld(key.world);
        if (world == null) {
            return null;
        }
        return new Location(world, key.x, key.y, key.z);
    }

    /**
     * Keys compare by world name and block coordinates; the same values become the world section
     * and the "x,y,z" section in the YAML file.
     */
    public static final class SpawnerKey {
        final String world;
        final int x;
        final int y;
        final int z;

        public SpawnerKey(String world, int x, int y, int z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public static SpawnerKey from(Location location) {
            return new SpawnerKey(
                    location.getWorld().getName(),
                    location.getBlockX(),
                    location.getBlockY(),
                    location.getBlockZ()
            );
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SpawnerKey)) {
                return false;
            }
            SpawnerKey other = (SpawnerKey) obj;
            return x == other.x && y == other.y && z == other.z && world.equals(other.world);
        }

        @Override
        public int hashCode() {
            // Combines the fields with the multiplier 31, in line with equals, so equal keys get
            // equal hash codes.
            int result = world.hashCode();
            result = 31 * result + x;
            result = 31 * result + y;
            result = 31 * result + z;
            return result;
        }
    }

    /**
     * Returns null when mob is missing or is not an EntityType constant name; every other missing
     * field falls back to its default.
     */
    private SpawnerData readSpawnerData(ConfigurationSection section) {
        String mob = section.getString("mob");
        if (mob == null) {
            return null;
        }
        EntityType type;
        try {
            type = EntityType.valueOf(mob);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        int currentTier = section.getInt("current-tier", 0);
        // The unlocked tier defaults to the current tier.
        int unlockedTier = section.getInt("unlocked-tier", currentTier);
        int spawnDelay = section.getInt("spawn-delay", 200);
        int spawnCount = section.getInt("spawn-count", 4);
        int spawnRange = section.getInt("spawn-range", 4);
        int maxNearby = section.getInt("max-nearby", 6);
        // The stack count is raised to at least 1, so 0 or a negative value reads as 1.
        int stackCount = Math.max(1, section.getInt("stack-count", 1));
        List<SpawnerTier> tiers = new ArrayList<>();
        ConfigurationSection tierSection = section.getConfigurationSection("tiers");
        if (tierSection != null) {
            List<Integer> keys = new ArrayList<>();
            for (String key : tierSection.getKeys(false)) {
                try {
                    keys.add(Integer.parseInt(key));
                } catch (NumberFormatException ignored) {
                    // Ignore non-numeric keys.
                }
            }
            // Sorting numerically puts "2" before "10", and the lowest keys are kept up to
            // MAX_TIERS.
            Collections.sort(keys);
            for (int key : keys) {
                if (tiers.size() >= MAX_TIERS) {
                    break;
                }
                ConfigurationSection t = tierSection.getConfigurationSection(String.valueOf(key));
                if (t == null) {
                    continue;
                }
                String drop = t.getString("drop", "AIR");
                double price = t.getDouble("price", 0.0);
                // An unknown drop name becomes AIR, so the tier is kept rather than skipped.
                Material material = Material.matchMaterial(drop);
                if (material == null) {
                    material = Material.AIR;
                }
                tiers.add(new SpawnerTier(material, price));
            }
        }
        // Both tier indexes are clamped to 0 to size-1; with 3 tiers, 7 becomes 2 and -1 becomes
        // 0, and with no tiers both become 0.
        int safeCurrent = Math.min(Math.max(0, currentTier), Math.max(0, tiers.size() - 1));
        int safeUnlocked = Math.min(Math.max(0, unlockedTier), Math.max(0, tiers.size() - 1));
        String displayName = section.getString("display-name", null);
        return new SpawnerData(type, tiers, safeCurrent, spawnDelay, spawnCount, spawnRange, maxNearby, stackCount, safeUnlocked, displayName);
    }

    /**
     * Writes the fields that readSpawnerData reads, numbering the tiers 0 to n-1 in list order.
     */
    private void writeSpawnerData(ConfigurationSection section, SpawnerData data) {
        section.set("mob", data.getMobType().name());
        section.set("current-tier", data.getCurrentTier());
        section.set("unlocked-tier", data.getUnlockedTier());
        section.set("spawn-delay", data.getSpawnDelay());
        section.set("spawn-count", data.getSpawnCount());
        section.set("spawn-range", data.getSpawnRange());
        section.set("max-nearby", data.getMaxNearby());
        section.set("stack-count", data.getStackCount());
        // A null or empty display name is not written, and readSpawnerData reads it back as null.
        if (data.getDisplayName() != null && !data.getDisplayName().isEmpty()) {
            section.set("display-name", data.getDisplayName());
        }
        ConfigurationSection tierSection = section.createSection("tiers");
        List<SpawnerTier> tiers = data.getTiers();
        for (int i = 0; i < tiers.size(); i++) {
            SpawnerTier tier = tiers.get(i);
            ConfigurationSection t = tierSection.createSection(String.valueOf(i));
            t.set("drop", tier.getDrop().name());
            t.set("price", tier.getPrice());
        }
    }

    /**
     * Builds the same layout as save but in a local config, leaving the config field alone,
     * because it runs on the async task.
     */
    private void writeSnapshot(Map<SpawnerKey, SpawnerData> snapshot) {
        if (file == null) {
            file = new File(plugin.getDataFolder(), "spawners.yml");
        }
        FileConfiguration local = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        local.set("spawners", null);
        ConfigurationSection root = local.createSection("spawners");
        for (Map.Entry<SpawnerKey, SpawnerData> entry : snapshot.entrySet()) {
            SpawnerKey key = entry.getKey();
            ConfigurationSection worldSection = root.getConfigurationSection(key.world);
            if (worldSection == null) {
                worldSection = root.createSection(key.world);
            }
            ConfigurationSection section = worldSection.createSection(key.x + "," + key.y + "," + key.z);
            writeSpawnerData(section, entry.getValue());
        }
        try {
            local.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to save spawners to " + file.getName() + ": " + ex.getMessage());
        }
    }
}
