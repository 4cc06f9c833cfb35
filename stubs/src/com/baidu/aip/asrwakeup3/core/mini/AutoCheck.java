/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.mini;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/** Checks the recogniser's credentials and permissions on a background thread, then posts what 100. */
public class AutoCheck {
    private final Context context;
    private final Handler handler;
    private final StringBuilder report = new StringBuilder();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
    }

    public void checkAsr(Map<String, Object> params) {
        new Thread(() -> {
            synchronized (this) {
                for (String key : new String[]{"appid", "key", "secret"}) {
                    if (params.get(key) == null || String.valueOf(params.get(key)).isEmpty()) {
                        report.append("[ERROR] missing ").append(key).append('\n');
                    }
                }
                if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    report.append("[ERROR] RECORD_AUDIO not granted\n");
                }
                if (report.length() == 0) {
                    report.append("all checks passed");
                }
            }
            handler.sendMessage(Message.obtain(handler, 100, this));
        }).start();
    }

    public String obtainErrorMessage() {
        return report.toString();
    }
}
