package com.synetec.api.gateway.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's syncs, so they run in the order they were asked for.
 */
public class ThreadManager {

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    public static void executeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
