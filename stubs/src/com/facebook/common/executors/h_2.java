/* Stand-in for the Fresco image pipeline (its decoders need native libraries that do not load on the JVM). Called members only. */
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs a task at once on the UI thread, or posts it there from any other thread. */
public class h_2 implements Executor {
    private static final h_2 INSTANCE = new h_2();

    public static h_2 getInstance() {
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
