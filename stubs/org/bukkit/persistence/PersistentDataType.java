// Stand-in for the Paper API's org.bukkit.persistence.PersistentDataType: only STRING is used.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {
    };
}
