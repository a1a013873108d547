// Stand-in for the Paper API's org.bukkit.entity.Entity: type, place, height, dead flag and
// persistent data.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final World world;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean dead;

    public Entity(World world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location;
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    /**
     * This stub uses fixed heights: 0.25 for items and 1.8 for every other type. Paper gives each
     * entity type its own height.
     */
    public double getHeight() {
        return type == EntityType.ITEM ? 0.25 : 1.8;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        world.removeEntity(this);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
