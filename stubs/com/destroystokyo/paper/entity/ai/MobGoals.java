// Stand-in for Paper's com.destroystokyo.paper.entity.ai.MobGoals: every mob starts with all goal
// types, and removeAllGoals takes one away. Public, since the plug-in invokes it by reflection.
package com.destroystokyo.paper.entity.ai;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.entity.Mob;

public class MobGoals {
    private final Map<Mob, Set<GoalType>> goals = new WeakHashMap<>();

    public <T extends Mob> void removeAllGoals(T mob, GoalType type) {
        goalTypes(mob).remove(type);
    }

    // stand-in: the goal types a mob has left (the console's look shows them)
    public Set<GoalType> goalTypes(Mob mob) {
        return goals.computeIfAbsent(mob, key -> EnumSet.allOf(GoalType.class));
    }
}
