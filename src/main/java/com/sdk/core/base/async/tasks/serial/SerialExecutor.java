/*
 * Runs QueuedTask objects one at a time in submission order: execute queues a task and starts it
 * if none is active, and each task's finish callback clears activeTask and starts the next from
 * pendingTasks on a single-thread pool.
 */
package com.sdk.core.base.async.tasks.serial;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialExecutor implements QueuedTask.OnFinishedListener {
    private final ArrayDeque<QueuedTask> pendingTasks = new ArrayDeque<>();
    private QueuedTask activeTask = null;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor;

    public SerialExecutor() {
        // Core and maximum size are both 1, so the pool has one worker and the one-second
        // keep-alive does not end it.
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.taskQueue);
    }

    private void scheduleNext() {
        this.activeTask = this.pendingTasks.poll();
        if(this.activeTask != null) {
            this.activeTask.executeOn(this.executor);
        }

    }

    @Override
    public void onTaskFinished(QueuedTask task) {
        this.activeTask = null;
        this.scheduleNext();
    }

    public void execute(QueuedTask task) {
        task.setOnFinishedListener(this);
        this.pendingTasks.add(task);
        if(this.activeTask == null) {
            this.scheduleNext();
        }

    }
}
