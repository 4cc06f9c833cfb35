package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TopOn loads the splash adapter, shows it in a container; it is exposed, tapped and tracked. */
@RunWith(RobolectricTestRunner.class)
public class TopOnSplashTest {
    @Test
    public void anOwnSplashLoadsShowsAndIsTracked() throws Exception {
        Host host = Host.start();
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/topon/splash.json examples/topon\n"
                + "topon load splash com.oblatix.adsdk.adapter.OblatixATSplashAdapter {\"app_id\":\"media-1001\",\"slot_id\":\"303\"}\n"
                + "wait 2000\ntopon show splash\nwait 1000\ntap ad\nwait 300\nback\n");
        assertTrue(host.out.contains("[topon] splash onAdLoaded"));
        assertTrue(host.out.contains("[topon] splash onAdShow"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-1"));
        assertTrue(host.out.contains("[topon] splash onAdClick"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/click?ad=ad-1"));
    }
}
