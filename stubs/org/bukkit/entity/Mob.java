// Stand-in for the Paper API's org.bukkit.entity.Mob: a living entity driven by goals (see
// com.destroystokyo.paper.entity.ai.MobGoals).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Mob extends LivingEntity {
    public Mob(World world, EntityType type, Location location) {
        super(world, type, location);
    }
}
