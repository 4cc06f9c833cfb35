/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.wakeup;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.baidu.speech.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** Once started with a kws-file (the wake words, one a line), reports a wake word heard as wp.data errorCode 0. */
public class MyWakeup {
    /**
     * Reads the wake words from the kws-file asset, then listens to InFileStream and reports only
     * an exact match of the trimmed text as a wp.data event; Baidu's SDK instead detects wake
     * words in real microphone audio.
     */
    private static final String ASSETS = "assets:///";
    private final Context context;
    private final EventListener listener;
    private final Set<String> wakeWords = new HashSet<>();
    private final Consumer<String> microphone = this::heard;

    public MyWakeup(Context context, EventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        String file = String.valueOf(params.get("kws-file"));
        wakeWords.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open(file.replace(ASSETS, "")), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    wakeWords.add(line.trim());
                }
            }
        } catch (IOException e) {
            listener.onEvent("wp.error", "{\"error\":11,\"desc\":\"kws-file " + file + "\"}", null, 0, 0);
            return;
        }
        InFileStream.mute(microphone);
        InFileStream.listen(microphone);
        listener.onEvent("wp.ready", "{}", null, 0, 0);
    }

    private void heard(String words) {
        if (wakeWords.contains(words.trim())) {
            try {
                listener.onEvent("wp.data", new JSONObject().put("errorCode", 0).put("word", words.trim()).toString(), null, 0, 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void stop() {
        InFileStream.mute(microphone);
        listener.onEvent("wp.exit", "{}", null, 0, 0);
    }

    public void release() {
        InFileStream.mute(microphone);
    }
}
