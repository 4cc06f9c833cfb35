package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TopOn loads the splash adapter, shows it in a container; it is exposed, tapped and tracked, and dismissed once the app is back. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the SDK opens the landing page in the app of its first init (once a
// process), which an earlier test's would be
@Config(instrumentedPackages = "com.oblatix.adsdk")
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
        assertTrue(host.out.indexOf("[topon] splash onAdDismiss") > host.out.indexOf("[os] finished com.oblatix.adsdk.webview.AdWebActivity"));
    }
}
