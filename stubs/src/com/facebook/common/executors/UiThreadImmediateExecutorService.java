/* Stand-in for the Fresco image pipeline (its decoders need native libraries that do not load on the JVM). Called members only. */
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs a task at once on the UI thread, or posts it there from any other thread. */
public class UiThreadImmediateExecutorService implements Executor {
    private static final UiThreadImmediateExecutorService INSTANCE = new UiThreadImmediateExecutorService();

    public static UiThreadImmediateExecutorService getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
