/*
 * All tasks share one cached thread pool, which reuses idle threads and starts new ones as needed,
 * so tasks may run concurrently and in any order.
 */
package com.wellevia.global.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class TaskUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
