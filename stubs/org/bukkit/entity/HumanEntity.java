// Stand-in for the Paper API's org.bukkit.entity.HumanEntity: a player's inventory and the view
// it has open.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView crafting;
    private InventoryView view;

    public HumanEntity(World world, String name, Location location) {
        super(world, EntityType.PLAYER, location);
        this.name = name;
        // with nothing open a player looks at its own inventory, titled "Crafting"
        this.crafting = new InventoryView(new Inventory(this, 5, "Crafting"), inventory, this);
        this.view = crafting;
    }

    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, inventory, this);
        Bukkit.getServer().print(name + " opened \"" + ChatColor.stripColor(view.getTitle()) + "\"");
        return view;
    }

    public void closeInventory() {
        if (view == crafting) {
            return;
        }
        InventoryView closing = view;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        view = crafting;
        Bukkit.getServer().print(name + " closed \"" + ChatColor.stripColor(closing.getTitle()) + "\"");
        // the item on the cursor goes back into the inventory, or falls when it is full
        ItemStack cursor = closing.getCursor();
        closing.setCursor(null);
        if (cursor != null) {
            for (ItemStack left : inventory.addItem(cursor).values()) {
                getWorld().dropItemNaturally(getLocation(), left);
            }
        }
    }
}
