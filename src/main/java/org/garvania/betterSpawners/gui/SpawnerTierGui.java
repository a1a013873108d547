/*
 * Shows up to four tiers of one stored spawner and lets a player switch to an unlocked tier or buy
 * the next locked one. open records the location per player and renders the tier items, a close
 * button and filler. On a click the handler rechecks that the block is still a spawner with data,
 * then either charges through VaultHook and raises the unlocked tier, or just changes the active
 * tier. Both paths replace the SpawnerData in the store, apply it to the block through
 * SpawnerManager, request an async save and redraw the same open inventory.
 */
package org.garvania.betterSpawners.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.garvania.betterSpawners.data.SpawnerData;
import org.garvania.betterSpawners.data.SpawnerDataStore;
import org.garvania.betterSpawners.data.SpawnerTier;
import org.garvania.betterSpawners.integration.VaultHook;
import org.garvania.betterSpawners.spawner.SpawnerManager;

public class SpawnerTierGui implements Listener {
    private static final String TITLE = ChatColor.DARK_GREEN + "Spawner Tiers";
    private static final int SIZE = 27;
    private static final String EMPTY_NAME = " ";
    /**
     * Matches the four entries of TIER_SLOTS; tiers configured past the fourth are neither shown
     * nor clickable.
     */
    private static final int MAX_TIERS = 4;
    private static final int[] TIER_SLOTS = {12, 13, 14, 15};

    private final JavaPlugin plugin;
    private final SpawnerDataStore dataStore;
    private final SpawnerManager spawnerManager;
    private final VaultHook vault;
    /**
     * Maps each viewer's UUID to the spawner location they are editing; cleared when the view
     * closes.
     */
    private final Map<UUID, Location> targets = new HashMap<>();

    public SpawnerTierGui(JavaPlugin plugin, SpawnerDataStore dataStore, SpawnerManager spawnerManager, VaultHook vault) {
        this.plugin = plugin;
        this.dataStore = dataStore;
        this.spawnerManager = spawnerManager;
        this.vault = vault;
    }

