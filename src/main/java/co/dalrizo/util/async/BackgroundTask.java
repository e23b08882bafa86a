/*
 * Runs doInBackground on a shared two-thread pool and hands the result to onPostExecute on the
 * main thread, with a timeout. execute stores the arguments and submits two jobs: the task itself,
 * and a watcher that waits for it with the timeout and posts the result to the main Looper, or
 * null on timeout or any failure. Subclasses supply doInBackground and override onPostExecute or
 * handleResult.
 */
package co.dalrizo.util.async;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract public class BackgroundTask<Params, Result> {
    /**
     * Both statics are shared by every instance, so across all tasks at most two jobs run at once,
     * and each watcher holds one of those threads while it waits.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService workerPool = Executors.newFixedThreadPool(2);
    private Params[] arguments;
    private FutureTask<Result> future;
    private Runnable timedRunnable;
    private Runnable nullResult = new Runnable() {
        @Override
        public void run() {
            onPostExecute(null);
        }
    };

    public BackgroundTask(final int timeout, final TimeUnit unit) {

        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(arguments);
            }
        });

        timedRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout counts from when the watcher starts waiting, not from execute.
                    // An exception thrown by doInBackground arrives here wrapped and is handled by
                    // the generic catch.
                    final Result result = future.get(timeout, unit);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                } catch (TimeoutException e) {
                    Log.e("F.O.X", "Timeout");
                    // The task itself is not cancelled and may keep running. A null result is
                    // delivered on the main thread too.
                    mainHandler.post(nullResult);
                } catch (Exception e) {
                    Log.e("F.O.X", "ThreadException");
                    mainHandler.post(nullResult);
                }
            }
        };
    }

    protected abstract Result doInBackground(Params... args);

    protected void onPostExecute(@Nullable Result result) {
        handleResult(result);
    }

    protected void handleResult(@Nullable Result result) {}

    public void execute(Params... args) {
        // Set before submitting, so the worker sees these arguments. The FutureTask runs only
        // once: a second execute does not rerun doInBackground and posts the first result again.
        arguments = args;
        workerPool.execute(future);
        workerPool.execute(timedRunnable);
    }
}
