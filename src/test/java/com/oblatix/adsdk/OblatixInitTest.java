/*
 * Plays one host session that initialises the SDK through the EmSplash view. It checks the config
 * fetch, the flattened config values and the log upload. A second script then serves ads, so an
 * own splash loads, is exposed, is tracked and is clicked into the web page.
 */
package com.oblatix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblatix.adsdk.app.OblatixAdSdk;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's ad SDK initialises this SDK through its oblatix splash supplier (once a process, so
 * one test), then shows an own splash ad.
 */
@RunWith(RobolectricTestRunner.class)
public class OblatixInitTest {
    @Test
    public void initFetchesTheConfigLogsReachTheServerAndAnOwnSplashShows() throws Exception {
        Host host = Host.start();
        // Only the config is served here, so view 11's loadAndShow is expected to end in
        // onAdFailed.
        host.play("oblatixserver examples/oblatix/sdkConfig.json\nemserver examples/em/oblatix.json\n"
                + "call Emads.init [\"em-app-1\", true]\nwait 200\nview 11 EmSplash\ncommand 11 loadAndShow\nwait 3000\n");
        assertTrue(OblatixAdSdk.INSTANCE.isInitSuccess());
        assertTrue(host.out.contains("[oblatix-server] sdkConfig adMediaId=media-1001&clientType=3"));
        // the config objects are flattened in order: a later key wins, the others stay
        assertEquals("5", OblatixAdSdk.INSTANCE.getAdSdkConfig("adTotalTimeOut"));
        assertEquals("12", OblatixAdSdk.INSTANCE.getAdSdkConfig("adRewardVideoTimeout"));
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[oblatix-server] log [{") && l.contains("\"mediaId\":\"media-1001\"")));
        assertTrue(host.out.contains("JS view-event 11 onAdFailed null"));

        // Serving ads.json and the files directory lets view 12 fetch splash.png and show it.
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/oblatix/ads.json examples/oblatix\n"
                + "view 12 EmSplash\ncommand 12 loadAndShow\nwait 2000\ntap 12 ad\nwait 300\nback\n");
        assertTrue(host.out.contains("[oblatix-server] file /files/splash.png"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-1"));
        assertTrue(host.out.contains("JS view-event 12 onAdExposure null"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/click?ad=ad-1"));
        assertTrue(host.out.contains("[os] start com.oblatix.adsdk.webview.AdWebActivity"));
        assertTrue(host.out.contains("JS view-event 12 onAdClicked null"));
    }
}
