package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;
import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TopOn's native path: the adapter's ad reaches TopOn (it used to stop at onAdLoad), renders (a pause while it loads stops nothing), reports its impression and is clicked. */
@RunWith(RobolectricTestRunner.class)
public class TopOnNativeTest {
    @Test
    public void anOwnFeedAdReachesTopOnRendersAndIsClicked() throws Exception {
        Host host = Host.start();
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/topon/native.json examples/topon\nset oblatix.files.delay 1500\n"
                + "topon load native com.oblatix.adsdk.adapter.OblatixATNativeAdapter {\"app_id\":\"media-1001\",\"slot_id\":\"102\",\"type\":\"2\"}\n"
                + "wait 700\n");
        // an overlay pauses the screen for a moment while the image loads: the load goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.topActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.topActivity());
        host.play("wait 2500\nset oblatix.files.delay 0\ntopon show native\nwait 1000\ntap ad\nwait 300\n");
        assertTrue(host.out.contains("[oblatix-server] file /files/native.png"));
        assertTrue(host.out.contains("[topon] native onAdLoaded"));
        assertTrue(host.out.contains("[topon] native rendered true"));
        assertTrue(host.out.indexOf("[topon] native onAdImpression") > host.out.indexOf("[topon] native rendered true"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=native-1"));
        assertTrue(host.out.contains("[topon] native onAdClick"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/click?ad=native-1"));
    }
}
