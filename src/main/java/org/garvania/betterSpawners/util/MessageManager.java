package org.garvania.betterSpawners.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Player-facing texts from messages.yml in the data folder. The jar's copy backs every key the
 * file lacks, so a file from an older version still gets the newer messages.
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
        InputStream stream = plugin.getResource("messages.yml");
        if (stream == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            messages.setDefaults(YamlConfiguration.loadConfiguration(reader));
        } catch (IOException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to read the bundled messages.yml: " + ex.getMessage());
        }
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
