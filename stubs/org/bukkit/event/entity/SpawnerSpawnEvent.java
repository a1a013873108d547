// Stand-in for the Paper API's org.bukkit.event.entity.SpawnerSpawnEvent: a spawner block is
// about to spawn a mob; cancelled, the mob goes away again.
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class SpawnerSpawnEvent extends Event implements Cancellable {
    private final CreatureSpawner spawner;
    private boolean cancelled;

    public SpawnerSpawnEvent(Entity spawnee, CreatureSpawner spawner) {
        this.spawner = spawner;
    }

    public CreatureSpawner getSpawner() {
        return spawner;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
