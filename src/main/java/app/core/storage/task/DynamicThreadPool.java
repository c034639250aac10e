/*
 * Runs submitted tasks on worker threads, starting with corePoolSize workers and growing toward
 * maxPoolSize when work backs up. execute queues each task and may start an extra worker. Workers
 * take tasks while holding the queue's monitor and run them after releasing it. A worker above the
 * core count exits once it finds the queue empty. The queue object is the one lock and wait/notify
 * monitor guarding the queue, the workers array and workerCount.
 */
package app.core.storage.task;

import app.BuildFlags;
import app.util.Logger;

import java.util.Queue;
import java.util.concurrent.Executor;

public class DynamicThreadPool implements Executor {
    public static int poolCount = 0;
    public final int corePoolSize;
    public final int maxPoolSize;
    public final Queue<Runnable> queue;
    public final int queueThreshold;
    public final int priority;
    public volatile boolean running = true;
    public int workerCount;
    public final Thread[] workers;
    public int poolId;

    public DynamicThreadPool(Queue<Runnable> queue, int corePoolSize, int maxPoolSize, int queueThreshold, int priority) {
        this.queue = queue;
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.queueThreshold = queueThreshold;
        this.priority = priority;
        // Each pool takes the next number from the static counter, and that number appears in its
        // worker thread names.
        int id = poolCount;
        this.poolId = id;
        poolCount = id + 1;
        // Sized for the maximum: slots 0 to workerCount-1 hold live workers and the remaining
        // slots stay null.
        this.workers = new Thread[this.maxPoolSize];
        int index = 0;
        while (index < this.corePoolSize) {
            this.workers[index] = new Worker(this.poolId, index, this.priority);
            this.workers[index].start();
            index++;
        }
        this.workerCount = this.corePoolSize;
    }

    @Override
    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (this.queue) {
            // The backlog is measured before the new task is added. With core 2, max 4 and
            // threshold 3, a call that finds 3 tasks queued starts no worker, but one that finds 4
            // starts a third.
            if (this.workerCount < this.maxPoolSize) {
                int count = this.workerCount;
                // start an extra worker when none runs or the backlog exceeds the threshold
                if (count == 0 || this.queue.size() > this.queueThreshold) {
                    this.workers[this.workerCount] = new Worker(this.poolId, this.workerCount, this.priority);
                    this.workers[this.workerCount].start();
                    this.workerCount++;
                }
            }
            this.queue.add(runnable);
            // Wakes one waiting worker to take the task.
            this.queue.notify();
        }
    }

    public void shutdown() {
        // Workers that wake see false and leave their loop without waiting again; tasks already
        // running are left to finish.
        this.running = false;
        synchronized (this.queue) {
            this.queue.clear();
            this.queue.notifyAll();
        }
    }

    private class Worker extends Thread {
        public final int index;
        public final int priority;

        public Worker(int poolId, int index, int priority) {
            super("worker-" + poolId + "-" + priority + "-" + index);
            this.index = index;
            this.priority = priority;
        }

        @Override
        public void run() {
            try {
                // If setting the priority throws, a debug build logs the error and rethrows it,
                // ending this worker. Otherwise the worker carries on at its existing priority.
                currentThread().setPriority(this.priority);
            } catch (Throwable th) {
                if (BuildFlags.debug) {
                    Logger.error("DynamicThreadPool$Worker", th.toString());
                    throw th;
                }
            }
            while (DynamicThreadPool.this.running) {
                Runnable runnable = null;
                synchronized (DynamicThreadPool.this.queue) {
                    if (!DynamicThreadPool.this.queue.isEmpty()) {
                        // Only the removal happens under the lock; the task runs after the lock is
                        // released so other workers can take tasks meanwhile.
                        runnable = (Runnable) DynamicThreadPool.this.queue.poll();
                    } else if (DynamicThreadPool.this.workerCount > DynamicThreadPool.this.corePoolSize) {
                        // idle surplus worker: move the last worker into this slot and exit
                        int slot = 0;
                        while (DynamicThreadPool.this.workers[slot] != this) {
                            slot++;
                        }
                        DynamicThreadPool.this.workers[slot] = DynamicThreadPool.this.workers[DynamicThreadPool.this.workerCount - 1];
                        DynamicThreadPool.this.workers[DynamicThreadPool.this.workerCount - 1] = null;
                        DynamicThreadPool.this.workerCount--;
                        // Wakes one other waiting worker so it rechecks the queue and the worker
                        // count.
                        DynamicThreadPool.this.queue.notify();
                        return;
                    } else if (DynamicThreadPool.this.running) {
                        try {
                            // An interrupt only ends the wait; the loop then checks running again.
                            DynamicThreadPool.this.queue.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (runnable != null) {
                    try {
                        // A task that throws is swallowed so this worker stays alive for the next
                        // task.
                        runnable.run();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }
}
