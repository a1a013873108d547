// Stand-in for Paper's com.destroystokyo.paper.entity.ai.GoalType: the kinds of mob goals.
package com.destroystokyo.paper.entity.ai;

public enum GoalType {
    MOVE,
    LOOK,
    JUMP,
    TARGET,
    UNKNOWN_BEHAVIOR
}
