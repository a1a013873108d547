/*
 * Removes selected AI goal types from mobs through the server's mob goal API, reached by
 * reflection so the plugin still loads where that API is absent. Construction resolves the goals
 * object, the goal type enum under either of two package names, the TARGET, MOVE and LOOK
 * constants and a two-argument removeAllGoals method. The hook counts as available only when that
 * method is found. The disable methods then remove each requested goal type that was resolved.
 */
package org.garvania.betterSpawners.integration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Mob;
import org.bukkit.plugin.java.JavaPlugin;

public class PaperMobGoals {
    private final JavaPlugin plugin;
    private Object mobGoals;
    private Method removeAllGoalsByType;
    private boolean available;

    /**
     * A constant missing from the runtime enum is never added, and disableGoals skips that type.
     */
    private final Map<String, Object> goalTypes = new HashMap<>();

    public PaperMobGoals(JavaPlugin plugin) {
        this.plugin = plugin;
        init();
    }

    private void init() {
        try {
            Method getMobGoals = Bukkit.class.getMethod("getMobGoals");
            mobGoals = getMobGoals.invoke(null);
            if (mobGoals == null) return;

            Class<?> goalTypeClass = findGoalTypeClass();
            if (goalTypeClass == null) return;

            registerGoalType(goalTypeClass, "TARGET");
            registerGoalType(goalTypeClass, "MOVE");
            registerGoalType(goalTypeClass, "LOOK");

            // Picks the removeAllGoals overload on the goals object's runtime class whose first
            // parameter is Mob or a subtype and whose second is the goal type enum.
            for (Method method : mobGoals.getClass().getMethods()) {
                if (!method.getName().equals("removeAllGoals")) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 2) continue;
                if (!Mob.class.isAssignableFrom(params[0])) continue;
                if (!params[1].equals(goalTypeClass)) continue;
                removeAllGoalsByType = method;
                break;
            }

            available = removeAllGoalsByType != null;
        } catch (Exception ignored) {
            available = false;
        }
    }

    private void registerGoalType(Class<?> goalTypeClass, String name) {
        try {
            Object value = Enum.valueOf((Class<Enum>) goalTypeClass, name);
            goalTypes.put(name, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tries the older package first, then the newer one, and returns null when neither exists.
     */
    private Class<?> findGoalTypeClass() {
        try {
            return Class.forName("com.destroystokyo.paper.entity.ai.GoalType");
        } catch (ClassNotFoundException ignored) {
        }

        try {
            return Class.forName("io.papermc.paper.entity.ai.GoalType");
        } catch (ClassNotFoundException ignored) {
        }

        return null;
    }

    public boolean isAvailable() {
        return available;
    }

    public void disableTargetGoals(Mob mob) {
        disableGoals(mob, "TARGET");
    }

    public void disableMoveAndLookGoals(Mob mob) {
        disableGoals(mob, "MOVE", "LOOK");
    }

    /**
     * Each type is removed separately, so a failure for one is logged and the remaining types are
     * still attempted.
     */
    private void disableGoals(Mob mob, String... types) {
        if (!available || mobGoals == null || removeAllGoalsByType == null) {
            return;
        }

        for (String type : types) {
            Object goalType = goalTypes.get(type);
            if (goalType == null) continue;
            try {
                removeAllGoalsByType.invoke(mobGoals, mob, goalType);
            } catch (Exception ex) {
                plugin.getLogger().warning("[BetterSpawners] Failed to disable " + type + " goals: " + ex.getMessage());
            }
        }
    }
}
