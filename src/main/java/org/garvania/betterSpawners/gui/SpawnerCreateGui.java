/*
 * Runs a two-screen chest menu where a player builds a spawner: the mob type plus up to four
 * tiers, each with a drop material and a price. The player gets a spawner item, and the setup is
 * saved as a template in the template store. Each player's choices live in a GuiState keyed by
 * UUID. That state is shared by the create screen and the mob picker, and the click handler tells
 * the two screens apart only by their titles. Prices and names are typed in chat. A pending entry
 * is recorded before the menu closes, the chat handler consumes it and applies the text on the
 * main thread, then reopens the menu. The close handler drops the state one tick later unless the
 * player is waiting on chat input or is still looking at one of the two screens.
 */
package org.garvania.betterSpawners.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.garvania.betterSpawners.data.SpawnerData;
import org.garvania.betterSpawners.data.SpawnerTemplateStore;
import org.garvania.betterSpawners.data.SpawnerTier;
import org.garvania.betterSpawners.spawner.SpawnerManager;

public class SpawnerCreateGui implements Listener {
    private static final String TITLE_CREATE = ChatColor.DARK_GREEN + "Create Spawner";
    private static final String TITLE_MOBS = ChatColor.DARK_GREEN + "Select Mob";
    /**
     * Six rows of nine slots. Raw slots at or above this number belong to the player's own
     * inventory. On the mob screen, slots 0-44 hold mobs and 45-53 form the control row.
     */
    private static final int SIZE = 54;
    /**
     * A display name that looks blank, so the filler panes show no material name.
     */
    private static final String EMPTY_NAME = " ";
    /**
     * Caps the tier list in three places: trimTiers, the Add Tier button and the tier row, which
     * draws slots 28-31.
     */
    private static final int MAX_TIERS = 4;

    private final JavaPlugin plugin;
    private final SpawnerManager spawnerManager;
    private final SpawnerTemplateStore templateStore;
    /**
     * Living, spawnable entity types in a fixed order. A mob button's position maps to this list
     * as page * 45 + slot.
     */
    private final List<EntityType> mobTypes = new ArrayList<>();
    /**
     * A plain HashMap, because it is only touched from event handlers and from tasks scheduled
     * onto the main thread.
     */
    private final Map<UUID, GuiState> states = new HashMap<>();
    /**
     * A concurrent map, because onChat reads and removes entries from the async chat thread.
     */
    private final Map<UUID, PendingInput> pendingInputs = new ConcurrentHashMap<>();

    public SpawnerCreateGui(JavaPlugin plugin, SpawnerManager spawnerManager, SpawnerTemplateStore templateStore) {
        this.plugin = plugin;
        this.spawnerManager = spawnerManager;
        this.templateStore = templateStore;

        for (EntityType type : EntityType.values()) {
            if (type.isAlive() && type.isSpawnable()) {
                mobTypes.add(type);
            }
        }
        // Sorting by enum name keeps the order the same between rendering and click lookup, so a
        // slot always resolves to the mob drawn in it.
        mobTypes.sort(Comparator.comparing(Enum::name));
    }

