/* Stand-in for the Baidu speech synthesis SDK and the loudspeaker (a speech service, not available here). Called members only. */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
