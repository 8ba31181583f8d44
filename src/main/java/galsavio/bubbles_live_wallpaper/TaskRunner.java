/*
 * Runs doInBackground on one shared worker thread, then posts onPostExecute with its result to the
 * main looper.
 */
package galsavio.bubbles_live_wallpaper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's background work on a worker thread and hands its result to the main thread.
 */
class TaskRunner {

    /**
     * One thread, so tasks run one at a time in the order they are submitted, and their results
     * arrive in the same order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static <T> void execute(BackgroundTask<T> task) {
        executor.execute(() -> {
            T result = task.doInBackground();
            mainHandler.post(() -> task.onPostExecute(result));
        });
    }

    abstract static class BackgroundTask<T> {
        public abstract T doInBackground();

        public abstract void onPostExecute(T result);
    }
}
