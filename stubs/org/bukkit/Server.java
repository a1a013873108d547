// Stand-in for the Paper API's org.bukkit.Server: one world, the players, plug-ins, scheduler and
// services; the console (standin.Console) drives it.
package org.bukkit;

import java.io.File;
import java.util.Collections;
import java.util.List;

import com.destroystokyo.paper.entity.ai.MobGoals;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final boolean echo;
    private final StringBuffer transcript = new StringBuffer();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final MobGoals mobGoals = new MobGoals();
    private final World world;

    public Server(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
        this.world = new World(this, "world", new File(folder, "world.txt"));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public MobGoals getMobGoals() {
        return mobGoals;
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public PluginCommand getPluginCommand(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(name) : null;
            if (command != null && plugin.isEnabled()) {
                return command;
            }
        }
        return null;
    }

    // stand-in: where the server's folder is (plug-in data folders and the world file live in it)
    public File getFolder() {
        return folder;
    }

    // stand-in: every line the server shows (player and console messages, logs) goes through here
    public void print(String line) {
        transcript.append(line).append('\n');
        if (echo) {
            System.out.println(line);
        }
    }

    public int transcriptLength() {
        return transcript.length();
    }

    public String transcriptFrom(int start) {
        return transcript.substring(start);
    }
}
