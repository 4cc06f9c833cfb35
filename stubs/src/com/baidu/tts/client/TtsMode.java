/* Stand-in for the Baidu speech synthesis SDK and the loudspeaker (a speech service, not available here). Called members only. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
