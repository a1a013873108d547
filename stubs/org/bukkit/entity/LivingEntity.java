// Stand-in for the Paper API's org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class LivingEntity extends Entity {
    public LivingEntity(World world, EntityType type, Location location) {
        super(world, type, location);
    }
}