    public void open(Player player, Location location) {
        targets.put(player.getUniqueId(), location);
        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE);
        render(inv, location);
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Uses a colour-insensitive title check instead of exact equality.
        if (!isTierGui(event.getView().getTitle())) {
            return;
        }
        int rawSlot = event.getRawSlot();
        // Only clicks in the top inventory are cancelled and handled.
        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) {
            return;
        }
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        Location location = targets.get(player.getUniqueId());
        if (location == null) {
            return;
        }
        Block block = location.getWorld().getBlockAt(location);
        SpawnerData data = dataStore.get(location);
        // The block was broken or replaced, or its data removed, so the view closes before any
        // purchase can apply to it.
        if (block.getType() != Material.SPAWNER || data == null) {
            player.closeInventory();
            return;
        }

        int tierCount = Math.min(data.getTiers().size(), MAX_TIERS);
        if (rawSlot == 22) {
            player.closeInventory();
            return;
        }

        int index = slotToTierIndex(rawSlot);
        // Slots outside the tier slots give -1, and slots showing an "Empty Tier" barrier are also
        // ignored.
        if (index < 0 || index >= tierCount) {
            return;
        }

        // Only the tier right after the highest unlocked one can be bought, e.g. with tier 0
        // unlocked only index 1 passes.
        if (index > data.getUnlockedTier()) {
            if (index != data.getUnlockedTier() + 1) {
                player.sendMessage(ChatColor.RED + "Unlock tiers in order.");
                return;
            }
            SpawnerTier tier = data.getTiers().get(index);
            // Cost scales with the stack, e.g. a 100.0 tier on a stack of 3 costs 300.0; a zero
            // price skips payment.
            double price = tier.getPrice() * data.getStackCount();
            if (price > 0.0) {
                if (!vault.isEnabled()) {
                    player.sendMessage(ChatColor.YELLOW + "Vault not found. Unlocking for free.");
                } else if (vault.getBalance(player.getName()) < price) {
                    player.sendMessage(ChatColor.RED + "Not enough money.");
                    return;
                } else if (!vault.withdraw(player.getName(), price)) {
                    player.sendMessage(ChatColor.RED + "Not enough money.");
                    return;
                }
            }
            // The bought tier becomes both the active tier and the new unlocked tier.
            SpawnerData updated = new SpawnerData(
                data.getMobType(),
                data.getTiers(),
                index,
                data.getSpawnDelay(),
                data.getSpawnCount(),
                data.getSpawnRange(),
                data.getMaxNearby(),
                data.getStackCount(),
                index,
                data.getDisplayName()
            );
            // The store is updated before the block so that applySpawner and the later redraw see
            // the same data.
            dataStore.put(location, updated);
            spawnerManager.applySpawner(block, updated);
            dataStore.saveAsync();
            player.sendMessage(ChatColor.GREEN + "Unlocked tier " + (index + 1) + ".");
        } else {
            // Selecting an already unlocked tier changes only the active tier and keeps the
            // unlocked level.
            SpawnerData updated = new SpawnerData(
                data.getMobType(),
                data.getTiers(),
                index,
                data.getSpawnDelay(),
                data.getSpawnCount(),
                data.getSpawnRange(),
                data.getMaxNearby(),
                data.getStackCount(),
                data.getUnlockedTier(),
                data.getDisplayName()
            );
            dataStore.put(location, updated);
            spawnerManager.applySpawner(block, updated);
            dataStore.saveAsync();
            player.sendMessage(ChatColor.GREEN + "Selected tier " + (index + 1) + ".");
        }

        // Redraws the open inventory so names, colours and prices reflect the new state.
        render(event.getInventory(), location);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!isTierGui(event.getView().getTitle())) {
            return;
        }
        targets.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Strips colour codes and then any character outside Java's printable ASCII class, so any
     * title containing "Spawner Tiers" matches.
     */
    private boolean isTierGui(String title) {
        String clean = ChatColor.stripColor(title);
        if (clean == null) {
            return false;
        }
        clean = clean.replaceAll("[^\\p{Print}]", "");
        return clean.contains("Spawner Tiers");
    }

    private void render(Inventory inv, Location location) {
        inv.clear();
        SpawnerData data = dataStore.get(location);
        // Unlike the info view, a missing spawner leaves this inventory completely empty.
        if (data == null) {
            return;
        }
        fill(inv, pane(Material.BLACK_STAINED_GLASS_PANE));

        int tierCount = Math.min(data.getTiers().size(), MAX_TIERS);
        // Always draws all four slots, using a barrier for slots without a configured tier.
        for (int i = 0; i < MAX_TIERS; i++) {
            ItemStack item;
            if (i < tierCount) {
                SpawnerTier tier = data.getTiers().get(i);
                item = new ItemStack(tier.getDrop() == Material.AIR ? Material.CHEST : tier.getDrop());
            } else {
                item = new ItemStack(Material.BARRIER);
            }
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                boolean exists = i < tierCount;
                boolean unlocked = exists && i <= data.getUnlockedTier();
                // The active tier shows aqua and bold, other unlocked tiers green, and locked
                // tiers red.
                String name = exists
                    ? (i == data.getCurrentTier() ? ChatColor.AQUA + "" + ChatColor.BOLD : unlocked ? ChatColor.GREEN : ChatColor.RED)
                    + "Tier " + (i + 1)
                    : ChatColor.RED + "Empty Tier";
                meta.setDisplayName(name);

                List<String> lore = new ArrayList<>();
                if (!exists) {
                    lore.add(ChatColor.GRAY + "No tier configured");
                } else if (unlocked) {
                    lore.add(ChatColor.GRAY + "Unlocked");
                    lore.add(ChatColor.DARK_GRAY + "Click to set active tier");
                } else {
                    SpawnerTier tier = data.getTiers().get(i);
                    lore.add(ChatColor.GRAY + "Locked");
                    // Uses the same price-times-stack formula that the click handler charges.
                    lore.add(ChatColor.GRAY + "Price: " + (tier.getPrice() * data.getStackCount()));
                    lore.add(ChatColor.DARK_GRAY + "Click to unlock");
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(TIER_SLOTS[i], item);
        }
        // Placed in slot 22, which the click handler treats as the close button.
        inv.setItem(22, named(Material.BARRIER, ChatColor.RED + "Close"));
    }

    private ItemStack pane(Material material) {
        return named(material, ChatColor.DARK_GRAY + EMPTY_NAME);
    }

    private void fill(Inventory inv, ItemStack item) {
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, item);
        }
    }

    private ItemStack named(Material material, String name) {
        return named(material, name, null);
    }

    /**
     * A null lore leaves the item's lore untouched.
     */
    private ItemStack named(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Maps a slot to its tier index, e.g. slot 14 gives 2; any other slot gives -1.
     */
    private int slotToTierIndex(int slot) {
        for (int i = 0; i < TIER_SLOTS.length; i++) {
            if (TIER_SLOTS[i] == slot) {
                return i;
            }
        }
        return -1;
    }
}
