package org.garvania.betterSpawners;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import standin.Console;

/**
 * One run of the stand-in server with the plug-in loaded as the server loads it; lines are typed
 * as on the console.
 */
final class Session {
    /** An op player builds a Zombie spawner with two Diamond tiers (the second costs 100) and gets two items. */
    static final String[] ZOMBIE_SPAWNERS = {"join Steve op", "/bspawner create", "click 10", "click 53", "click 33",
            "give DIAMOND", "click 54", "click 12", "click 16", "click 14", "chat 100", "click 49", "click 49", "hold 1"};

    final File folder;
    final Console console;

    Session(File folder, String... plugins) {
        this.folder = folder;
        try {
            this.console = new Console(folder, false, plugins);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Writes a file of the plug-in's data folder before the server starts. */
    static void write(File folder, String name, String text) throws IOException {
        File file = new File(folder, "plugins/BetterSpawners/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(console.run(line));
        }
        return out.toString();
    }

    String data(String name) throws IOException {
        return Files.readString(new File(folder, "plugins/BetterSpawners/" + name).toPath());
    }

    BetterSpawners plugin() {
        return (BetterSpawners) Bukkit.getPluginManager().getPlugin("BetterSpawners");
    }

    void stop() {
        console.stop();
    }
}
