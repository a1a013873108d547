// Stand-in for the Paper API's org.bukkit.entity.Player: an op has every permission, others none.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    private final boolean op;
    private boolean sneaking;

    public Player(World world, String name, Location location, boolean op) {
        super(world, name, location);
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            Bukkit.getServer().print("[" + getName() + "] " + ChatColor.stripColor(line));
        }
    }

    /**
     * This stub ignores the name, so ops pass every check and others pass none. Paper consults
     * permission defaults and attachments.
     */
    @Override
    public boolean hasPermission(String name) {
        return op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }
}
