package org.garvania.betterSpawners.spawner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.garvania.betterSpawners.BetterSpawners;
import org.garvania.betterSpawners.data.SpawnerData;
import org.garvania.betterSpawners.data.SpawnerDataStore;
import org.garvania.betterSpawners.gui.SpawnerInfoGui;
import org.garvania.betterSpawners.gui.SpawnerTierGui;
import org.garvania.betterSpawners.integration.HologramManager;
import org.garvania.betterSpawners.integration.PaperMobGoals;
import org.garvania.betterSpawners.integration.WorldGuardHook;
import org.garvania.betterSpawners.util.MessageManager;
import org.garvania.betterSpawners.util.SpawnerItemCodec;

/**
 * Places, breaks, stacks and opens spawners, and does their spawning itself: vanilla spawns at
 * stored spawners are cancelled and the spawner task spawns instead.
 */
public class SpawnerManager implements Listener {
    private static final long TASK_PERIOD = 20L;
    /**
     * Vanilla spawners are active only with a player within 16 blocks.
     */
    private static final double PLAYER_RANGE_SQUARED = 16.0 * 16.0;

    private final BetterSpawners plugin;
    private final SpawnerDataStore dataStore;
    private final MessageManager messages;
    private final SpawnerItemCodec codec;
    private final HologramManager holograms;
    private final WorldGuardHook worldGuard;
    private final PaperMobGoals mobGoals;
    private final NamespacedKey spawnerKey;
    /**
     * Ticks left until each spawner is due. A spawner is added on its first task run.
     */
    private final Map<Location, Integer> countdowns = new HashMap<>();
    private final Random random = new Random();
    private SpawnerTierGui tierGui;
    private SpawnerInfoGui infoGui;
    private int taskId = -1;

    public SpawnerManager(BetterSpawners plugin, SpawnerDataStore dataStore) {
        this.plugin = plugin;
        this.dataStore = dataStore;
        this.messages = plugin.getMessages();
        this.codec = new SpawnerItemCodec(plugin);
        this.holograms = new HologramManager(plugin);
        this.worldGuard = new WorldGuardHook(plugin);
        this.mobGoals = new PaperMobGoals(plugin);
        // Renaming this key leaves mobs that are already spawned untracked.
        this.spawnerKey = new NamespacedKey(plugin, "spawner");
    }

    public void setTierGui(SpawnerTierGui tierGui) {
        this.tierGui = tierGui;
    }

    public void setInfoGui(SpawnerInfoGui infoGui) {
        this.infoGui = infoGui;
    }

    /**
     * The world is not read: the config has no per-world settings.
     */
    public SpawnerData createFromConfig(World world, EntityType type) {
        return new SpawnerData(type, Collections.emptyList(), 0,
                configInt(type, "spawn-delay", 200),
                configInt(type, "spawn-count", 4),
                configInt(type, "spawn-range", 4),
                configInt(type, "max-nearby", 6),
                1, 0, null);
    }

