// Stand-in for the Paper API's org.bukkit.inventory.InventoryView: the top inventory over the
// player's own, with the cursor. Raw slots below the top's size are the top's, the rest the
// player's inventory slot (raw slot - top size).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final PlayerInventory bottom;
    private final HumanEntity player;
    private ItemStack cursor;

    public InventoryView(Inventory top, PlayerInventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack item) {
        this.cursor = item;
    }

    public ItemStack getItem(int slot) {
        return slot < top.getSize() ? top.getItem(slot) : bottom.getItem(slot - top.getSize());
    }

    public void setItem(int slot, ItemStack item) {
        if (slot < top.getSize()) {
            top.setItem(slot, item);
        } else {
            bottom.setItem(slot - top.getSize(), item);
        }
    }

    public int countSlots() {
        return top.getSize() + bottom.getSize();
    }
}
