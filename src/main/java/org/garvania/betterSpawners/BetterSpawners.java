/*
 * Starts and stops the spawner plugin. On enable it reads the storage type from config, builds the
 * shared SQL storage, the spawner and template stores, the Vault hook, the spawner manager and
 * four GUIs, registers them all as event listeners and binds the bspawner command. It then loads
 * both stores, re-applies stored data to spawner blocks in chunks that are already loaded, and
 * starts the spawner task. On disable it saves both stores. The enable steps run in a fixed order
 * because later steps read what earlier ones set up.
 */
package org.garvania.betterSpawners;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;
import org.garvania.betterSpawners.command.SpawnerCommand;
import org.garvania.betterSpawners.data.SpawnerData;
import org.garvania.betterSpawners.data.SpawnerDataStore;
import org.garvania.betterSpawners.data.SpawnerTemplateStore;
import org.garvania.betterSpawners.data.SqlStorage;
import org.garvania.betterSpawners.data.StorageType;
import org.garvania.betterSpawners.gui.SpawnerCreateGui;
import org.garvania.betterSpawners.gui.SpawnerInfoGui;
import org.garvania.betterSpawners.gui.SpawnerLibraryGui;
import org.garvania.betterSpawners.gui.SpawnerTierGui;
import org.garvania.betterSpawners.integration.VaultHook;
import org.garvania.betterSpawners.spawner.SpawnerManager;
import org.garvania.betterSpawners.util.MessageManager;

public final class BetterSpawners extends JavaPlugin {

    private MessageManager messages;
    private SpawnerDataStore dataStore;
    private SpawnerTemplateStore templateStore;

    private SpawnerManager spawnerManager;
    private SpawnerCreateGui createGui;
    private SpawnerLibraryGui libraryGui;
    private SpawnerTierGui tierGui;
    private SpawnerInfoGui infoGui;

    private VaultHook vaultHook;

    private SqlStorage sqlStorage;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        this.messages = new MessageManager(this);
        // The "storage.type" setting picks the backend, falling back to "yml" when it is missing;
        // the same value goes to the SQL storage and both stores so they all use one backend.
        StorageType storageType = StorageType.fromString(getConfig().getString("storage.type", "yml"));
        this.sqlStorage = new SqlStorage(this, storageType);
        // The SQL storage is initialized before the two stores that are handed it are built.
        this.sqlStorage.initialize();
        this.dataStore = new SpawnerDataStore(this, storageType, sqlStorage);
        this.templateStore = new SpawnerTemplateStore(this, storageType, sqlStorage);
        this.vaultHook = new VaultHook(this);

        this.spawnerManager = new SpawnerManager(this, dataStore);
        this.createGui = new SpawnerCreateGui(this, spawnerManager, templateStore);
        this.libraryGui = new SpawnerLibraryGui(templateStore, spawnerManager, createGui);
        this.tierGui = new SpawnerTierGui(this, dataStore, spawnerManager, vaultHook);
        this.infoGui = new SpawnerInfoGui(this, dataStore, tierGui);
        // The tier and info GUIs take the spawner manager in their constructors, so the manager is
        // built first and gets them through setters afterwards.
        spawnerManager.setTierGui(tierGui);
        spawnerManager.setInfoGui(infoGui);

        getServer().getPluginManager().registerEvents(spawnerManager, this);
        getServer().getPluginManager().registerEvents(createGui, this);
        getServer().getPluginManager().registerEvents(libraryGui, this);
        getServer().getPluginManager().registerEvents(tierGui, this);
        getServer().getPluginManager().registerEvents(infoGui, this);

        SpawnerCommand command = new SpawnerCommand(this, createGui, libraryGui, dataStore, messages);
        // getCommand returns null when the command is not declared for the plugin; the guard skips
        // binding instead of throwing.
        if (getCommand("bspawner") != null) {
            getCommand("bspawner").setExecutor(command);
            getCommand("bspawner").setTabCompleter(command);
        }

        dataStore.load(); // load existing spawner data
        templateStore.load();
        // This must follow dataStore.load() so that the chunk lookups see stored entries; it only
        // covers chunks loaded at this moment.
        restoreLoadedSpawners();
        // The task starts last, once spawner data is loaded and applied.
        spawnerManager.startSpawnerTask(); // start the spawner task
    }

    @Override
    public void onDisable() {
        dataStore.save(); // persist spawner data when the plugin is disabled
        templateStore.save();
    }

    public MessageManager getMessages() {
        return messages;
    }

    // re-applies stored spawner data to spawner blocks in chunks that are already loaded
    private void restoreLoadedSpawners() {
        for (World world : getServer().getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                for (Location location : dataStore.getChunkLocations(world, chunk.getX(), chunk.getZ())) {
                    Block block = world.getBlockAt(location);
                    // Locations whose block is no longer a spawner are skipped, and their stored
                    // data is left untouched.
                    if (block.getType() != Material.SPAWNER) {
                        continue;
                    }
                    SpawnerData data = dataStore.get(location);
                    // Only locations that have data in the store are applied.
                    if (data != null) {
                        spawnerManager.applySpawner(block, data);
                    }
                }
            }
        }
    }
}
