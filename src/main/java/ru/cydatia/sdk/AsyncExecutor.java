/*
 * Static wrapper around one shared cached thread pool. submit returns a Future for a Callable;
 * execute runs a Runnable without one. Threads are created on demand and reused.
 */
package ru.cydatia.sdk;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

abstract class AsyncExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static Future submit(Callable runnable) {
        return executor.submit(runnable);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
