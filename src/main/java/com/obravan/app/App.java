/*
 * Process-wide helpers: the debug switch, a small background pool for work off the UI thread, and
 * toasts that can be shown from any thread.
 */
package com.obravan.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class App {
    public static boolean IS_DEBUG_MODE = false;

    /**
     * Two daemon threads named App-Worker. As daemons they never keep the process alive, and any
     * tasks beyond two wait in the queue.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "App-Worker");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void schedule(Runnable task, long delayMs) {
        EXECUTOR.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void showToast(String text, boolean longDuration) {
        // A Toast must be shown on the main looper, so the call is posted there. It uses the
        // application context, so it needs no activity.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(GameApplication.getInstance(), text,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
