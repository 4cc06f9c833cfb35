/* Stand-in for the Baidu speech synthesis SDK and the loudspeaker (a speech service, not available here). Called members only. */
package com.baidu.tts.client;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Speaking a text reports start, progress and finish for it to the listener, on the engine's thread. */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String PARAM_AUTH_SN = "auth_sn";
    /** Returned when speak or stop comes before a successful initTts. */
    public static final int ERROR_NOT_INITIALISED = -103;

    private static SpeechSynthesizer instance;
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    private final Map<String, String> params = new LinkedHashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private boolean ready;
    private int utterances;
    private volatile int stopped;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    /**
     * The keys are ignored in this stub, while the real SDK uses them to authenticate online
     * synthesis.
     */
    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        ready = context != null && listener != null && appId != null;
        return ready ? 0 : ERROR_NOT_INITIALISED;
    }

    public int speak(String text) {
        if (!ready) {
            return ERROR_NOT_INITIALISED;
        }
        String id = String.valueOf(utterances++);
        String settings = params.toString();
        int generation = stopped;
        engine.execute(() -> {
            listener.onSynthesizeStart(id);
            byte[] audio = text.getBytes(StandardCharsets.UTF_8);
            // This stub hands over the text's UTF-8 bytes as the audio and then prints the text,
            // while the real SDK synthesizes and plays speech.
            listener.onSynthesizeDataArrived(id, audio, text.length(), 0);
            listener.onSynthesizeFinish(id);
            System.out.println("[tts] speaking \"" + text + "\" " + settings);
            listener.onSpeechStart(id);
            for (int i = 1; i <= text.length() && generation == stopped; i++) {
                listener.onSpeechProgressChanged(id, i);
            }
            if (generation == stopped) {
                listener.onSpeechFinish(id);
            }
        });
        return 0;
    }

    public int stop() {
        if (!ready) {
            return ERROR_NOT_INITIALISED;
        }
        // In this stub stop only bumps a counter. Utterances queued earlier still report their
        // synthesis and speech start, and skip only progress and finish. The real SDK stops and
        // drops them.
        stopped++;
        return 0;
    }
}
