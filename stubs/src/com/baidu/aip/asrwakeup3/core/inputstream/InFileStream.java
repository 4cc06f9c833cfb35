/* Stand-in for the Baidu speech recognition and wake-up SDK with its demo core module, and the microphone: not available here. Called members only. */
package com.baidu.aip.asrwakeup3.core.inputstream;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The audio input: here the words the microphone hears, handed to every engine that listens. */
public class InFileStream {
    private static final List<Consumer<String>> LISTENING = new CopyOnWriteArrayList<>();
    private static Context context;

    public static void setContext(Context value) {
        context = value;
    }

    public static void listen(Consumer<String> engine) {
        LISTENING.add(engine);
    }

    public static void mute(Consumer<String> engine) {
        LISTENING.remove(engine);
    }

    /** The microphone hears these words (empty for silence). */
    public static void hear(String words) {
        for (Consumer<String> engine : LISTENING) {
            engine.accept(words);
        }
    }
}
