/*
 * Persists spawner and template records to a SQLite file or a MySQL database over JDBC, and does
 * nothing when the configured storage type is neither. The constructor reads all settings once,
 * and every public operation opens its own connection through openConnection, uses it, then closes
 * it. initialize creates the two tables, and the load methods turn rows back into objects through
 * readSpawnerData, which parses the tier text and clamps the tier indices. The save methods
 * replace a whole table in one transaction, while the apply methods delete and upsert only the
 * rows they are given. Tier lists are stored in one text column, written by serializeTiers and
 * read back by deserializeTiers.
 */
package org.garvania.betterSpawners.data;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class SqlStorage {
    /**
     * Upper bound on the number of tiers kept when a row is read back; readSpawnerData drops any
     * extra parsed tiers.
     */
    private static final int MAX_TIERS = 4;

    private final JavaPlugin plugin;
    private final StorageType type;
    private final String sqliteFile;
    private final String mysqlHost;
    private final int mysqlPort;
    private final String mysqlDatabase;
    private final String mysqlUser;
    private final String mysqlPassword;
    private final boolean mysqlUseSsl;

    /**
     * Reads every connection setting from the plugin config at construction, with a default for
     * each missing key, so later config changes are not seen by this instance. MySQL settings are
     * read even when the type is SQLITE or YML.
     */
    public SqlStorage(JavaPlugin plugin, StorageType type) {
        this.plugin = plugin;
        this.type = type;
        this.sqliteFile = plugin.getConfig().getString("storage.sqlite-file", "spawners.db");
        this.mysqlHost = plugin.getConfig().getString("storage.mysql.host", "localhost");
        this.mysqlPort = plugin.getConfig().getInt("storage.mysql.port", 3306);
        this.mysqlDatabase = plugin.getConfig().getString("storage.mysql.database", "betterspawners");
        this.mysqlUser = plugin.getConfig().getString("storage.mysql.user", "root");
        this.mysqlPassword = plugin.getConfig().getString("storage.mysql.password", "");
        this.mysqlUseSsl = plugin.getConfig().getBoolean("storage.mysql.use-ssl", false);
    }

    /**
     * True only for SQLITE and MYSQL; each public method checks this first and returns early, or
     * with an empty map, so with YML this class writes and reads nothing.
     */
    public boolean isSql() {
        return type == StorageType.SQLITE || type == StorageType.MYSQL;
    }

    /**
     * Creates both tables if they are absent, so it has to run on a fresh database before any
     * load, save or apply, or those queries fail and are only logged. Errors here are logged, not
     * thrown.
     */
    public void initialize() {
        if (!isSql()) {
            return;
        }
        try (Connection connection = openConnection();
             Statement statement = connection.createStatement()) {
            // The composite key on world and block coordinates is what lets the upsert statements
            // replace the existing row at the same location instead of adding a second one.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS spawners (" +
                    "world VARCHAR(64) NOT NULL," +
                    "x INT NOT NULL," +
                    "y INT NOT NULL," +
                    "z INT NOT NULL," +
                    "mob VARCHAR(32) NOT NULL," +
                    "current_tier INT NOT NULL," +
                    "unlocked_tier INT NOT NULL," +
                    "spawn_delay INT NOT NULL," +
                    "spawn_count INT NOT NULL," +
                    "spawn_range INT NOT NULL," +
                    "max_nearby INT NOT NULL," +
                    "stack_count INT NOT NULL," +
                    "display_name TEXT," +
                    "tiers TEXT," +
                    "PRIMARY KEY (world, x, y, z)" +
                    ")");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS templates (" +
                    "id VARCHAR(64) NOT NULL PRIMARY KEY," +
                    "name TEXT NOT NULL," +
                    "mob VARCHAR(32) NOT NULL," +
                    "current_tier INT NOT NULL," +
                    "unlocked_tier INT NOT NULL," +
                    "spawn_delay INT NOT NULL," +
                    "spawn_count INT NOT NULL," +
                    "spawn_range INT NOT NULL," +
                    "max_nearby INT NOT NULL," +
                    "stack_count INT NOT NULL," +
                    "display_name TEXT," +
                    "tiers TEXT" +
                    ")");
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to initialize SQL storage: " + ex.getMessage());
        }
    }

    /**
     * Returns a new HashMap holding every readable row. A row whose mob is null or not an
     * EntityType name makes readSpawnerData return null and is skipped. If an SQL error occurs
     * partway, the rows read before it stay in the returned map.
     */
    public Map<SpawnerDataStore.SpawnerKey, SpawnerData> loadSpawners() {
        Map<SpawnerDataStore.SpawnerKey, SpawnerData> result = new HashMap<>();
        if (!isSql()) {
            return result;
        }
        try (Connection connection = openConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT world, x, y, z, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers FROM spawners"
             )) {
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                String world = rs.getString("world");
                int x = rs.getInt("x");
                int y = rs.getInt("y");
                int z = rs.getInt("z");
                SpawnerData data = readSpawnerData(rs.getString("mob"), rs.getInt("current_tier"),
                        rs.getInt("unlocked_tier"), rs.getInt("spawn_delay"), rs.getInt("spawn_count"),
                        rs.getInt("spawn_range"), rs.getInt("max_nearby"), rs.getInt("stack_count"),
                        rs.getString("display_name"), rs.getString("tiers"));
                if (data == null) {
                    continue;
                }
                result.put(new SpawnerDataStore.SpawnerKey(world, x, y, z), data);
            }
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to load spawners from SQL: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Uses a LinkedHashMap so templates keep the order in which the query returns rows; rows with
     * an unusable mob are skipped as in loadSpawners.
     */
    public Map<String, SpawnerTemplateStore.Template> loadTemplates() {
        Map<String, SpawnerTemplateStore.Template> result = new LinkedHashMap<>();
        if (!isSql()) {
            return result;
        }
        try (Connection connection = openConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT id, name, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers FROM templates"
             )) {
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                String id = rs.getString("id");
                String name = rs.getString("name");
                SpawnerData data = readSpawnerData(rs.getString("mob"), rs.getInt("current_tier"),
                        rs.getInt("unlocked_tier"), rs.getInt("spawn_delay"), rs.getInt("spawn_count"),
                        rs.getInt("spawn_range"), rs.getInt("max_nearby"), rs.getInt("stack_count"),
                        rs.getString("display_name"), rs.getString("tiers"));
                if (data == null) {
                    continue;
                }
                result.put(id, new SpawnerTemplateStore.Template(id, name, data));
            }
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to load templates from SQL: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Replaces the whole spawners table with the snapshot. With auto-commit off, the DELETE and
     * the batched inserts become permanent together only at the commit below.
     */
    public void saveSpawners(Map<SpawnerDataStore.SpawnerKey, SpawnerData> snapshot) {
        if (!isSql()) {
            return;
        }
        try (Connection connection = openConnection()) {
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("DELETE FROM spawners");
            }
            // Passing true selects a plain INSERT on MySQL, since the DELETE just emptied the
            // table; SQLite gets INSERT OR REPLACE either way.
            try (PreparedStatement ps = connection.prepareStatement(spawnerUpsertSql(true))) {
                for (Map.Entry<SpawnerDataStore.SpawnerKey, SpawnerData> entry : snapshot.entrySet()) {
                    bindSpawner(ps, entry.getKey(), entry.getValue());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            connection.commit();
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to save spawners to SQL: " + ex.getMessage());
        }
    }

    /**
     * Same full replace as saveSpawners, for templates. Only the map values are written; each
     * row's id comes from the template itself, not from the map key.
     */
    public void saveTemplates(Map<String, SpawnerTemplateStore.Template> snapshot) {
        if (!isSql()) {
            return;
        }
        try (Connection connection = openConnection()) {
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("DELETE FROM templates");
            }
            try (PreparedStatement ps = connection.prepareStatement(templateUpsertSql(true))) {
                for (SpawnerTemplateStore.Template template : snapshot.values()) {
                    bindTemplate(ps, template);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            connection.commit();
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to save templates to SQL: " + ex.getMessage());
        }
    }

    /**
     * Writes only changed spawners: the deletes run first, then the upserts, and both commit
     * together. When both collections are empty it returns before opening a connection. Because
     * deletes run first, a key found in both ends up stored with its upsert data.
     */
    public void applySpawnerChanges(Map<SpawnerDataStore.SpawnerKey, SpawnerData> upserts,
                                    Set<SpawnerDataStore.SpawnerKey> deletes) {
        if (!isSql()) {
            return;
        }
        if (upserts.isEmpty() && deletes.isEmpty()) {
            return;
        }
        try (Connection connection = openConnection()) {
            connection.setAutoCommit(false);
            if (!deletes.isEmpty()) {
                try (PreparedStatement ps = connection.prepareStatement(
                        "DELETE FROM spawners WHERE world=? AND x=? AND y=? AND z=?"
                )) {
                    for (SpawnerDataStore.SpawnerKey key : deletes) {
                        ps.setString(1, key.world);
                        ps.setInt(2, key.x);
                        ps.setInt(3, key.y);
                        ps.setInt(4, key.z);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
            if (!upserts.isEmpty()) {
                // Passing false selects ON DUPLICATE KEY UPDATE on MySQL, so a row already at that
                // location is overwritten instead of failing on the primary key.
                try (PreparedStatement ps = connection.prepareStatement(spawnerUpsertSql(false))) {
                    for (Map.Entry<SpawnerDataStore.SpawnerKey, SpawnerData> entry : upserts.entrySet()) {
                        bindSpawner(ps, entry.getKey(), entry.getValue());
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
            connection.commit();
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to update spawners in SQL: " + ex.getMessage());
        }
    }

    /**
     * Incremental write for templates, in the same order as applySpawnerChanges. Deletes match on
     * the id column; upserted rows take their id from each template, not from the map keys.
     */
    public void applyTemplateChanges(Map<String, SpawnerTemplateStore.Template> upserts, Set<String> deletes) {
        if (!isSql()) {
            return;
        }
        if (upserts.isEmpty() && deletes.isEmpty()) {
            return;
        }
        try (Connection connection = openConnection()) {
            connection.setAutoCommit(false);
            if (!deletes.isEmpty()) {
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM templates WHERE id=?")) {
                    for (String id : deletes) {
                        ps.setString(1, id);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
            if (!upserts.isEmpty()) {
                try (PreparedStatement ps = connection.prepareStatement(templateUpsertSql(false))) {
                    for (SpawnerTemplateStore.Template template : upserts.values()) {
                        bindTemplate(ps, template);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
            connection.commit();
        } catch (SQLException ex) {
            plugin.getLogger().warning("[BetterSpawners] Failed to update templates in SQL: " + ex.getMessage());
        }
    }

    /**
     * Chooses the insert text by backend. SQLite uses INSERT OR REPLACE whatever the flag. MySQL
     * uses a plain INSERT after a full delete, and otherwise ON DUPLICATE KEY UPDATE, which
     * rewrites every non-key column. The column order has to match bindSpawner's parameters 1 to
     * 14.
     */
    private String spawnerUpsertSql(boolean deleteAll) {
        if (type == StorageType.SQLITE) {
            return "INSERT OR REPLACE INTO spawners (world, x, y, z, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
        return deleteAll
                ? "INSERT INTO spawners (world, x, y, z, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                : "INSERT INTO spawners (world, x, y, z, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE mob=VALUES(mob), current_tier=VALUES(current_tier), unlocked_tier=VALUES(unlocked_tier), spawn_delay=VALUES(spawn_delay), spawn_count=VALUES(spawn_count), spawn_range=VALUES(spawn_range), max_nearby=VALUES(max_nearby), stack_count=VALUES(stack_count), display_name=VALUES(display_name), tiers=VALUES(tiers)";
    }

    /**
     * Template counterpart of spawnerUpsertSql. Its twelve columns match bindTemplate: id and
     * name, then the ten data columns.
     */
    private String templateUpsertSql(boolean deleteAll) {
        if (type == StorageType.SQLITE) {
            return "INSERT OR REPLACE INTO templates (id, name, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
        return deleteAll
                ? "INSERT INTO templates (id, name, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                : "INSERT INTO templates (id, name, mob, current_tier, unlocked_tier, spawn_delay, spawn_count, spawn_range, max_nearby, stack_count, display_name, tiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE name=VALUES(name), mob=VALUES(mob), current_tier=VALUES(current_tier), unlocked_tier=VALUES(unlocked_tier), spawn_delay=VALUES(spawn_delay), spawn_count=VALUES(spawn_count), spawn_range=VALUES(spawn_range), max_nearby=VALUES(max_nearby), stack_count=VALUES(stack_count), display_name=VALUES(display_name), tiers=VALUES(tiers)";
    }

    /**
     * Binds the key's world, x, y and z to parameters 1 to 4, then the ten data columns to 5 to
     * 14.
     */
    private void bindSpawner(PreparedStatement ps, SpawnerDataStore.SpawnerKey key, SpawnerData data) throws SQLException {
        ps.setString(1, key.world);
        ps.setInt(2, key.x);
        ps.setInt(3, key.y);
        ps.setInt(4, key.z);
        bindSpawnerData(ps, 5, data);
    }

    /**
     * Binds id and name to parameters 1 and 2, and the data columns to 3 to 12.
     */
    private void bindTemplate(PreparedStatement ps, SpawnerTemplateStore.Template template) throws SQLException {
        ps.setString(1, template.getId());
        ps.setString(2, template.getName());
        bindSpawnerData(ps, 3, template.getData());
    }

    /**
     * Fills ten consecutive parameters starting at startIndex, in the column order of the upsert
     * SQL. For example, startIndex 5 puts the mob at 5 and the tiers text at 14. The mob is stored
     * by enum name so that readSpawnerData can parse it back with EntityType.valueOf.
     */
    private void bindSpawnerData(PreparedStatement ps, int startIndex, SpawnerData data) throws SQLException {
        ps.setString(startIndex, data.getMobType().name());
        ps.setInt(startIndex + 1, data.getCurrentTier());
        ps.setInt(startIndex + 2, data.getUnlockedTier());
        ps.setInt(startIndex + 3, data.getSpawnDelay());
        ps.setInt(startIndex + 4, data.getSpawnCount());
        ps.setInt(startIndex + 5, data.getSpawnRange());
        ps.setInt(startIndex + 6, data.getMaxNearby());
        ps.setInt(startIndex + 7, data.getStackCount());
        ps.setString(startIndex + 8, data.getDisplayName());
        ps.setString(startIndex + 9, serializeTiers(data.getTiers()));
    }

    /**
     * Rebuilds SpawnerData from one row, or returns null when the mob is missing or unknown so
     * that the caller skips the row. Tiers are capped at MAX_TIERS, and both tier indices are
     * clamped to 0 through size-1, with 0 as the upper bound for an empty list. With 3 tiers, a
     * currentTier of 7 becomes min(7, 2) = 2 and -1 becomes 0. The other numbers pass through
     * unchanged.
     */
    private SpawnerData readSpawnerData(String mob, int currentTier, int unlockedTier, int spawnDelay,
                                        int spawnCount, int spawnRange, int maxNearby, int stackCount,
                                        String displayName, String tiersString) {
        if (mob == null) {
            return null;
        }
        EntityType type;
        try {
            // valueOf matches the exact enum name and throws for anything else, which here means
            // the row is skipped.
            type = EntityType.valueOf(mob);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        List<SpawnerTier> tiers = deserializeTiers(tiersString);
        if (tiers.size() > MAX_TIERS) {
            // subList returns a view over the first MAX_TIERS parsed tiers; the rest are
            // discarded.
            tiers = tiers.subList(0, MAX_TIERS);
        }
        int safeCurrent = Math.min(Math.max(0, currentTier), Math.max(0, tiers.size() - 1));
        int safeUnlocked = Math.min(Math.max(0, unlockedTier), Math.max(0, tiers.size() - 1));
        return new SpawnerData(type, tiers, safeCurrent, spawnDelay, spawnCount, spawnRange,
                maxNearby, stackCount, safeUnlocked, displayName);
    }

    /**
     * Encodes each tier as drop name, a colon, then the price, joined by '|'; for example,
     * IRON_INGOT at 10 and GOLD_INGOT at 25.5 give IRON_INGOT:10.0|GOLD_INGOT:25.5. Null tiers and
     * tiers with no drop are left out, which shifts the positions of later tiers. A null or empty
     * list yields an empty string.
     */
    private String serializeTiers(List<SpawnerTier> tiers) {
        if (tiers == null || tiers.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (SpawnerTier tier : tiers) {
            if (tier == null || tier.getDrop() == null) {
                continue;
            }
            // Adds the separator only between entries, so the text never starts with '|'.
            if (builder.length() > 0) {
                builder.append('|');
            }
            builder.append(tier.getDrop().name()).append(':').append(Double.toString(tier.getPrice()));
        }
        return builder.toString();
    }

    /**
     * Reverses serializeTiers: it splits on '|', then on ':', and skips parts with fewer than two
     * fields. An unrecognised material becomes AIR and an unparsable price becomes 0.0, so such a
     * tier is kept rather than dropped; IRON_INGOT:abc gives IRON_INGOT at 0.0. Null or empty
     * input returns an empty list.
     */
    private List<SpawnerTier> deserializeTiers(String tiersString) {
        List<SpawnerTier> tiers = new ArrayList<>();
        if (tiersString == null || tiersString.isEmpty()) {
            return tiers;
        }
        // The pipe is escaped because split takes a regular expression, in which an unescaped '|'
        // means alternation.
        String[] parts = tiersString.split("\\|");
        for (String part : parts) {
            String[] values = part.split(":");
            if (values.length < 2) {
                continue;
            }
            // matchMaterial returns null for a name it cannot resolve, which the next check
            // replaces with AIR.
            Material material = Material.matchMaterial(values[0]);
            if (material == null) {
                material = Material.AIR;
            }
            double price;
            try {
                price = Double.parseDouble(values[1]);
            } catch (NumberFormatException ex) {
                price = 0.0;
            }
            tiers.add(new SpawnerTier(material, price));
        }
        return tiers;
    }

    /**
     * Opens a new connection on each call, and the caller closes it through try-with-resources.
     * For SQLite the file sits under the plugin data folder, and its parent directories are
     * created first so that a nested sqliteFile path works. Any other type falls through to the
     * MySQL URL, but the public methods reach this point only after isSql passes.
     */
    private Connection openConnection() throws SQLException {
        if (type == StorageType.SQLITE) {
            File file = new File(plugin.getDataFolder(), sqliteFile);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        }
        String url = "jdbc:mysql://" + mysqlHost + ":" + mysqlPort + "/" + mysqlDatabase
                + "?useSSL=" + mysqlUseSsl + "&allowPublicKeyRetrieval=true";
        return DriverManager.getConnection(url, mysqlUser, mysqlPassword);
    }
}
