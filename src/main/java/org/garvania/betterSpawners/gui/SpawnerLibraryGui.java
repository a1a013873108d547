package org.garvania.betterSpawners.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.garvania.betterSpawners.data.SpawnerTemplateStore;
import org.garvania.betterSpawners.spawner.SpawnerManager;

/**
 * Pages through the saved templates, 45 a page. Each viewer's page and the template id behind
 * every shown slot live in states until the menu closes.
 */
public class SpawnerLibraryGui implements Listener {
    private static final String TITLE = ChatColor.DARK_GREEN + "Spawner Library";
    private static final int SIZE = 54;
    private static final String EMPTY_NAME = " ";
    private static final int PAGE_SIZE = 45;

    private final SpawnerTemplateStore templateStore;
    private final SpawnerManager spawnerManager;
    private final SpawnerCreateGui createGui;
    private final Map<UUID, LibraryState> states = new HashMap<>();

    public SpawnerLibraryGui(SpawnerTemplateStore templateStore, SpawnerManager spawnerManager, SpawnerCreateGui createGui) {
        this.templateStore = templateStore;
        this.spawnerManager = spawnerManager;
        this.createGui = createGui;
    }

    public void open(Player player, int page) {
        LibraryState state = new LibraryState();
        state.page = page;
        Inventory inv = Bukkit.createInventory(player, SIZE, TITLE);
        render(inv, state);
        player.openInventory(inv);
        // Stored after opening, because opening closes any library view already open and its
        // close handler drops the state.
        states.put(player.getUniqueId(), state);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!TITLE.equals(event.getView().getTitle())) {
            return;
        }
        int rawSlot = event.getRawSlot();
        // Clicks in the player's own inventory (54 and up) or outside the window pass through.
        if (rawSlot < 0 || rawSlot >= SIZE) {
            return;
        }
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        LibraryState state = states.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        // Page turns redraw in place, so the view is never closed and the state is kept.
        if (rawSlot == 45) {
            if (state.page > 0) {
                state.page--;
                render(event.getInventory(), state);
            }
            return;
        }
        if (rawSlot == 53) {
            state.page++;
            render(event.getInventory(), state);
            return;
        }
        if (rawSlot >= PAGE_SIZE || rawSlot >= state.templateIds.size()) {
            return;
        }

        String id = state.templateIds.get(rawSlot);
        SpawnerTemplateStore.Template template = templateStore.getTemplate(id);
        // Gone since this page was drawn, e.g. deleted by another admin.
        if (template == null) {
            render(event.getInventory(), state);
            return;
        }

        if (event.getClick().isShiftClick()) {
            templateStore.removeTemplate(id);
            templateStore.saveAsync();
            render(event.getInventory(), state);
            return;
        }
        if (event.getClick().isRightClick()) {
            createGui.openForEdit(player, id, template.getName(), template.getData());
            return;
        }
        // Only a plain left click takes, since a double click would otherwise give a second item.
        if (event.getClick() != ClickType.LEFT) {
            return;
        }
        ItemStack spawnerItem = spawnerManager.createSpawnerItem(template.getData());
        // Items that do not fit in the inventory are dropped at the player's feet instead of
        // being lost.
        HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(spawnerItem);
        for (ItemStack left : leftovers.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!TITLE.equals(event.getView().getTitle())) {
            return;
        }
        states.remove(event.getPlayer().getUniqueId());
    }

    private void render(Inventory inv, LibraryState state) {
        inv.clear();
        fill(inv, pane(Material.BLACK_STAINED_GLASS_PANE));

        List<SpawnerTemplateStore.Template> templates = new ArrayList<>(templateStore.getTemplates());
        // One-based page count for display, never below 1. The page is clamped into it, so a page
        // emptied by a delete falls back to the last page that exists.
        int maxPage = Math.max(1, (templates.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        state.page = Math.max(0, Math.min(state.page, maxPage - 1));

        state.templateIds.clear();
        int start = state.page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, templates.size());
        for (int i = start; i < end; i++) {
            SpawnerTemplateStore.Template template = templates.get(i);
            inv.setItem(i - start, templateItem(template));
            // Index in this list equals the slot, which is how a click finds its template.
            state.templateIds.add(template.getId());
        }

        inv.setItem(45, named(Material.ARROW, ChatColor.YELLOW + "Previous"));
        inv.setItem(49, named(Material.MAP, ChatColor.AQUA + "Page " + (state.page + 1) + "/" + maxPage));
        inv.setItem(53, named(Material.ARROW, ChatColor.YELLOW + "Next"));
    }

    private ItemStack templateItem(SpawnerTemplateStore.Template template) {
        ItemStack item = spawnerManager.createSpawnerItem(template.getData());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.YELLOW + template.getName());
            // The manager's lore (mob, tier, stack) stays above the click hints.
            List<String> lore = meta.getLore() == null ? new ArrayList<>() : new ArrayList<>(meta.getLore());
            lore.add(ChatColor.DARK_GRAY + "Left click to take");
            lore.add(ChatColor.DARK_GRAY + "Right click to edit");
            lore.add(ChatColor.DARK_GRAY + "Shift click to delete");
            meta.setLore(lore);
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
     * page is zero-based. templateIds holds the id shown in slot i at index i.
     */
    private static class LibraryState {
        private int page;
        private final List<String> templateIds = new ArrayList<>();
    }
}
