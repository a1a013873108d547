/*
 * Drives the plugin through a Session harness with text commands, then checks the output those
 * commands return and the files the plugin writes. Each test starts a Session on a fresh temporary
 * directory, runs console and player lines, and stops it. Output is matched by substring, so extra
 * lines never fail a check.
 */
package org.garvania.betterSpawners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    /**
     * Both lines in one string, so the header and the create entry must be printed to Steve one
     * after the other.
     */
    private static final String HELP = "[Steve] BetterSpawners commands:\n[Steve] /bspawner create - build";
    private static final String PLAYER_ONLY = "[CONSOLE] Only players can use this command.";

    @TempDir
    File dir;

    // start writes the data files; after stop, spawners.yml holds the placed spawner
    @Test
    void startAndStop() throws Exception {
        Session s = new Session(dir, "DecentHolograms");
        for (String name : new String[] {"config.yml", "messages.yml", "spawners.yml"}) {
            // The data files must exist as soon as the session starts, before any command runs.
            assertTrue(new File(dir, "plugins/BetterSpawners/" + name).isFile(), name);
        }
        s.run(Session.ZOMBIE_SPAWNERS);
        s.run("place 2 64 0");
        s.stop();
        String yml = s.data("spawners.yml");
        // Pins the YAML layout: spawners keyed by world, then by an "x,y,z" block key, with the
        // mob beneath it.
        assertTrue(yml.contains("spawners:\n  world:\n    2,64,0:\n      mob: ZOMBIE"), yml);
    }

    // help for no or an unknown argument, any-case subcommands, tab completion, player-only and permission checks
    @Test
    void helpTabAndChecks() {
        Session s = new Session(dir);
        s.run("join Steve op");
        // Each pair is an input line and a substring its output must contain. "CREATE" in upper
        // case still opens the menu.
        String[][] cases = {{"/bspawner", HELP}, {"/bspawner foo", HELP},
            {"/bspawner CREATE", "Steve opened \"Create Spawner\""},
            {"tab bspawner", "Completions: create, library, reload"}, {"console bspawner create", PLAYER_ONLY},
            {"console bspawner library", PLAYER_ONLY}};
        for (String[] c : cases) {
            String out = s.run(c[0]);
            assertTrue(out.contains(c[1]), c[0] + ": " + out);
        }
        // Alex joins without op, so every command must be refused and no menu opened.
        s.run("join Alex");
        for (String line : new String[] {"/bspawner create", "/bspawner library", "/bspawner reload"}) {
            String out = s.run(line);
            assertTrue(out.contains("[Alex] You do not have permission to do that.") && !out.contains("opened"), line + ": " + out);
        }
        s.stop();
    }

    // a console reload picks up messages.yml and config.yml edited on disk
    @Test
    void reloadFromConsole() throws Exception {
        Session s = new Session(dir);
        // These files are written after the session has started, so only the reload can load them.
        Session.write(dir, "messages.yml", "commands:\n  help: New help\n  reloaded: BetterSpawners reloaded.\n");
        Session.write(dir, "config.yml", "gui:\n  default-drop: GOLD_INGOT\n");
        // The reload runs first, so the later lines see the new help text and the new default
        // drop.
        String out = s.run("console bspawner reload", "join Steve op", "/bspawner", "/bspawner create", "look");
        s.stop();
        assertTrue(out.contains("[CONSOLE] BetterSpawners reloaded."), out);
        assertTrue(out.contains("[Steve] New help"), out);
        assertTrue(out.contains("12: GOLD_INGOT x1 \"Tier Drop\""), out);
    }
}
