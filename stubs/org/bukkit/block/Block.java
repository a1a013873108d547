// Stand-in for the Paper API's org.bukkit.block.Block: one position of a world with its material
// and, for a spawner, the mob it shows.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private EntityType spawnedType;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        // a new block starts with an empty spawner, as a placed spawner does
        this.spawnedType = null;
    }

    public BlockState getState() {
        return type == Material.SPAWNER ? new CreatureSpawner(this, spawnedType) : new BlockState(this);
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    // stand-in: the spawner's mob as stored in the world (read by the world file and the console)
    public EntityType getStoredSpawnedType() {
        return spawnedType;
    }

    public void setStoredSpawnedType(EntityType spawnedType) {
        this.spawnedType = spawnedType;
    }
}
