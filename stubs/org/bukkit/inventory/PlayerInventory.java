// Stand-in for the Paper API's org.bukkit.inventory.PlayerInventory: 36 slots, 0 to 8 the hotbar.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    /**
     * Paper rejects slots outside 0 to 8, while this stub takes any value.
     */
    public void setHeldItemSlot(int slot) {
        this.heldSlot = slot;
    }
}