    public ItemStack createSpawnerItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = data.getDisplayName();
            if (name == null || name.isEmpty()) {
                meta.setDisplayName(formatEnum(data.getMobType().name()) + " Spawner");
            } else {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            }
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Mob: " + formatEnum(data.getMobType().name()));
            lore.add(ChatColor.GRAY + "Tier: " + (data.getCurrentTier() + 1) + "/" + data.getTiers().size());
            lore.add(ChatColor.GRAY + "Stack: " + data.getStackCount());
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        // Written after the name and lore are set back, since write reads the item's meta anew.
        codec.write(item, data);
        return item;
    }

    public void applySpawner(Block block, SpawnerData data) {
        BlockState state = block.getState();
        if (state instanceof CreatureSpawner) {
            CreatureSpawner spawner = (CreatureSpawner) state;
            spawner.setSpawnedType(data.getMobType());
            // getState is a snapshot, so the type reaches the world only through update.
            spawner.update();
        }
        holograms.update(block.getLocation(), data);
    }

    public void startSpawnerTask() {
        // The guard keeps this to a single repeating timer.
        if (taskId != -1) {
            return;
        }
        taskId = plugin.getServer().getScheduler()
            .runTaskTimer(plugin, this::tickSpawners, TASK_PERIOD, TASK_PERIOD)
            .getTaskId();
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!codec.hasData(item)) {
            return;
        }
        // Data that no longer decodes, e.g. an unknown mob, places as a plain spawner.
        SpawnerData data = codec.read(item);
        if (data == null) {
            return;
        }
        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        if (!worldGuard.canBuild(player, block.getLocation())) {
            event.setCancelled(true);
            player.sendMessage(messages.get("spawner.no-build"));
            return;
        }
        dataStore.put(block.getLocation(), data);
        applySpawner(block, data);
        dataStore.saveAsync();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // The type is checked too, so a block that replaced a stored spawner cannot drop one.
        if (block.getType() != Material.SPAWNER) {
            return;
        }
        Location location = block.getLocation();
        SpawnerData data = dataStore.get(location);
        if (data == null) {
            return;
        }
        Player player = event.getPlayer();
        if (!worldGuard.canBuild(player, location)) {
            event.setCancelled(true);
            player.sendMessage(messages.get("spawner.no-build"));
            return;
        }
        // The spawner item replaces the vanilla drops and experience, so breaking cannot be
        // used to farm them.
        event.setDropItems(false);
        event.setExpToDrop(0);
        block.getWorld().dropItemNaturally(location, createSpawnerItem(data));
        dataStore.remove(location);
        countdowns.remove(location);
        holograms.remove(location);
        dataStore.saveAsync();
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The off hand fires its own event, which would open the GUI a second time.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.SPAWNER) {
            return;
        }
        Location location = block.getLocation();
        SpawnerData data = dataStore.get(location);
        if (data == null) {
            return;
        }
        // Cancelled so that a held block is not placed against the spawner.
        event.setCancelled(true);
        Player player = event.getPlayer();

        ItemStack hand = player.getInventory().getItemInMainHand();
        SpawnerData held = codec.read(hand);
        if (held != null && held.getMobType() == data.getMobType()) {
            if (!worldGuard.canBuild(player, location)) {
                player.sendMessage(messages.get("spawner.no-build"));
                return;
            }
            // Only the stack grows; tiers, timing and name stay those of the placed spawner.
            SpawnerData stacked = new SpawnerData(
                data.getMobType(),
                data.getTiers(),
                data.getCurrentTier(),
                data.getSpawnDelay(),
                data.getSpawnCount(),
                data.getSpawnRange(),
                data.getMaxNearby(),
                data.getStackCount() + held.getStackCount(),
                data.getUnlockedTier(),
                data.getDisplayName()
            );
            if (hand.getAmount() > 1) {
                hand.setAmount(hand.getAmount() - 1);
                player.getInventory().setItemInMainHand(hand);
            } else {
                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
            }
            dataStore.put(location, stacked);
            applySpawner(block, stacked);
            dataStore.saveAsync();
            player.sendMessage(messages.get("spawner.stacked").replace("{stack}", String.valueOf(stacked.getStackCount())));
            return;
        }

        // The GUIs are set after construction, so either may still be missing.
        if (player.isSneaking()) {
            if (tierGui != null) {
                tierGui.open(player, location);
            }
        } else if (infoGui != null) {
            infoGui.open(player, location);
        }
    }

    @EventHandler
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        CreatureSpawner spawner = event.getSpawner();
        // Null when the spawn did not come from a spawner block.
        if (spawner == null) {
            return;
        }
        if (dataStore.get(spawner.getLocation()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        String tag = entity.getPersistentDataContainer().get(spawnerKey, PersistentDataType.STRING);
        if (tag == null) {
            return;
        }
        holograms.removeMob(entity);
        Location location = parseTag(entity.getWorld(), tag);
        if (location == null) {
            return;
        }
        // A spawner broken since the spawn leaves the mob's default drops.
        SpawnerData data = dataStore.get(location);
        if (data == null) {
            return;
        }
        Material drop = data.getCurrentDrop();
        if (drop == Material.AIR) {
            return;
        }
        event.getDrops().clear();
        event.getDrops().add(new ItemStack(drop));
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        World world = event.getWorld();
        for (Location location : dataStore.getChunkLocations(world, chunk.getX(), chunk.getZ())) {
            Block block = world.getBlockAt(location);
            // Stored locations whose block is no longer a spawner are skipped but stay in the store.
            if (block.getType() != Material.SPAWNER) {
                continue;
            }
            SpawnerData data = dataStore.get(location);
            if (data != null) {
                applySpawner(block, data);
            }
        }
    }

    private void tickSpawners() {
        for (World world : plugin.getServer().getWorlds()) {
            // Copied because the store's view is live and handlers run by spawnEntity could change
            // it.
            for (Location location : new ArrayList<>(dataStore.getWorldLocations(world))) {
                tickSpawner(world, location);
            }
        }
    }

    private void tickSpawner(World world, Location location) {
        // An unloaded spawner keeps its countdown and resumes where it stopped.
        if (!world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
            return;
        }
        if (world.getBlockAt(location).getType() != Material.SPAWNER) {
            return;
        }
        SpawnerData data = dataStore.get(location);
        if (data == null) {
            return;
        }
        int remaining = countdowns.getOrDefault(location, data.getSpawnDelay()) - (int) TASK_PERIOD;
        if (remaining > 0) {
            countdowns.put(location, remaining);
            return;
        }
        Location centre = location.clone().add(0.5, 0.5, 0.5);
        // Without a player near, the spawner stays due and spawns as soon as one arrives.
        if (!isPlayerNear(world, centre)) {
            countdowns.put(location, 0);
            return;
        }
        spawnMobs(world, location, centre, data);
        countdowns.put(location, data.getSpawnDelay());
    }

    private boolean isPlayerNear(World world, Location centre) {
        for (Player player : world.getPlayers()) {
            if (player.getLocation().distanceSquared(centre) <= PLAYER_RANGE_SQUARED) {
                return true;
            }
        }
        return false;
    }

    private void spawnMobs(World world, Location location, Location centre, SpawnerData data) {
        // A negative range from the config would make nextInt throw and stop every later spawner
        // in this run.
        int range = Math.max(0, data.getSpawnRange());
        int stack = data.getStackCount();
        int nearby = 0;
        for (Entity entity : world.getNearbyEntities(centre, range, range, range)) {
            if (entity.getType() == data.getMobType()) {
                nearby++;
            }
        }
        // Zero or less when the area is already full, and then the loop does not run.
        int amount = Math.min(data.getSpawnCount() * stack, data.getMaxNearby() * stack - nearby);
        if (amount <= 0) {
            return;
        }
        boolean disableTargeting = plugin.getConfig().getBoolean("mobs.disable-targeting", false);
        boolean disableMovement = plugin.getConfig().getBoolean("mobs.disable-movement", false);
        String tag = world.getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
        String name = data.getDisplayName();
        String line = name == null || name.isEmpty()
                ? formatEnum(data.getMobType().name())
                : ChatColor.translateAlternateColorCodes('&', name);

        for (int i = 0; i < amount; i++) {
            // One block above the spawner's level rather than at it, so a mob never lands inside
            // the spawner itself or inside a floor the spawner is set into.
            Location spot = new Location(world,
                    location.getBlockX() + random.nextInt(range * 2 + 1) - range + 0.5,
                    location.getBlockY() + 1,
                    location.getBlockZ() + random.nextInt(range * 2 + 1) - range + 0.5);
            Entity entity = world.spawnEntity(spot, data.getMobType());
            entity.getPersistentDataContainer().set(spawnerKey, PersistentDataType.STRING, tag);
            if (entity instanceof Mob && mobGoals.isAvailable()) {
                Mob mob = (Mob) entity;
                if (disableTargeting) {
                    mobGoals.disableTargetGoals(mob);
                }
                if (disableMovement) {
                    mobGoals.disableMoveAndLookGoals(mob);
                }
            }
            if (entity instanceof LivingEntity && holograms.isMobAvailable()) {
                holograms.updateMob((LivingEntity) entity, line);
            }
        }
    }

    /**
     * Reads a "world,x,y,z" tag back into a block location. A tag naming another world, e.g. for a
     * mob that went through a portal, gives null, as does anything malformed.
     */
    private Location parseTag(World world, String tag) {
        String[] parts = tag.split(",");
        if (parts.length != 4 || !parts[0].equals(world.getName())) {
            return null;
        }
        try {
            return new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * spawner.mobs.TYPE.key, else spawner.default.key, else the fallback the stores read with.
     */
    private int configInt(EntityType type, String key, int fallback) {
        int defaultValue = plugin.getConfig().getInt("spawner.default." + key, fallback);
        return plugin.getConfig().getInt("spawner.mobs." + type.name() + "." + key, defaultValue);
    }

    /**
     * Converts "CAVE_SPIDER" into "Cave Spider". Empty parts from repeated underscores are
     * skipped.
     */
    private String formatEnum(String name) {
        String[] parts = name.toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }
}
