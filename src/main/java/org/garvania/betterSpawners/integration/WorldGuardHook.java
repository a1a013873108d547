/*
 * Asks WorldGuard whether a player may build at a location by calling a canBuild(Player, Location)
 * method found by reflection on its plugin class. The lookup happens once at construction, and the
 * fields are final, so WorldGuard enabled later is never picked up.
 */
package org.garvania.betterSpawners.integration;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardHook {
    private final JavaPlugin plugin;
    private final Plugin worldGuardPlugin;
    private final Method canBuildMethod;

    public WorldGuardHook(JavaPlugin plugin) {
        this.plugin = plugin;
        Plugin wg = Bukkit.getPluginManager().getPlugin("WorldGuard");
        if (wg != null && wg.isEnabled()) {
            this.worldGuardPlugin = wg;
            this.canBuildMethod = resolveCanBuild(wg);
        } else {
            this.worldGuardPlugin = null;
            this.canBuildMethod = null;
        }
    }

    public boolean isAvailable() {
        return worldGuardPlugin != null && canBuildMethod != null;
    }

    /**
     * Building is allowed when the hook is unavailable, but denied when the call throws or returns
     * anything other than a Boolean.
     */
    public boolean canBuild(Player player, Location location) {
        if (!isAvailable()) {
            return true;
        }

        try {
            Object result = canBuildMethod.invoke(worldGuardPlugin, player, location);
            if (!(result instanceof Boolean)) {
                return false;
            }
            return (Boolean) result;
        } catch (Exception ex) {
            plugin.getLogger().warning("[BetterSpawners] WorldGuard check failed: " + ex.getMessage());
            return false;
        }
    }

    private Method resolveCanBuild(Plugin wg) {
        try {
            return wg.getClass().getMethod("canBuild", Player.class, Location.class);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }
}
