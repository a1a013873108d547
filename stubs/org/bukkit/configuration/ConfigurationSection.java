// Stand-in for the Paper API's org.bukkit.configuration.ConfigurationSection (written from the plug-in's calls; see README).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String fullPath;

    // Root constructor: used by Configuration.
    protected ConfigurationSection() {
        this.parent = null;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        this.parent = parent;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    public Object get(String path) {
        Object value = get(path, null);
        return value == null ? defaultFor(path) : value;
    }

    // The file's own value, else def: only the one-argument getters fall back to the root's defaults.
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        Object value = lookup(path);
        return value == null ? def : value;
    }

    /**
     * Bukkit turns any non-null value into text with toString, lists and sections too; this stub
     * gives the default for them.
     */
    public String getString(String path) {
        return scalar(get(path), null);
    }

    public String getString(String path, String def) {
        return scalar(get(path, null), def);
    }

    public int getInt(String path, int def) {
        Object value = get(path, null);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public double getDouble(String path, double def) {
        Object value = get(path, null);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, null);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    // Never null: callers iterate the result directly.
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        Object value = get(path);
        if (!(value instanceof List)) {
            return result;
        }
        for (Object item : (List<?>) value) {
            String text = scalar(item, null);
            if (text != null) {
                result.add(text);
            }
        }
        return result;
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection target = this;
        if (dot >= 0) {
            // Removing under a missing section must not create it.
            target = value == null ? walk(path.substring(0, dot)) : createPath(path.substring(0, dot));
            if (target == null) {
                return;
            }
        }
        String key = path.substring(dot + 1);
        if (value == null) {
            target.map.remove(key);
        } else if (value instanceof Map) {
            ConfigurationSection section = target.createChild(key);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                section.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof ConfigurationSection) {
            // Copy, so the stored section knows its own parent and path.
            ConfigurationSection source = (ConfigurationSection) value;
            // Bukkit stores the given section itself; this stub stores a copy.
            ConfigurationSection section = target.createChild(key);
            for (String child : source.getKeys(false)) {
                section.set(child, source.map.get(child));
            }
        } else {
            target.map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection target = dot >= 0 ? createPath(path.substring(0, dot)) : this;
        return target.createChild(path.substring(dot + 1));
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold the section, Bukkit creates an empty section here and
        // returns it; this stub returns the defaults' own section, so values set on it land in the
        // defaults.
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    private ConfigurationSection createChild(String key) {
        ConfigurationSection child = new ConfigurationSection(this, key);
        map.put(key, child);
        return child;
    }

    // Walks (and creates) every section along a dotted path; a plain value in the way is replaced.
    private ConfigurationSection createPath(String path) {
        ConfigurationSection section = this;
        for (String key : path.split("\\.", -1)) {
            Object next = section.map.get(key);
            section = next instanceof ConfigurationSection ? (ConfigurationSection) next : section.createChild(key);
        }
        return section;
    }

    private ConfigurationSection walk(String path) {
        ConfigurationSection section = this;
        for (String key : path.split("\\.", -1)) {
            Object next = section.map.get(key);
            if (!(next instanceof ConfigurationSection)) {
                return null;
            }
            section = (ConfigurationSection) next;
        }
        return section;
    }

    private Object lookup(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection section = dot >= 0 ? walk(path.substring(0, dot)) : this;
        return section == null ? null : section.map.get(path.substring(dot + 1));
    }

    private static String scalar(Object value, String def) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            return value.toString();
        }
        return def;
    }

    private Object defaultFor(String path) {
        ConfigurationSection root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        if (!(root instanceof Configuration)) {
            return null;
        }
        Configuration defaults = ((Configuration) root).getDefaults();
        if (defaults == null) {
            return null;
        }
        return defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }
}
