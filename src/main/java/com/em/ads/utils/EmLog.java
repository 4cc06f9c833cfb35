/*
 * Wraps android.util.Log behind static methods gated by one process-wide flag. init copies the
 * debug switch from a QLogConfig, and the forms without a tag log under the fixed tag. Until init
 * runs the flag is false, so only warnings and errors appear. init reads only the config's debug
 * value.
 */
package com.em.ads.utils;

import android.app.Application;
import android.util.Log;

/**
 * The SDK's log. Errors and warnings always reach logcat; debug, verbose and info lines only
 * when the config's debug switch is on.
 */
public class EmLog {
    private static final String TAG = "EmAds";
    /**
     * Volatile so a value set by init on one thread is seen by logging calls on other threads
     * without locking.
     */
    private static volatile boolean debug;

    public static void init(QLogConfig config) {
        debug = config.debug;
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable e) {
        e(TAG, msg, e);
    }

    /**
     * Error lines carry the throwable, so logcat prints its stack trace.
     */
    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /**
     * The log's settings: buffer size, days kept and the debug switch.
     */
    public static class QLogConfig {
        private final int buffSize;
        private final int day;
        private final boolean debug;

        private QLogConfig(Builder builder) {
            this.buffSize = builder.buffSize;
            this.day = builder.day;
            this.debug = builder.debug;
        }

        /**
         * Starts a builder whose fields are zero and false, so debug stays off unless debug(true)
         * is called before build().
         */
        public static Builder Build(Application application) {
            return new Builder();
        }

        public static class Builder {
            private int buffSize;
            private int day;
            private boolean debug;

            public Builder buffSize(int buffSize) {
                this.buffSize = buffSize;
                return this;
            }

            public Builder day(int day) {
                this.day = day;
                return this;
            }

            public Builder debug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public QLogConfig build() {
                return new QLogConfig(this);
            }
        }
    }
}
