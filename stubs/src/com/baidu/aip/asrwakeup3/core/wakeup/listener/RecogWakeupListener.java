/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.wakeup.listener;

import android.os.Handler;

public class RecogWakeupListener {
    private final Handler handler;

    public RecogWakeupListener(Handler handler) {
        this.handler = handler;
    }
}
