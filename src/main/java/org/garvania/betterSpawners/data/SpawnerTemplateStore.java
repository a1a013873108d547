/*
 * Keeps spawner templates in an insertion-ordered in-memory map keyed by random UUID strings, and
 * persists them either to a SQL backend or to spawners.yml in the plugin data folder. SQL is used
 * whenever the storage type is not YML and a SqlStorage was given; otherwise the YAML file is
 * used. In SQL mode, add, update and remove also queue per-id writes and deletes under
 * pendingLock, and saveAsync drains that queue into one background batch. In YAML mode, saveAsync
 * copies the whole map and rewrites the file on an async task. The asyncSaveScheduled flag keeps a
 * second background save from being scheduled while one is pending, and load must run before the
 * map holds anything.
 */
package org.garvania.betterSpawners.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnerTemplateStore {
    /**
     * Tiers past the fourth, in ascending key order, are dropped when read from YAML.
     */
    private static final int MAX_TIERS = 4;

    /**
     * Holder that pairs an id and name with a SpawnerData; it stores the given data reference as
     * is, and updates replace the whole Template.
     */
    public static class Template {
        private final String id;
        private final String name;
        private final SpawnerData data;

        public Template(String id, String name, SpawnerData data) {
            this.id = id;
            this.name = name;
            this.data = data;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public SpawnerData getData() {
            return data;
        }
    }

    private final JavaPlugin plugin;
    private final StorageType storageType;
    private final SqlStorage sqlStorage;
    /**
     * Insertion order decides the order in which template sections are written to YAML.
     */
    private final Map<String, Template> templates = new LinkedHashMap<>();
    private final Object pendingLock = new Object();
    /**
     * Filled only in SQL mode; add and update remove the id from pendingDeletes and remove drops
     * it from here, so an id sits in at most one of the two.
     */
    private final Map<String, Template> pendingWrites = new LinkedHashMap<>();
    private final Set<String> pendingDeletes = new HashSet<>();
    /**
     * Volatile so the background writer sees the latest copy; it compares the reference after
     * writing to detect a newer snapshot.
     */
    private volatile Map<String, Template> asyncSnapshot;
    /**
     * True from the moment a background save is scheduled until that task has finished its write.
     */
    private final AtomicBoolean asyncSaveScheduled = new AtomicBoolean(false);
    private File file;
    private FileConfiguration config;

    public SpawnerTemplateStore(JavaPlugin plugin, StorageType storageType, SqlStorage sqlStorage) {
        this.plugin = plugin;
        // A null storage type falls back to YML.
        this.storageType = storageType == null ? StorageType.YML : storageType;
        this.sqlStorage = sqlStorage;
    }

    public void load() {
        // SQL mode replaces the whole map from the database and never touches the file or config
        // fields.
        if (storageType != StorageType.YML && sqlStorage != null) {
            templates.clear();
            templates.putAll(sqlStorage.loadTemplates());
            return;
        }
        if (file == null) {
            file = new File(plugin.getDataFolder(), "spawners.yml");
        }
        if (!file.exists()) {
            // Copies the bundled default file if the jar has one; if it is still missing, an empty
            // templates section is written and nothing is loaded.
            plugin.saveResource("spawners.yml", false);
            if (!file.exists()) {
                config = new YamlConfiguration();
                save();
                return;
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
        templates.clear();
        ConfigurationSection root = config.getConfigurationSection("templates");
        if (root == null) {
            return;
        }
        // Only direct child ids are read; entries without a data section or with an unusable mob
        // are skipped silently.
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            if (section == null) {
                continue;
            }
            // The default name "Spawner" also serves as the fallback display name for the data.
            String name = section.getString("name", "Spawner");
            ConfigurationSection dataSection = section.getConfigurationSection("data");
            if (dataSection == null) {
                continue;
            }
            SpawnerData data = readSpawnerData(dataSection, name);
            if (data != null) {
                templates.put(id, new Template(id, name, data));
            }
        }
    }

    public void save() {
        if (storageType != StorageType.YML && sqlStorage != null) {
            // The SQL layer gets a copy of the map rather than the live one.
            sqlStorage.saveTemplates(new LinkedHashMap<>(templates));
            return;
        }
        if (file == null) {
            file = new File(plugin.getDataFolder(), "spawners.yml");
        }
        // Reloading the file before writing keeps keys outside "templates"; clearing that section
        // first makes removed templates disappear from disk.
        config = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        config.set("templates", null);
        ConfigurationSection root = config.createSection("templates");
        for (Template template : templates.values()) {
            ConfigurationSection section = root.createSection(template.getId());
            section.set("name", template.getName());
            ConfigurationSection dataSection = section.createSection("data");
            writeSpawnerData(dataSection, template.getData());
        }
        try {
            config.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to save templates to " + file.getName() + ": " + ex.getMessage());
        }
    }

    public void saveAsync() {
        // Moves the queued changes into local copies under the lock, so edits made afterwards go
        // into a later batch.
        if (storageType != StorageType.YML && sqlStorage != null) {
            Map<String, Template> writes = new LinkedHashMap<>();
            Set<String> deletes = new HashSet<>();
            synchronized (pendingLock) {
                if (pendingWrites.isEmpty() && pendingDeletes.isEmpty()) {
                    return;
                }
                writes.putAll(pendingWrites);
                deletes.addAll(pendingDeletes);
                pendingWrites.clear();
                pendingDeletes.clear();
            }
            // Only the caller that flips the flag from false to true schedules the task.
            if (!asyncSaveScheduled.compareAndSet(false, true)) {
                // A save is already running; requeue the changes so it picks them up afterwards.
                synchronized (pendingLock) {
                    pendingWrites.putAll(writes);
                    pendingDeletes.addAll(deletes);
                }
                // If it finished and found the queue empty before the requeue, this call starts
                // the next batch.
                if (!asyncSaveScheduled.get()) {
                    saveAsync();
                }
                return;
            }
            // The batch runs off the main thread; writes and deletes are local copies, so reading
            // them needs no lock.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                sqlStorage.applyTemplateChanges(writes, deletes);
                // The flag is cleared before the queue is rechecked; anything queued while the
                // batch ran starts another round from this async thread.
                asyncSaveScheduled.set(false);
                synchronized (pendingLock) {
                    if (!pendingWrites.isEmpty() || !pendingDeletes.isEmpty()) {
                        saveAsync();
                    }
                }
            });
            return;
        }
        // A snapshot is taken on every call, even while a write is in flight, so the running
        // task's follow-up sees the newest copy.
        asyncSnapshot = new LinkedHashMap<>(templates);
        if (!asyncSaveScheduled.compareAndSet(false, true)) {
            return;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // The field is read once so that the later identity check compares against exactly
            // what was written.
            Map<String, Template> snapshot = asyncSnapshot;
            writeSnapshot(snapshot);
            asyncSaveScheduled.set(false);
            // A newer snapshot was taken while writing; write again. saveAsync copies the live map,
            // so it runs on the main thread, which owns that map.
            if (asyncSnapshot != snapshot) {
                plugin.getServer().getScheduler().runTask(plugin, this::saveAsync);
            }
        });
    }

    /**
     * Stores the template under a fresh UUID and, in SQL mode, queues it as a write that cancels
     * any pending delete; nothing reaches storage until save or saveAsync.
     */
    public Template addTemplate(String name, SpawnerData data) {
        String id = UUID.randomUUID().toString();
        Template template = new Template(id, name, data);
        templates.put(id, template);
        if (storageType != StorageType.YML && sqlStorage != null) {
            synchronized (pendingLock) {
                pendingWrites.put(id, template);
                pendingDeletes.remove(id);
            }
        }
        return template;
    }

    /**
     * Puts the template whether or not the id exists; an unknown id adds a new entry at the end of
     * the order, while a known id keeps its position.
     */
    public void updateTemplate(String id, String name, SpawnerData data) {
        Template template = new Template(id, name, data);
        templates.put(id, template);
        if (storageType != StorageType.YML && sqlStorage != null) {
            synchronized (pendingLock) {
                pendingWrites.put(id, template);
                pendingDeletes.remove(id);
            }
        }
    }

    /**
     * In SQL mode a delete is queued even for an id that was never stored.
     */
    public void removeTemplate(String id) {
        templates.remove(id);
        if (storageType != StorageType.YML && sqlStorage != null) {
            synchronized (pendingLock) {
                pendingWrites.remove(id);
                pendingDeletes.add(id);
            }
        }
    }

    public Collection<Template> getTemplates() {
        // Read-only view backed by the live map, so it reflects later additions and removals.
        return Collections.unmodifiableCollection(templates.values());
    }

    public Template getTemplate(String id) {
        // Returns null for an unknown id.
        return templates.get(id);
    }

    /**
     * Returns null when "mob" is absent or is not the exact name of an EntityType constant; every
     * other field falls back to a default.
     */
    private SpawnerData readSpawnerData(ConfigurationSection section, String fallbackName) {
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
        // The stack count is floored at 1, so 0 or a negative value becomes 1.
        int stackCount = Math.max(1, section.getInt("stack-count", 1));
        String displayName = section.getString("display-name", fallbackName);
        List<SpawnerTier> tiers = new ArrayList<>();
        ConfigurationSection tierSection = section.getConfigurationSection("tiers");
        if (tierSection != null) {
            // Tier keys are parsed as integers and sorted numerically, and non-numeric keys are
            // dropped; for keys 3, 1, x, 0, 7, 2 this yields 0, 1, 2, 3, and 7 is cut off by the
            // tier limit.
            List<Integer> keys = new ArrayList<>();
            for (String key : tierSection.getKeys(false)) {
                try {
                    keys.add(Integer.parseInt(key));
                } catch (NumberFormatException ignored) {
                }
            }
            Collections.sort(keys);
            for (int index : keys) {
                if (tiers.size() >= MAX_TIERS) {
                    break;
                }
                ConfigurationSection t = tierSection.getConfigurationSection(String.valueOf(index));
                if (t == null) {
                    continue;
                }
                // A missing or unrecognised drop name becomes AIR, and a missing price becomes 0.
                String drop = t.getString("drop", "AIR");
                double price = t.getDouble("price", 0.0D);
                Material material = Material.matchMaterial(drop);
                if (material == null) {
                    material = Material.AIR;
                }
                tiers.add(new SpawnerTier(material, price));
            }
        }
        // Both tiers are clamped to between 0 and the last tier index; with 3 tiers, 7 becomes 2
        // and -1 becomes 0, and with no tiers both become 0.
        int safeCurrent = Math.min(Math.max(0, currentTier), Math.max(0, tiers.size() - 1));
        int safeUnlocked = Math.min(Math.max(0, unlockedTier), Math.max(0, tiers.size() - 1));
        return new SpawnerData(type, tiers, safeCurrent, spawnDelay, spawnCount, spawnRange, maxNearby, stackCount,
                safeUnlocked, displayName);
    }

    /**
     * Tiers are written under keys 0 to n-1 by list position, so gaps in the original key numbers
     * are closed on the next save.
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
        // An empty or null display name is left out, so reading falls back to the template name.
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
     * Same layout as save, but built in a local config so the background thread never touches the
     * shared config field.
     */
    private void writeSnapshot(Map<String, Template> snapshot) {
        if (file == null) {
            file = new File(plugin.getDataFolder(), "spawners.yml");
        }
        FileConfiguration local = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        local.set("templates", null);
        ConfigurationSection root = local.createSection("templates");
        for (Template template : snapshot.values()) {
            ConfigurationSection section = root.createSection(template.getId());
            section.set("name", template.getName());
            ConfigurationSection dataSection = section.createSection("data");
            writeSpawnerData(dataSection, template.getData());
        }
        try {
            local.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to save templates to " + file.getName() + ": " + ex.getMessage());
        }
    }
}
