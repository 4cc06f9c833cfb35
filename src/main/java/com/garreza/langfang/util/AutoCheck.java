/*
 * Keeps one process-wide checker, built with the first context passed to getInstance; contexts
 * passed later are ignored. Each check runs on its own new thread, clears the shared report under
 * this object's lock and appends one line per failed test. Overlapping checks therefore run one
 * after another, and the later one replaces the earlier text.
 */
package com.garreza.langfang.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.garreza.langfang.control.InitConfig;

import java.io.File;

/**
 * Checks the synthesizer's settings on a background thread: credentials, listener, permissions
 * and, when not online, the offline model files. The result is posted to the handler as
 * what == 100 with this instance as obj; the handler reads it with obtainDebugMessage.
 */
public class AutoCheck {
    private static AutoCheck instance;
    private final Context context;
    private final StringBuilder report = new StringBuilder();

    private AutoCheck(Context context) {
        this.context = context;
    }

    public static synchronized AutoCheck getInstance(Context context) {
        // Synchronized so two racing first calls cannot make two instances; the first context is
        // the one kept for permission checks.
        if (instance == null) {
            instance = new AutoCheck(context);
        }
        return instance;
    }

    public void check(InitConfig config, Handler handler) {
        new Thread(() -> {
            synchronized (this) {
                report.setLength(0);
                if (isEmpty(config.getAppId()) || isEmpty(config.getAppKey()) || isEmpty(config.getSecretKey())) {
                    report.append("[ERROR] appId, appKey or secretKey is empty\n");
                }
                if (config.getListener() == null) {
                    report.append("[ERROR] no SpeechSynthesizerListener\n");
                }
                for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
                    if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        report.append("[ERROR] permission not granted: ").append(permission).append('\n');
                    }
                }
                // Any mode other than ONLINE needs the offline model files, so both the text and
                // speech model paths in params must name readable files; a missing key writes the
                // path as null.
                if (config.getTtsMode() != TtsMode.ONLINE) {
                    for (String key : new String[]{SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE}) {
                        String path = config.getParams().get(key);
                        if (path == null || !new File(path).canRead()) {
                            report.append("[ERROR] offline file not readable: ").append(path).append('\n');
                        }
                    }
                }
                // The length is tested before this line is appended, so an empty report means no
                // test failed; for example, full credentials, a listener and both permissions give
                // only the passed line.
                report.append(report.length() == 0 ? "[INFO] all checks passed" : "[INFO] check finished");
            }
            // Sent after the lock is released, so the report is complete by the time the handler
            // reads it.
            handler.sendMessage(Message.obtain(handler, 100, this));
        }).start();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public String obtainDebugMessage() {
        return report.toString();
    }
}
