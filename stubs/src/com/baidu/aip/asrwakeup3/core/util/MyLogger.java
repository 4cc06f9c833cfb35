/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.util;

import android.os.Handler;

public class MyLogger {
    private static Handler handler;

    public static void setHandler(Handler value) {
        handler = value;
    }
}
