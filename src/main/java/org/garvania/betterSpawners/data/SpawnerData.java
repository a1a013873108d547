/*
 * Holds one spawner's settings as an immutable value: mob type, tier list, current and unlocked
 * tier, spawn delay, count, range, nearby cap, stack count and display name. The constructor
 * copies the tier list and normalizes two values, setting stack count to at least 1 and unlocked
 * tier to at least the current tier and never below 0. The current drop is looked up from the tier
 * list with the index clamped into range.
 */
package org.garvania.betterSpawners.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class SpawnerData {

    private final EntityType mobType;
    private final List<SpawnerTier> tiers;
    private final int currentTier;
    private final int spawnDelay;
    private final int spawnCount;
    private final int spawnRange;
    private final int maxNearby;
    private final int stackCount;
    private final int unlockedTier;
    private final String displayName;

    public SpawnerData(EntityType mobType, List<SpawnerTier> tiers, int currentTier, int spawnDelay, int spawnCount, int spawnRange, int maxNearby, int stackCount, int unlockedTier, String displayName) {
        this.mobType = mobType; // mob type configured for spawner
        this.tiers = new ArrayList<>(tiers); // copy to avoid later mutation by callers
        this.currentTier = currentTier;
        this.spawnDelay = spawnDelay;
        this.spawnCount = spawnCount;
        this.spawnRange = spawnRange;
        this.maxNearby = maxNearby;
        // For example, a stack count of 0 or -3 is stored as 1.
        this.stackCount = Math.max(1, stackCount);
        // For example, currentTier 2 with unlockedTier 1 gives 2, and currentTier -1 with
        // unlockedTier -5 gives 0.
        this.unlockedTier = Math.max(currentTier, Math.max(0, unlockedTier));
        this.displayName = displayName;
    }

    public EntityType getMobType() { // entity type produced by this spawner
        return mobType;
    }

    public List<SpawnerTier> getTiers() { // defensive copy to protect internal state
        return new ArrayList<>(tiers);
    }

    public int getCurrentTier() {
        return currentTier;
    }

    public Material getCurrentDrop() { // resolve drop material for active tier
        // An empty tier list yields AIR instead of an index error.
        if (tiers.isEmpty()) {
            return Material.AIR;
        }
        // The current tier is not checked against the list size, so it is clamped here: with 3
        // tiers, currentTier 5 gives index 2 and currentTier -1 gives index 0.
        int index = Math.max(0, Math.min(currentTier, tiers.size() - 1));
        return tiers.get(index).getDrop();
    }

    public int getSpawnDelay() {
        return spawnDelay;
    }

    public int getSpawnCount() {
        return spawnCount;
    }

    public int getSpawnRange() {
        return spawnRange;
    }

    public int getMaxNearby() {
        return maxNearby;
    }

    public int getStackCount() {
        return stackCount;
    }

    public int getUnlockedTier() {
        return unlockedTier;
    }

    public String getDisplayName() {
        return displayName;
    }
}
