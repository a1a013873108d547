/*
 * Stores a spawner's settings on an item by turning SpawnerData into YAML text and keeping it as
 * one string entry in the item's persistent data container. write encodes and stores the text,
 * read fetches and decodes it, and hasData only tests whether the entry is there. The key is built
 * once in the constructor and shared by all three methods. Decoding fills missing fields with
 * defaults, and it returns null when the text cannot be parsed or the mob type is unknown.
 */
package org.garvania.betterSpawners.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.garvania.betterSpawners.data.SpawnerData;
import org.garvania.betterSpawners.data.SpawnerTier;

public class SpawnerItemCodec {
    
    private final NamespacedKey dataKey;
    
    public SpawnerItemCodec(JavaPlugin plugin) {
        // The key is scoped to the plugin, so an entry named "spawner-data" from another plugin
        // does not collide with this one.
        this.dataKey = new NamespacedKey(plugin, "spawner-data");
    }
    
    /**
     * Write SpawnerData to an ItemStack's metadata
     */
    public void write(ItemStack item, SpawnerData data) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String encoded = encode(data);
        container.set(dataKey, PersistentDataType.STRING, encoded);
        // Bukkit's getItemMeta hands back a copy, so without setting it back the stored string
        // would never reach the item.
        item.setItemMeta(meta);
    }
    
    /**
     * Read SpawnerData from an ItemStack's metadata
     */
    public SpawnerData read(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String encoded = container.get(dataKey, PersistentDataType.STRING);
        
        // An empty stored string is treated the same as no entry, so decode never sees blank text.
        if (encoded == null || encoded.isEmpty()) return null;
        
        return decode(encoded);
    }
    
    /**
     * Check if an ItemStack contains spawner data
     */
    public boolean hasData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // This only checks that a string is present, so it can return true for an item whose read
        // still returns null, such as one holding an empty string or text that does not parse.
        return container.has(dataKey, PersistentDataType.STRING);
    }
    
    /**
     * Encode SpawnerData to YAML string
     */
    private String encode(SpawnerData data) {
        YamlConfiguration yaml = new YamlConfiguration();
        
        yaml.set("mob", data.getMobType().name());
        yaml.set("current-tier", data.getCurrentTier());
        yaml.set("unlocked-tier", data.getUnlockedTier());
        yaml.set("spawn-delay", data.getSpawnDelay());
        yaml.set("spawn-count", data.getSpawnCount());
        yaml.set("spawn-range", data.getSpawnRange());
        yaml.set("max-nearby", data.getMaxNearby());
        yaml.set("stack-count", data.getStackCount());
        
        // A null or empty display name is left out, and decode then gives back null for it.
        if (data.getDisplayName() != null && !data.getDisplayName().isEmpty()) {
            yaml.set("display-name", data.getDisplayName());
        }
        
        List<SpawnerTier> tiers = data.getTiers();
        for (int i = 0; i < tiers.size(); i++) {
            SpawnerTier tier = tiers.get(i);
            // Each tier is keyed by its list index, for example "tiers.0.drop" and
            // "tiers.1.price", which decode uses to rebuild the order.
            yaml.set("tiers." + i + ".drop", tier.getDrop().name());
            yaml.set("tiers." + i + ".price", tier.getPrice());
        }
        
        return yaml.saveToString();
    }
    
    /**
     * Decode YAML string to SpawnerData
     */
    private SpawnerData decode(String encoded) {
        YamlConfiguration yaml = new YamlConfiguration();
        
        try {
            yaml.loadFromString(encoded);
        } catch (Exception e) {
            return null;
        }
        
        String mobType = yaml.getString("mob");
        if (mobType == null) return null;
        
        EntityType mob;
        try {
            mob = EntityType.valueOf(mobType);
        } catch (IllegalArgumentException e) {
            return null;
        }
        
        int currentTier = yaml.getInt("current-tier", 0);
        // Without a stored unlocked tier, it falls back to the current tier, so current-tier 2
        // decodes as unlocked 2.
        int unlockedTier = yaml.getInt("unlocked-tier", currentTier);
        int spawnDelay = yaml.getInt("spawn-delay", 200);
        int spawnCount = yaml.getInt("spawn-count", 4);
        int spawnRange = yaml.getInt("spawn-range", 4);
        int maxNearby = yaml.getInt("max-nearby", 6);
        // Stored counts of zero or below are raised to 1.
        int stackCount = Math.max(1, yaml.getInt("stack-count", 1));
        String displayName = yaml.getString("display-name", null);
        
        List<SpawnerTier> tiers = new ArrayList<>();
        if (yaml.isConfigurationSection("tiers")) {
            List<Integer> tierIndices = new ArrayList<>();
            
            for (String key : yaml.getConfigurationSection("tiers").getKeys(false)) {
                try {
                    // Section keys that are not whole numbers are skipped, not treated as errors.
                    tierIndices.add(Integer.parseInt(key));
                } catch (NumberFormatException ignored) {}
            }
            
            // The indices are sorted as numbers, so 2 comes before 10. Sorting them as strings
            // would give 10 before 2.
            tierIndices.sort(Integer::compareTo);
            
            for (int i : tierIndices) {
                String dropName = yaml.getString("tiers." + i + ".drop", "AIR");
                double price = yaml.getDouble("tiers." + i + ".price", 0);
                Material drop = Material.matchMaterial(dropName);
                // A drop name that matches no material becomes AIR, so one bad tier does not fail
                // the whole decode. A missing price likewise defaults to 0.
                if (drop == null) drop = Material.AIR;
                tiers.add(new SpawnerTier(drop, price));
            }
        }
        
        return new SpawnerData(mob, tiers, currentTier, spawnDelay, spawnCount, spawnRange, maxNearby, stackCount, unlockedTier, displayName);
    }
}
