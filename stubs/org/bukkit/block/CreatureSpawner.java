// Stand-in for the Paper API's org.bukkit.block.CreatureSpawner: a spawner block's state.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
    private EntityType spawnedType;

    public CreatureSpawner(Block block, EntityType spawnedType) {
        super(block);
        this.spawnedType = spawnedType;
    }

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedType(EntityType spawnedType) {
        this.spawnedType = spawnedType;
    }

    // like the real one, a snapshot only reaches the world when the block is still what it was
    @Override
    public boolean update() {
        if (!super.update()) {
            return false;
        }
        block.setStoredSpawnedType(spawnedType);
        return true;
    }
}
