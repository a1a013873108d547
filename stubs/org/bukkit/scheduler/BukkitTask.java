// Stand-in for the Paper API's org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int id;

    public BukkitTask(int id) {
        this.id = id;
    }

    public int getTaskId() {
        return id;
    }
}
