/*
 * Each task goes from PENDING to RUNNING in execute. doInBackground then runs on a shared pool of
 * daemon threads, and afterwards finish is posted to the main looper, which sets FINISHED. The
 * volatile fields are the state that the calling, worker and main threads share. mWorker is
 * non-null only while doInBackground runs, which limits when cancel can interrupt.
 */
package com.brimemex.tzyxmznew.downloads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background task in the shape of android.os.AsyncTask: doInBackground runs on a worker thread,
 * every other callback on the main thread, but onCancelled, which cancel() calls on its own thread
 * before it interrupts the worker, so doInBackground can see it; onPostExecute is then skipped.
 * A task executes once.
 */
public abstract class InnerAsyncTask<Params, Progress, Result> {
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * A cached pool makes a new thread when none is idle, so a task never waits behind another
     * task.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "InnerAsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled = false;
    private volatile Thread mWorker;

    public final Status getStatus() {
        return mStatus;
    }

    @SafeVarargs
    public final InnerAsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Only a PENDING task may run; a second execute throws even after the task has finished.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        // Runs on the thread that called execute, before the work is handed to the pool.
        onPreExecute();
        EXECUTOR.execute(() -> {
            mWorker = Thread.currentThread();
            Result result = null;
            try {
                result = doInBackground(params);
            } finally {
                mWorker = null;
                // Clears any interrupt that cancel set, so the pool thread does not start its next
                // task already interrupted.
                Thread.interrupted();
                final Result finalResult = result;
                // finish is posted even when doInBackground threw, and then the result is null. It
                // is also posted when the task was cancelled.
                MAIN.post(() -> finish(finalResult));
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false when the task was already cancelled or has finished. A cancel while
        // RUNNING, even after doInBackground returned, still returns true and suppresses
        // onPostExecute.
        if (mCancelled || mStatus == Status.FINISHED) {
            return false;
        }
        mCancelled = true;
        onCancelled();
        Thread worker = mWorker;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!mCancelled) {
            MAIN.post(() -> onProgressUpdate(values));
        }
    }

    private void finish(Result result) {
        if (!mCancelled) {
            onPostExecute(result);
        }
        // The status changes only after onPostExecute, so getStatus still reports RUNNING inside
        // it.
        mStatus = Status.FINISHED;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }
}