    public void open(Player player) {
        GuiState state = new GuiState();
        // Falls back to PIG if no entity type passed the filter.
        state.mobType = mobTypes.isEmpty() ? EntityType.PIG : mobTypes.get(0);
        state.selectedTier = 0;
        // matchMaterial returns null for an unknown config value, which the next check replaces
        // with cobblestone.
        Material defaultDrop = Material.matchMaterial(plugin.getConfig().getString("gui.default-drop", "COBBLESTONE"));
        if (defaultDrop == null) {
            defaultDrop = Material.COBBLESTONE;
        }
        // A fresh state starts with exactly one tier at price 0.0, so selectedTier 0 is a valid
        // index.
        state.tiers.add(new SpawnerTier(defaultDrop, 0.0));
        trimTiers(state);

        // Replaces any earlier state for this player. It is stored before the inventory opens so
        // the first click can find it.
        states.put(player.getUniqueId(), state);

        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE_CREATE);
        renderCreate(inv, state);
        player.openInventory(inv);
    }

    public void openForEdit(Player player, String templateId, String name, SpawnerData data) {
        GuiState state = new GuiState();
        state.mobType = data.getMobType();
        // Clamps the saved current tier to the last index, then trimTiers clamps it again after
        // cutting. For example, current tier 5 of 6 tiers gives 5, and trimming to 4 tiers makes
        // it 3.
        state.selectedTier = Math.min(data.getCurrentTier(), data.getTiers().size() - 1);
        state.tiers.addAll(data.getTiers());
        trimTiers(state);
        state.templateId = templateId;
        state.templateName = name;

        states.put(player.getUniqueId(), state);

        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE_CREATE);
        renderCreate(inv, state);
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Only the two screens of this menu are handled, and they are recognized by title alone.
        if (!TITLE_CREATE.equals(title) && !TITLE_MOBS.equals(title)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        GuiState state = states.get(player.getUniqueId());
        // Ignores players who have a window with a matching title but no state here.
        if (state == null) {
            return;
        }

        int rawSlot = event.getRawSlot();
        // A negative raw slot is a click outside the window.
        if (rawSlot < 0) {
            return;
        }

        if (TITLE_CREATE.equals(title)) {
            // Clicks in the player's own inventory are not cancelled, so the player can pick up an
            // item onto the cursor for the drop slot.
            if (rawSlot >= SIZE) {
                return;
            }
            event.setCancelled(true);
            handleCreateClick(event, player, state);
            // Redraws the same inventory so it reflects whatever the click changed in the state.
            renderCreate(event.getInventory(), state);
        } else {
            if (rawSlot >= SIZE) {
                return;
            }
            event.setCancelled(true);
            handleMobSelectClick(event, player, state);
        }
    }

    private void handleCreateClick(InventoryClickEvent event, Player player, GuiState state) {
        int slot = event.getRawSlot();
        // Slot 45 is Close. The close handler then discards the state a tick later.
        if (slot == 45) {
            player.closeInventory();
            return;
        }
        if (slot == 10) {
            openMobSelect(player, state.mobPage);
            return;
        }
        if (slot == 12) {
            // A right click sets the drop to AIR, which the screen shows as default mob drops, and
            // keeps the tier's price.
            if (event.getClick().isRightClick()) {
                SpawnerTier current = state.tiers.get(state.selectedTier);
                state.tiers.set(state.selectedTier, new SpawnerTier(Material.AIR, current.getPrice()));
                return;
            }
            // Only the cursor item's material is taken. The click is cancelled, so the item stays
            // on the cursor.
            ItemStack cursor = event.getCursor();
            if (cursor == null || cursor.getType() == Material.AIR) {
                return;
            }
            state.tiers.set(state.selectedTier, new SpawnerTier(cursor.getType(), state.tiers.get(state.selectedTier).getPrice()));
            return;
        }
        if (slot == 14) {
            // The pending entry must exist before closeInventory, so the delayed close check sees
            // it and keeps the state for the chat reply.
            pendingInputs.put(player.getUniqueId(), new PendingInput(PendingType.PRICE));
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Enter tier price in chat.");
            return;
        }
        if (slot == 16) {
            if (state.tiers.size() < MAX_TIERS) {
                SpawnerTier current = state.tiers.get(state.selectedTier);
                // The new tier copies the selected tier's drop and adds 10 to its price, for
                // example 25.0 becomes 35.0. It is appended and becomes the selected tier.
                state.tiers.add(new SpawnerTier(current.getDrop(), current.getPrice() + 10.0));
                state.selectedTier = state.tiers.size() - 1;
            }
            return;
        }
        if (slot == 17) {
            if (state.tiers.size() > 1) {
                // Always removes the last tier, not the selected one, and never removes the only
                // tier. If tier 4 of 4 was selected, the selection moves to tier 3.
                state.tiers.remove(state.tiers.size() - 1);
                state.selectedTier = Math.min(state.selectedTier, state.tiers.size() - 1);
            }
            return;
        }
        if (slot == 49) {
            // Spawn delay, count, range and max-nearby come from the manager's config for this mob
            // and world. The tiers and name come from the menu.
            SpawnerData data = spawnerManager.createFromConfig(player.getWorld(), state.mobType);
            String displayName = state.templateName;
            if (displayName == null || displayName.isEmpty()) {
                // With no template name, the name is built from the mob: ZOMBIE_VILLAGER gives
                // "Zombie Villager Spawner".
                displayName = formatEnum(state.mobType.name()) + " Spawner";
            }
            SpawnerData fullData = new SpawnerData(data.getMobType(), state.tiers, 0,
                    data.getSpawnDelay(), data.getSpawnCount(), data.getSpawnRange(), data.getMaxNearby(),
                    1, 0, displayName);
            ItemStack spawnerItem = spawnerManager.createSpawnerItem(fullData);
            // addItem returns whatever did not fit, and that is dropped at the player's feet.
            HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(spawnerItem);
            for (ItemStack left : leftovers.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), left);
            }

            // The first create adds a template and remembers its id, so later creates and name
            // saves update that same template.
            if (state.templateId == null) {
                String defaultName = formatEnum(state.mobType.name()) + " Spawner";
                SpawnerTemplateStore.Template template = templateStore.addTemplate(defaultName, fullData);
                state.templateId = template.getId();
                state.templateName = template.getName();
            } else {
                templateStore.updateTemplate(state.templateId, state.templateName, fullData);
            }
            // Saves after each change so the library keeps the latest tiers.
            templateStore.saveAsync();
            return;
        }
        if (slot == 51) {
            pendingInputs.put(player.getUniqueId(), new PendingInput(PendingType.NAME));
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Enter a name for this template in chat.");
            return;
        }

        // Any slot in 28-34 is accepted, but an index past the last tier is ignored.
        if (slot >= 28 && slot <= 34) {
            int index = slot - 28;
            if (index < state.tiers.size()) {
                state.selectedTier = index;
            }
            return;
        }
    }

    private void handleMobSelectClick(InventoryClickEvent event, Player player, GuiState state) {
        int slot = event.getRawSlot();
        if (slot == 45) {
            // Previous stops at page 0. Opening the new screen fires a close, but the delayed
            // check sees a menu title still open and keeps the state.
            if (state.mobPage > 0) {
                state.mobPage--;
            }
            openMobSelect(player, state.mobPage);
            return;
        }
        if (slot == 47 || slot == 51) {
            return;
        }
        if (slot == 53) {
            // This is the last page index, not a page count: 70 mobs gives 69 / 45 = 1, so pages 0
            // and 1.
            int maxPage = (mobTypes.size() - 1) / 45;
            if (state.mobPage < maxPage) {
                state.mobPage++;
            }
            openMobSelect(player, state.mobPage);
            return;
        }
        if (slot == 49) {
            Inventory inv = Bukkit.createInventory(player, SIZE, TITLE_CREATE);
            renderCreate(inv, state);
            player.openInventory(inv);
            return;
        }
        // The rest of the bottom row is filler.
        if (slot >= 45) {
            return;
        }
        // Page 1, slot 3 maps to list index 48. Indexes past the end on the last page hit filler
        // and are ignored.
        int index = state.mobPage * 45 + slot;
        if (index >= mobTypes.size()) {
            return;
        }
        state.mobType = mobTypes.get(index);
        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE_CREATE);
        renderCreate(inv, state);
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        String title = event.getView().getTitle();
        if (!TITLE_CREATE.equals(title) && !TITLE_MOBS.equals(title)) {
            return;
        }
        // Checked a tick later so that switching between the GUI screens or waiting for chat input keeps the state
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The state is kept while a chat reply is awaited.
            if (pendingInputs.containsKey(event.getPlayer().getUniqueId())) {
                return;
            }
            // By now the view a screen switch opened is in place, so a menu title here means the
            // player is still in the menu.
            String current = event.getPlayer().getOpenInventory().getTitle();
            if (TITLE_CREATE.equals(current) || TITLE_MOBS.equals(current)) {
                return;
            }
            states.remove(event.getPlayer().getUniqueId());
        });
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Removing the entry consumes it, so only the next chat message is taken as input.
        // Cancelling keeps that message out of public chat.
        PendingInput pending = pendingInputs.remove(event.getPlayer().getUniqueId());
        if (pending == null) {
            return;
        }
        event.setCancelled(true);
        String message = event.getMessage();
        Player player = event.getPlayer();
        // The state, the tiers and the template store belong to the main thread, so the input is
        // applied there.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Nothing is applied if the state is already gone.
            GuiState state = states.get(player.getUniqueId());
            if (state == null) {
                return;
            }

            if (pending.type == PendingType.PRICE) {
                // parsePrice signals failure with a negative value, so a typed negative price is
                // rejected too.
                double price = parsePrice(message);
                if (price < 0.0) {
                    player.sendMessage(ChatColor.RED + "Invalid price.");
                    reopenCreate(player, state);
                    return;
                }
                // The price goes to the tier that was selected when the price button was clicked.
                SpawnerTier current = state.tiers.get(state.selectedTier);
                state.tiers.set(state.selectedTier, new SpawnerTier(current.getDrop(), price));
                reopenCreate(player, state);
                return;
            }

            if (pending.type == PendingType.NAME) {
                // The trimmed text becomes both the template name and the spawner's display name.
                String name = message.trim();
                if (name.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "Name cannot be empty.");
                    reopenCreate(player, state);
                    return;
                }
                // Builds the same data as Create Spawner but gives no item. It only adds or
                // updates the template.
                SpawnerData data = spawnerManager.createFromConfig(player.getWorld(), state.mobType);
                SpawnerData fullData = new SpawnerData(data.getMobType(), state.tiers, 0,
                        data.getSpawnDelay(), data.getSpawnCount(), data.getSpawnRange(), data.getMaxNearby(),
                        1, 0, name);
                if (state.templateId == null) {
                    SpawnerTemplateStore.Template template = templateStore.addTemplate(name, fullData);
                    state.templateId = template.getId();
                    state.templateName = template.getName();
                } else {
                    // Renames the existing template and keeps the menu's label in step.
                    templateStore.updateTemplate(state.templateId, name, fullData);
                    state.templateName = name;
                }
                templateStore.saveAsync();
                player.sendMessage(ChatColor.GREEN + "Template saved.");
                reopenCreate(player, state);
            }
        });
    }

    private void reopenCreate(Player player, GuiState state) {
        // Called from the chat input task, which already runs on the main thread.
        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE_CREATE);
        renderCreate(inv, state);
        player.openInventory(inv);
    }

    private double parsePrice(String input) {
        if (input == null) {
            return -1.0;
        }
        // "$1,250" becomes "$1.250", then "1.250" after stripping, then 1.25. Input like "1.2.3"
        // or "--5" fails to parse and returns -1.
        String cleaned = input.trim().replace(",", ".");
        cleaned = cleaned.replaceAll("[^0-9.\\-]", "");
        // Inputs left as nothing or as a lone separator or sign are rejected before parsing.
        if (cleaned.isEmpty() || cleaned.equals(".") || cleaned.equals("-")) {
            return -1.0;
        }
        try {
            return Double.parseDouble(cleaned);
        } catch (NumberFormatException ex) {
            return -1.0;
        }
    }

    private void openMobSelect(Player player, int page) {
        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE_MOBS);
        renderMobSelect(inv, page);
        player.openInventory(inv);
    }

    private void renderCreate(Inventory inv, GuiState state) {
        // Clears the inventory, fills every slot with panes, then overwrites the control slots.
        inv.clear();
        fill(inv, pane(Material.BLACK_STAINED_GLASS_PANE));

        inv.setItem(4, named(Material.EMERALD,
                ChatColor.GREEN + "" + ChatColor.BOLD + "Spawner Builder",
                Arrays.asList(ChatColor.GRAY + "Configure a custom spawner",
                        ChatColor.DARK_GRAY + "All settings save to the library")));

        ItemStack mobItem = new ItemStack(Material.SPAWNER);
        ItemMeta mobMeta = mobItem.getItemMeta();
        if (mobMeta != null) {
            mobMeta.setDisplayName(ChatColor.GREEN + "Mob Type: " + formatEnum(state.mobType.name()));
            mobMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Click to choose a mob",
                    ChatColor.DARK_GRAY + "Current selection"));
            mobItem.setItemMeta(mobMeta);
        }
        inv.setItem(10, mobItem);

        // Slots 12 and 14 show the selected tier. An AIR drop is shown as a chest, since AIR
        // cannot be drawn as an item.
        SpawnerTier tier = state.tiers.get(state.selectedTier);
        ItemStack dropItem = tier.getDrop() == Material.AIR
                ? new ItemStack(Material.CHEST)
                : new ItemStack(tier.getDrop());
        ItemMeta dropMeta = dropItem.getItemMeta();
        if (dropMeta != null) {
            dropMeta.setDisplayName(ChatColor.YELLOW + "Tier Drop");
            if (tier.getDrop() == Material.AIR) {
                dropMeta.setLore(Arrays.asList(
                        ChatColor.GRAY + "Default mob drops",
                        ChatColor.DARK_GRAY + "Left click to set custom",
                        ChatColor.DARK_GRAY + "Right click to set default"));
            } else {
                dropMeta.setLore(Arrays.asList(
                        ChatColor.GRAY + "Place an item on your cursor",
                        ChatColor.DARK_GRAY + "Click to set drop",
                        ChatColor.DARK_GRAY + "Right click to set default"));
            }
            dropItem.setItemMeta(dropMeta);
        }
        inv.setItem(12, dropItem);

        ItemStack priceItem = new ItemStack(Material.GOLD_INGOT);
        ItemMeta priceMeta = priceItem.getItemMeta();
        if (priceMeta != null) {
            priceMeta.setDisplayName(ChatColor.YELLOW + "Tier Price: " + tier.getPrice());
            priceMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Click to enter price",
                    ChatColor.DARK_GRAY + "Uses chat input"));
            priceItem.setItemMeta(priceMeta);
        }
        inv.setItem(14, priceItem);

        inv.setItem(16, named(Material.LIME_DYE, ChatColor.GREEN + "Add Tier"));
        inv.setItem(17, named(Material.RED_DYE, ChatColor.RED + "Remove Tier"));

        inv.setItem(27, named(Material.PAPER, ChatColor.AQUA + "Tier Slots",
                Collections.singletonList(ChatColor.GRAY + "Click a tier to edit")));

        // Tier buttons take slots 28 up to 31, one per tier.
        for (int i = 0; i < state.tiers.size() && i < MAX_TIERS; i++) {
            SpawnerTier t = state.tiers.get(i);
            ItemStack item = t.getDrop() == Material.AIR
                    ? new ItemStack(Material.CHEST)
                    : new ItemStack(t.getDrop());
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // The selected tier is shown in bold aqua, the others in white.
                String name = (i == state.selectedTier ? ChatColor.AQUA + "" + ChatColor.BOLD : ChatColor.WHITE) + "Tier " + (i + 1);
                meta.setDisplayName(name);
                if (t.getDrop() == Material.AIR) {
                    meta.setLore(Arrays.asList(
                            ChatColor.GRAY + "Drop: Default",
                            ChatColor.GRAY + "Price: " + t.getPrice(),
                            ChatColor.DARK_GRAY + "Click to select"));
                } else {
                    meta.setLore(Arrays.asList(
                            ChatColor.GRAY + "Drop: " + formatEnum(t.getDrop().name()),
                            ChatColor.GRAY + "Price: " + t.getPrice(),
                            ChatColor.DARK_GRAY + "Click to select"));
                }
                item.setItemMeta(meta);
            }
            inv.setItem(28 + i, item);
        }

        inv.setItem(45, named(Material.BARRIER, ChatColor.RED + "Close"));
        inv.setItem(49, named(Material.EMERALD_BLOCK, ChatColor.GREEN + "Create Spawner"));
        inv.setItem(51, named(Material.BOOK, ChatColor.YELLOW + "Save Template"));

        // The name tag only labels the template being edited. Slot 53 has no click action on this
        // screen.
        if (state.templateName != null) {
            inv.setItem(53, named(Material.NAME_TAG, ChatColor.AQUA + "Editing: " + state.templateName));
        }
    }

    private void renderMobSelect(Inventory inv, int page) {
        inv.clear();
        fill(inv, pane(Material.BLACK_STAINED_GLASS_PANE));

        // A page count for the label: 70 mobs gives (70 + 44) / 45 = 2, and an empty list still
        // shows 1.
        int maxPage = Math.max(1, (mobTypes.size() + 44) / 45);
        inv.setItem(47, named(Material.MAP, ChatColor.AQUA + "Page " + (page + 1) + "/" + maxPage));
        inv.setItem(51, named(Material.PAPER, ChatColor.GRAY + "Click a mob to select"));

        int start = page * 45;
        int end = Math.min(start + 45, mobTypes.size());
        for (int i = start; i < end; i++) {
            EntityType type = mobTypes.get(i);
            ItemStack item = new ItemStack(Material.SPAWNER);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + formatEnum(type.name()));
                item.setItemMeta(meta);
            }
            // Mobs fill slots 0 to 44 in list order from the page's first index.
            inv.setItem(i - start, item);
        }

        inv.setItem(45, named(Material.ARROW, ChatColor.YELLOW + "Previous"));
        inv.setItem(49, named(Material.BARRIER, ChatColor.RED + "Back"));
        inv.setItem(53, named(Material.ARROW, ChatColor.YELLOW + "Next"));
    }

    private ItemStack pane(Material material) {
        return named(material, ChatColor.DARK_GRAY + EMPTY_NAME);
    }

    private void fill(Inventory inv, ItemStack item) {
        // Puts the same stack into every slot, so all filler panes look alike.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, item);
        }
    }

    private ItemStack named(Material material, String name) {
        return named(material, name, null);
    }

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
     * Cuts the list to MAX_TIERS and pulls the selection back to the last remaining tier if it now
     * points past the end.
     */
    private void trimTiers(GuiState state) {
        if (state.tiers.size() > MAX_TIERS) {
            state.tiers.subList(MAX_TIERS, state.tiers.size()).clear();
        }
        if (state.selectedTier >= state.tiers.size()) {
            state.selectedTier = Math.max(0, state.tiers.size() - 1);
        }
    }

    private String formatEnum(String name) {
        // ZOMBIE_VILLAGER gives "Zombie Villager". Empty parts from repeated underscores are
        // skipped, so no double spaces appear.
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
     * Which field the next chat message fills.
     */
    private enum PendingType {
        PRICE,
        NAME
    }

    /**
     * Marks a player whose next chat message is menu input rather than normal chat.
     */
    private static class PendingInput {
        private final PendingType type;

        private PendingInput(PendingType type) {
            this.type = type;
        }
    }

    /**
     * One per player, shared by both screens. It lasts across screen switches and chat input.
     * mobPage is kept so returning to the mob list opens the last page viewed.
     */
    private static class GuiState {
        private EntityType mobType;
        private final List<SpawnerTier> tiers = new ArrayList<>();
        private int selectedTier;
        private int mobPage;
        private String templateId;
        private String templateName;
    }
}
