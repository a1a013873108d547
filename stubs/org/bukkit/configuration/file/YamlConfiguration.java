// Stand-in for the Paper API's org.bukkit.configuration.file.YamlConfiguration (written from the plug-in's calls; see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final Yaml yaml;

    /**
     * This stub builds its Yaml from SafeConstructor and a plain Representer, so it handles only
     * plain YAML values. Bukkit's own constructor and representer also write
     * ConfigurationSerializable objects such as ItemStacks and rebuild them from their == key.
     */
    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        LoaderOptions loaderOptions = new LoaderOptions();
        // SafeConstructor: stored files and item data must never build arbitrary classes.
        yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions,
                loaderOptions);
    }

    @Override
    public String saveToString() {
        Map<String, Object> tree = toMap(this);
        return tree.isEmpty() ? "" : yaml.dump(tree);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml.load(contents == null ? "" : contents);
        } catch (MarkedYAMLException e) {
            // SnakeYAML's own message spans several lines; keep the problem and where it is.
            String where = e.getProblemMark() == null ? "" : " at line " + (e.getProblemMark().getLine() + 1);
            throw new InvalidConfigurationException("Invalid YAML: " + e.getProblem() + where, e);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map.");
        }
        // Parse first so a bad input leaves the old contents in place.
        for (String key : new ArrayList<>(getKeys(false))) {
            set(key, null);
        }
        if (loaded != null) {
            // set() turns nested maps into sections and stringifies keys such as 0.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (NoSuchFileException | FileNotFoundException e) {
            // A missing file is simply an empty configuration.
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit logs this failure at SEVERE through the server logger along with the
            // exception. This stub only prints the message to standard error.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = reader) {
            StringWriter text = new StringWriter();
            in.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("Cannot load configuration from reader: " + e.getMessage());
        }
        return config;
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            result.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return result;
    }
}
