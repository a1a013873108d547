// Stand-in for the Paper API's org.bukkit.scheduler.BukkitScheduler: main-thread tasks run by
// tick(), asynchronous ones on their own threads until awaitAsync() sees them done.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async task");
        thread.setDaemon(true);
        return thread;
    });
    private final Queue<Future<?>> running = new ConcurrentLinkedQueue<>();
    private long currentTick;
    private int nextId = 1;

    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plug-in argument is ignored here and in the other run methods, so a disabled plug-in
        // can still schedule, while Bukkit refuses that with IllegalPluginAccessException.
        return schedule(task, 1, 0);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1, delay), Math.max(1, period));
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.add(async.submit(task));
        return new BukkitTask(nextId++);
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        // Tasks are kept after their plug-in is disabled, while Bukkit cancels a plug-in's tasks
        // when it disables it.
        tasks.add(task);
        return new BukkitTask(nextId++);
    }

    // stand-in: one server tick; tasks scheduled while it runs wait for the next one
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (Task task : due) {
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                System.err.println("A scheduled task threw " + ex);
                ex.printStackTrace();
            }
            synchronized (this) {
                if (task.period > 0) {
                    task.nextRun += task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    // stand-in: waits for every asynchronous task, including those they start themselves
    public void awaitAsync() {
        Future<?> future;
        while ((future = running.poll()) != null) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException ex) {
                System.err.println("An asynchronous task threw " + ex.getCause());
                ex.getCause().printStackTrace();
            }
        }
    }

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
