/*
 * Holds one cached thread pool that makes threads on demand and reuses idle ones. UI work runs
 * inline when already on the main thread; from any other thread it is posted to the main looper
 * and runs later.
 */
package com.em.ads.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background pool and the way to the UI thread.
 */
public class ThreadUtils {
    private static final ExecutorService CACHE_POOL = Executors.newCachedThreadPool();

    public static ExecutorService getCachePool() {
        return CACHE_POOL;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
