/*
 * Shows a read-only 27-slot chest view of one stored spawner, with a mob item, a drop item and a
 * tier item down the middle column over black glass filler. open records which block location each
 * player is viewing, renders the items from the data store and then opens the inventory. The click
 * handler looks that location up again, cancels clicks in the top 27 slots, and answers slots 4
 * and 13 with chat messages. Slot 22 hands the player on to the tier view, and the close handler
 * forgets the player's entry.
 */
package org.garvania.betterSpawners.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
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

public class SpawnerInfoGui implements Listener {
    /**
     * Both event handlers recognise this view only by an exact match on this coloured title
     * string.
     */
    private static final String TITLE = ChatColor.DARK_GREEN + "Spawner Info";
    /**
     * Three rows of nine slots, so slots 4, 13 and 22 form the centre column.
     */
    private static final int SIZE = 27;
    private static final String EMPTY_NAME = " ";

    private final SpawnerDataStore dataStore;
    private final SpawnerTierGui tierGui;
    /**
     * Maps each viewer's UUID to the spawner location they opened; open fills it, clicks read it
     * and close removes it.
     */
    private final Map<UUID, Location> targets = new HashMap<>();

    /**
     * tierGui may be null, in which case a click on the tier item does nothing.
     */
    public SpawnerInfoGui(JavaPlugin plugin, SpawnerDataStore dataStore, SpawnerTierGui tierGui) {
        this.dataStore = dataStore;
        this.tierGui = tierGui;
    }

    public void open(Player player, Location location) {
        // Stored before the inventory opens so that any click can already resolve the location.
        targets.put(player.getUniqueId(), location);
        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE);
        render(inv, location);
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!TITLE.equals(event.getView().getTitle())) {
            return;
        }
        int rawSlot = event.getRawSlot();
        // Raw slots 0 to 26 belong to this view; clicks in the player's own inventory below are
        // left uncancelled.
        if (rawSlot < 0 || rawSlot >= SIZE) {
            return;
        }
        // Cancelling keeps the display items from being taken or moved.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        Location location = targets.get(player.getUniqueId());
        if (location == null) {
            return;
        }
        SpawnerData data = dataStore.get(location);
        // The spawner's data vanished since the view opened, so the stale view is closed instead
        // of answered.
        if (data == null) {
            player.closeInventory();
            return;
        }

        if (rawSlot == 4) {
            player.sendMessage(ChatColor.GREEN + "Mob: " + formatEnum(data.getMobType().name()));
            player.sendMessage(ChatColor.GRAY + "Stack: " + data.getStackCount());
            return;
        }
        if (rawSlot == 13) {
            Material drop = data.getCurrentDrop();
            // AIR marks that no specific drop is chosen and the mob's default drops apply.
            String label = drop == Material.AIR ? "Default Drops" : formatEnum(drop.name());
            player.sendMessage(ChatColor.GREEN + "Drop: " + label);
            return;
        }
        if (rawSlot == 22) {
            if (tierGui != null) {
                tierGui.open(player, location);
            }
            return;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!TITLE.equals(event.getView().getTitle())) {
            return;
        }
        targets.remove(event.getPlayer().getUniqueId());
    }

    private void render(Inventory inv, Location location) {
        inv.clear();
        // Filling first and overwriting three slots afterwards means a missing spawner still shows
        // a full pane background.
        fill(inv, pane(Material.BLACK_STAINED_GLASS_PANE));

        SpawnerData data = dataStore.get(location);
        if (data == null) {
            return;
        }

        inv.setItem(4, buildMobItem(data));
        inv.setItem(13, buildDropItem(data));
        inv.setItem(22, buildTierItem(data));
    }

    private ItemStack buildMobItem(SpawnerData data) {
        ItemStack item = getMobDisplayItem(data.getMobType());
        ItemMeta meta = item.getItemMeta();
        // Naming and lore are skipped when the item has no meta.
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "Mob");
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Mob: " + formatEnum(data.getMobType().name()),
                ChatColor.GRAY + "Stack: " + data.getStackCount(),
                ChatColor.DARK_GRAY + "Click for info"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack buildDropItem(SpawnerData data) {
        Material drop = data.getCurrentDrop();
        // AIR cannot be shown as an item, so a chest stands in for "default drops".
        ItemStack item = new ItemStack(drop == Material.AIR ? Material.CHEST : drop);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.YELLOW + "Selected Drop");
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + (drop == Material.AIR ? "Default Drops" : formatEnum(drop.name())),
                ChatColor.DARK_GRAY + "Click for info"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack buildTierItem(SpawnerData data) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "Select Tier");
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Tier " + (data.getCurrentTier() + 1) + "/" + data.getTiers().size(),
                ChatColor.GRAY + "Unlocked: " + (data.getUnlockedTier() + 1),
                ChatColor.DARK_GRAY + "Click to open tiers"
            ));
            item.setItemMeta(meta);
        }
        return item;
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
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Turns an enum constant into title case, e.g. "WITHER_SKELETON" becomes "wither", "skeleton"
     * and then "Wither Skeleton"; empty pieces from doubled underscores are skipped.
     */
    private String formatEnum(String name) {
        String[] parts = name.toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Tries a mob head first, then the mob's spawn egg, then a plain spawner; matchMaterial
     * returns null for names the server lacks, so PIG falls through to PIG_SPAWN_EGG.
     */
    private ItemStack getMobDisplayItem(EntityType type) {
        String headName = switch (type) {
            case CREEPER -> "CREEPER_HEAD";
            case ZOMBIE -> "ZOMBIE_HEAD";
            case SKELETON -> "SKELETON_SKULL";
            case WITHER_SKELETON -> "WITHER_SKELETON_SKULL";
            case ENDER_DRAGON -> "DRAGON_HEAD";
            case PIGLIN -> "PIGLIN_HEAD";
            default -> null;
        };
        Material head = headName == null ? null : Material.matchMaterial(headName);
        if (head != null) {
            return new ItemStack(head);
        }
        Material egg = Material.matchMaterial(type.name() + "_SPAWN_EGG");
        if (egg != null) {
            return new ItemStack(egg);
        }
        return new ItemStack(Material.SPAWNER);
    }
}
