// Stand-in for the Paper API's org.bukkit.NamespacedKey: a plug-in's namespace and a key.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Bukkit rejects keys with characters outside a-z0-9/._-; this only lowercases.
     */
    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
