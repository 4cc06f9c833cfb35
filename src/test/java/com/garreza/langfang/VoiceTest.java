/*
 * Drives the voice module through JS calls, with the host's hear command standing in for spoken
 * input. The tests check which words reach JS as VoiceMessage events and when a WakeUpMessage is
 * sent.
 */
package com.garreza.langfang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Test
    public void recognisedWordsReachJs() throws Exception {
        Host host = Host.start();
        host.play("call BaiDuVoiceModule.initVoice\ncall BaiDuVoiceModule.StartGetVoice [null]\nhear 打开广播\n");
        assertTrue(host.out.contains("JS event VoiceMessage \"打开广播\""));
    }

    @Test
    public void silenceEndsWithExitAndCancelStopsListening() throws Exception {
        Host host = Host.start();
        // An empty hear ends recognition and sends "exit"; after cancelVoice, the words heard are
        // no longer passed on.
        host.play("call BaiDuVoiceModule.initVoice\ncall BaiDuVoiceModule.StartGetVoice [null]\nhear \n"
                + "call BaiDuVoiceModule.StartGetVoice [null]\ncall BaiDuVoiceModule.cancelVoice\nhear 打开广播\n"
                + "call BaiDuVoiceModule.releaseEngine\n");
        assertTrue(host.out.contains("JS event VoiceMessage \"exit\""));
        assertFalse(host.out.contains("JS event VoiceMessage \"打开广播\""));
    }

    @Test
    public void wakeWordWakesUntilStopped() throws Exception {
        Host host = Host.start();
        // Only 小度小度 wakes the listener and 你好 does not. After out is cleared, StopListening must
        // keep the same words from waking it again.
        host.play("call BaiDuVoiceModule.initWakeup\ncall BaiDuVoiceModule.StartListening\nhear 你好\n");
        assertFalse(host.out.contains("JS event WakeUpMessage \"WakeUped\""));
        host.play("hear 小度小度\n");
        assertTrue(host.out.contains("JS event WakeUpMessage \"WakeUped\""));
        host.out.clear();
        host.play("call BaiDuVoiceModule.StopListening\nhear 小度小度\ncall BaiDuVoiceModule.releaseWakeUp\n");
        assertFalse(host.out.contains("JS event WakeUpMessage \"WakeUped\""));
    }
}
