/*
 * Lists the storage backends; fromString maps trimmed, case-insensitive sqlite or mysql to a
 * backend, and anything else, including null, to YML.
 */
package org.garvania.betterSpawners.data;

public enum StorageType {
    YML,
    SQLITE,
    MYSQL;

    public static StorageType fromString(String value) {
        if (value == null) {
            return YML;
        }
        return switch (value.trim().toLowerCase()) {
            case "sqlite" -> SQLITE;
            case "mysql" -> MYSQL;
            default -> YML;
        };
    }
}
