/*
 * Handles the bspawner command. With no arguments or an unknown subcommand it prints the help
 * message. "create" and "library" open the creation GUI or the first library page, but only for
 * players who hold betterspawners.admin. "reload" needs the same permission from any sender; it
 * saves spawner data, reloads the config and messages, then loads spawner data again. Every branch
 * returns true, and tab completion suggests the three subcommand names only for the first
 * argument.
 */
package org.garvania.betterSpawners.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.garvania.betterSpawners.data.SpawnerDataStore;
import org.garvania.betterSpawners.gui.SpawnerCreateGui;
import org.garvania.betterSpawners.gui.SpawnerLibraryGui;
import org.garvania.betterSpawners.util.MessageManager;

public class SpawnerCommand implements CommandExecutor, TabCompleter {

    private final JavaPlugin plugin;
    private final SpawnerCreateGui gui;
    private final SpawnerLibraryGui libraryGui;
    private final SpawnerDataStore dataStore;
    private final MessageManager messages;

    public SpawnerCommand(JavaPlugin plugin, SpawnerCreateGui gui, SpawnerLibraryGui libraryGui, SpawnerDataStore dataStore, MessageManager messages) {
        this.plugin = plugin;
        this.messages = messages;
        this.gui = gui;
        this.libraryGui = libraryGui;
        this.dataStore = dataStore;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) { // show help output

            sender.sendMessage(messages.get("commands.help"));
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "Create" and "CREATE" both match
        // "create".
        String sub = args[0].toLowerCase(); // first argument selects the subcommand
        if ("create".equals(sub)) {
            // The player check runs before the permission check, so a console sender gets the
            // player-only message rather than the no-permission one.
            if (!(sender instanceof Player)) { // only players can open GUIs
                sender.sendMessage(messages.get("commands.player-only"));
                return true;
            }
            if (!sender.hasPermission("betterspawners.admin")) {
                sender.sendMessage(messages.get("commands.no-permission"));
                return true;
            }
            gui.open((Player) sender); // open creation menu for player
            return true;
        }

        if ("library".equals(sub)) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(messages.get("commands.player-only"));
                return true;
            }
            if (!sender.hasPermission("betterspawners.admin")) {
                sender.sendMessage(messages.get("commands.no-permission"));
                return true;
            }
            // Page index 0 opens the first library page.
            libraryGui.open((Player) sender, 0);
            return true;
        }

        if ("reload".equals(sub)) {
            // Unlike the GUI subcommands, reload has no player check, so the console can run it.
            if (!sender.hasPermission("betterspawners.admin")) {
                sender.sendMessage(messages.get("commands.no-permission"));
                return true;
            }
            // Saving before load() keeps in-memory changes from being replaced by older disk
            // contents; the template store is not part of this save-and-load cycle.
            dataStore.save(); // ensure current data is written before reload

            plugin.reloadConfig(); // reload config values from disk

            messages.reload(); // reload messages
            dataStore.load(); // reload stored spawners
            sender.sendMessage(messages.get("commands.reloaded"));
            return true;
        }

        sender.sendMessage(messages.get("commands.help")); // fallback when command is unknown
        // Returning true here too means Bukkit never prints the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) { // suggest the root subcommands
            // The suggestions are not filtered by the partial text typed or by the sender's
            // permissions.
            return Arrays.asList("create", "library", "reload");
        }
        return Collections.emptyList();
    }
}
