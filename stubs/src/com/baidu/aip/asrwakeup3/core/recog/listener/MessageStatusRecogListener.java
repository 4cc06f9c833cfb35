/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;

public class MessageStatusRecogListener {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }
}
