/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.baidu.speech.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.function.Consumer;

/** Once started, turns the next words heard into a final result and a finish (error 7: nothing heard). */
public class MyRecognizer {
    private final EventListener listener;
    private final Consumer<String> microphone = this::recognise;

    public MyRecognizer(Context context, EventListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        InFileStream.mute(microphone);
        InFileStream.listen(microphone);
        listener.onEvent("asr.ready", "{}", null, 0, 0);
    }

    private void recognise(String words) {
        InFileStream.mute(microphone);
        try {
            if (!words.isEmpty()) {
                JSONObject result = new JSONObject().put("result_type", "final_result")
                        .put("results_recognition", new JSONArray().put(words));
                listener.onEvent("asr.partial", result.toString(), null, 0, 0);
            }
            JSONObject origin = new JSONObject().put("error", words.isEmpty() ? 7 : 0);
            listener.onEvent("asr.finish", new JSONObject().put("origin_result", origin).toString(), null, 0, 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        end("asr.exit");
    }

    public void cancel() {
        end("asr.cancel");
    }

    public void release() {
        InFileStream.mute(microphone);
    }

    private void end(String event) {
        InFileStream.mute(microphone);
        listener.onEvent(event, "{}", null, 0, 0);
    }
}
