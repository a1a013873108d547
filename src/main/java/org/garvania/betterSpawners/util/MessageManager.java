package org.garvania.betterSpawners.util;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Player-facing texts from messages.yml in the data folder.
 */
public class MessageManager {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration messages;

    public MessageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "messages.yml");
        reload();
    }

    public void reload() {
        // Copied only when missing, so a server's edited file is never overwritten.
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A missing key is answered with the key itself, so a typo shows up in chat instead of an
     * empty line.
     */
    public String get(String key) {
        String text = messages.getString(key);
        if (text == null) {
            return key;
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
