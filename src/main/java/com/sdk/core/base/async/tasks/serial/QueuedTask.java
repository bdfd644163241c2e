package com.sdk.core.base.async.tasks.serial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * A unit of work for SerialExecutor. The caller's work runs on the given executor; the finish
 * listener is then told on the thread that queued the task (the main thread when that one has no
 * looper), so the executor's bookkeeping stays on one thread. A task that throws still finishes.
 */
public abstract class QueuedTask {

    public interface OnFinishedListener {
        void onTaskFinished(QueuedTask task);
    }

    private OnFinishedListener onFinishedListener;

    protected abstract void doWork() throws Exception;

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.onFinishedListener = listener;
    }

    public void executeOn(Executor executor) {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doWork();
                } catch (Exception e) {
                    Log.e("QueuedTask", "task failed", e);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onFinishedListener != null) {
                                onFinishedListener.onTaskFinished(QueuedTask.this);
                            }
                        }
                    });
                }
            }
        });
    }
}
