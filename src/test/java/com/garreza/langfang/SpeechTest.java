/*
 * Drives the TTS module through JS calls. It checks the parameters the speech engine is given, and
 * that the MessageListener tag logs one playback-finished message per utterance.
 */
package com.garreza.langfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    @Test
    public void speakWithAndWithoutOptionsReachesTheListener() throws Exception {
        Host host = Host.start();
        host.play("call BaiduTtsModule.initTTs\n"
                + "call BaiduTtsModule.speak [\"你好\", {\"speakspeed\": \"7\", \"speaksize\": \"9\"}]\n"
                + "call BaiduTtsModule.speak [\"再见\", {}]\n"
                + "wait 200\n"
                + "call BaiduTtsModule.stopspeak\n");
        // Options speakspeed 7 and speaksize 9 become spd=7 and vol=9, while an empty options map
        // leaves spd and vol at 5; per and pit are the same in both.
        assertTrue(host.out.contains("[tts] speaking \"你好\" {per=0, vol=9, spd=7, pit=5}"));
        assertTrue(host.out.contains("[tts] speaking \"再见\" {per=0, vol=5, spd=5, pit=5}"));
        long finished = ShadowLog.getLogsForTag("MessageListener").stream()
                .filter(l -> l.msg.startsWith("播放结束回调")).count();
        assertEquals(2, finished);
    }

    @Test
    public void speakBeforeInitDoesNothing() throws Exception {
        Host host = Host.start();
        host.play("call BaiduTtsModule.speak [\"你好\", {}]\nwait 50\n");
        // Without initTTs, speak produces no [tts] line at all.
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[tts]")));
    }
}
