/*
 * Runs one save-and-restart scenario against each storage backend chosen in config.yml: YAML,
 * SQLite and a MySQL server on localhost. restart places two spawners, unlocks a tier on one,
 * breaks the other and names a template. It checks the unlock was written before the server
 * stopped, then starts a new Session on the same folder and checks the tier, the empty broken spot
 * and the template came back. For the database backends it also counts rows over JDBC and checks
 * that no spawners.yml was written.
 */
package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {
    /**
     * The mysql test needs this database reachable on localhost with user and password
     * betterspawners; the test does not start it.
     */
    private static final String MYSQL = "jdbc:mysql://localhost:3306/betterspawners_test";

    @TempDir
    File folder;

    // spawners.yml keeps spawners, tiers and templates
    @Test
    void yml() throws Exception {
        restart("type: yml\n", null);
    }

    // the SQLite file named by storage.sqlite-file keeps them
    @Test
    void sqlite() throws Exception {
        restart("type: sqlite\n  sqlite-file: data/test.db\n",
                "jdbc:sqlite:" + new File(folder, "plugins/BetterSpawners/data/test.db").getAbsolutePath());
    }

    // the MySQL (MariaDB) database keeps them
    @Test
    void mysql() throws Exception {
        try (Connection connection = DriverManager.getConnection(MYSQL, "betterspawners", "betterspawners");
             Statement statement = connection.createStatement()) {
            // Dropping the tables first keeps rows from earlier runs out of the counts below.
            statement.executeUpdate("DROP TABLE IF EXISTS spawners, templates");
        }
        restart("type: mysql\n  mysql:\n    host: localhost\n    port: 3306\n    database: betterspawners_test\n"
                + "    user: betterspawners\n    password: betterspawners\n", MYSQL);
    }

    // url: the database the backend writes to, or null for yml
    private void restart(String storage, String url) throws Exception {
        // The storage text sits two spaces under "storage:", and its later lines bring their own
        // indent; for sqlite this gives "storage:\n  type: sqlite\n  sqlite-file: data/test.db\n".
        Session.write(folder, "config.yml", "storage:\n  " + storage);
        Session session = new Session(folder);
        session.run(Session.ZOMBIE_SPAWNERS);
        session.run("place 2 64 0", "place 4 64 0", "hold 2");
        // Unlocking tier 2 is stored as unlocked tier 1, as both checks below expect, so the
        // stored value counts from 0.
        assertTrue(session.run("use 2 64 0 sneak", "click 13").contains("Unlocked tier 2."));
        // saved in the background right after the unlock, before any stop
        if (url == null) {
            assertTrue(session.data("spawners.yml").contains("unlocked-tier: 1"), session.data("spawners.yml"));
        } else {
            // MAX picks the unlocked spawner out of the two rows present at this point.
            assertEquals(1, query(url, "SELECT MAX(unlocked_tier) FROM spawners"));
        }
        // A new create GUI saved as "Stored" adds the second template; the Zombie template from
        // ZOMBIE_SPAWNERS is the first.
        session.run("break 4 64 0", "/bspawner create", "click 51", "chat Stored");
        session.stop();

        // A new Session on the same folder must load everything from the chosen backend.
        session = new Session(folder);
        String out = session.run("join Steve op", "use 2 64 0", "look", "give SPAWNER", "hold 0", "place 4 64 0");
        assertTrue(out.contains("[Tier 2/2 | Unlocked: 2"), out);
        // a plain spawner set where the broken one stood opens no menu: nothing is stored there
        out = session.run("use 4 64 0");
        assertFalse(out.contains("Spawner Info"), out);
        out = session.run("/bspawner library", "look");
        assertTrue(out.contains("SPAWNER x1 \"Stored\""), out);
        session.stop();
        if (url != null) {
            // Only the spawner at 2 64 0 is left; breaking the one at 4 64 0 deleted its row.
            assertEquals(1, query(url, "SELECT COUNT(*) FROM spawners"));
            assertEquals(2, query(url, "SELECT COUNT(*) FROM templates"));
            assertFalse(new File(folder, "plugins/BetterSpawners/spawners.yml").exists());
        }
    }

    /**
     * Returns the first column of the first row, such as a COUNT or MAX result.
     */
    private int query(String url, String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, "betterspawners", "betterspawners");
             Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
