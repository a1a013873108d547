// Stand-in for the Paper API's org.bukkit.World: blocks (kept in a plain text file between runs),
// loaded chunks and entities.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    // chunks within this distance of a player (and of chunk 0,0 at start) are loaded
    public static final int VIEW_DISTANCE = 2;

    private final Server server;
    private final String name;
    private final File file;
    private final Map<String, Block> blocks = new LinkedHashMap<>();
    private final Map<String, Chunk> loadedChunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name, File file) {
        this.server = server;
        this.name = name;
        this.file = file;
        for (int x = -VIEW_DISTANCE; x <= VIEW_DISTANCE; x++) {
            for (int z = -VIEW_DISTANCE; z <= VIEW_DISTANCE; z++) {
                loadedChunks.put(x + "," + z, new Chunk(this, x, z));
            }
        }
        load();
    }

    public String getName() {
        return name;
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.values().toArray(new Chunk[0]);
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.containsKey(x + "," + z);
    }

    // loads the chunk if it is not yet loaded, firing ChunkLoadEvent as a server does
    public boolean loadChunk(int x, int z) {
        if (!isChunkLoaded(x, z)) {
            Chunk chunk = new Chunk(this, x, z);
            loadedChunks.put(x + "," + z, chunk);
            // Paper marks a freshly generated chunk as new; here the event always says the chunk
            // is not new.
            server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, false));
        }
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // Bukkit drops the item at a small random offset from the location; this stub uses the
        // exact spot.
        Item drop = new Item(this, location.clone(), item);
        entities.add(drop);
        return drop;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity;
        if (type == EntityType.ITEM || !type.isAlive()) {
            entity = new Entity(this, type, location.clone());
        } else {
            // every spawnable living type is a Mob here; players join through the console
            entity = new Mob(this, type, location.clone());
        }
        entities.add(entity);
        return entity;
    }

    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Bukkit tests each entity's bounding box against the box; this stub tests only the
            // entity's position.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    // stand-in: how an entity enters and leaves the world
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Collection<Block> getStoredBlocks() {
        return new ArrayList<>(blocks.values());
    }

    // one line per block that is not air: "x y z MATERIAL [SPAWNED_TYPE]"
    public void save() {
        StringBuilder out = new StringBuilder();
        for (Block block : blocks.values()) {
            if (block.getType() != Material.AIR) {
                out.append(block.getX()).append(' ').append(block.getY()).append(' ').append(block.getZ())
                        .append(' ').append(block.getType().name());
                if (block.getStoredSpawnedType() != null) {
                    out.append(' ').append(block.getStoredSpawnedType().name());
                }
                out.append('\n');
            }
        }
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            server.print("[WARNING] Could not save the world: " + ex.getMessage());
        }
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 4) {
                    continue;
                }
                Block block = getBlockAt(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                block.setType(Material.valueOf(parts[3]));
                if (parts.length > 4) {
                    block.setStoredSpawnedType(EntityType.valueOf(parts[4]));
                }
            }
        } catch (IOException | IllegalArgumentException ex) {
            server.print("[WARNING] Could not read the world file: " + ex.getMessage());
        }
    }
}
