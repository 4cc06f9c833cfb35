package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TopOn shows the banner adapter's carousel of two own ads: each page exposed, a tap is a click. */
@RunWith(RobolectricTestRunner.class)
public class TopOnBannerTest {
    @Test
    public void theCarouselTurnsIsExposedAndClicked() throws Exception {
        Host host = Host.start();
        // The server gets its config, ads file and creatives folder first; the 4000 ms after the
        // show gives the carousel time to turn, so both pages' expose hits are printed before the
        // tap.
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/topon/banner.json examples/topon\n"
                + "topon load banner com.oblatix.adsdk.adapter.OblatixATBannerAdapter {\"app_id\":\"media-1001\",\"slot_id\":\"917\",\"size\":\"320x50\"}\n"
                + "wait 2000\ntopon show banner\nwait 4000\ntap ad\nwait 300\n");
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[oblatix-server] reqAd") && l.contains("\"width\":320,\"height\":50")));
        assertTrue(host.out.contains("[topon] banner onAdShow"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=banner-1"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=banner-2"));
        assertTrue(host.out.contains("[topon] banner onAdClick"));
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[oblatix-server] hit /track/click?ad=banner-")));
    }
}
