// Stand-in for the Paper API's org.bukkit.inventory.Inventory: numbered slots; the title is kept
// here for the view that shows it.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    // like the server's own stacks, the item handed out is the one in the slot: changing its
    // amount changes the slot, and an emptied stack leaves the slot empty
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getAmount() <= 0 || item.getType() == Material.AIR)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    // fills similar stacks first, then empty slots; what does not fit comes back by argument index
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i].clone();
            for (int slot = 0; slot < items.length && item.getAmount() > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.isSimilar(item)) {
                    int moved = Math.min(item.getAmount(), there.getMaxStackSize() - there.getAmount());
                    there.setAmount(there.getAmount() + Math.max(0, moved));
                    item.setAmount(item.getAmount() - Math.max(0, moved));
                }
            }
            for (int slot = 0; slot < items.length && item.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    int moved = Math.min(item.getAmount(), item.getMaxStackSize());
                    ItemStack put = item.clone();
                    put.setAmount(moved);
                    items[slot] = put;
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                left.put(i, item);
            }
        }
        return left;
    }

    // stand-in: the title given to Bukkit.createInventory
    public String getTitle() {
        return title;
    }
}
