/*
 * Runs each ad entry through the host's script commands against config.json and checks that the
 * expected JS events appear in the output. A few tests also check reports seen by the fake server
 * or the log of the loaded slot. Views are addressed by numeric tag and the full-screen kinds by
 * module call.
 */
package com.em.ads;

import static com.em.ads.AdJobs.assertEvents;
import static com.em.ads.AdJobs.assertReports;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each ad type through its React Native entry, with the CSJ network. */
@RunWith(RobolectricTestRunner.class)
public class EmAdTypesTest {
    @Test
    public void splashShowsClicksAndSkips() throws Exception {
        Host host = AdJobs.start("config.json");
        host.play("view 11 EmSplash\ncommand 11 loadAndShow\nwait 400\ntap 11 ad\ntap 11 skip\nwait 300\n");
        assertEvents(host, "11", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertReports(host, "request", "show", "click");
    }

    @Test
    public void splashEndsByItselfAndAutoCloseClearsIt() throws Exception {
        Host host = AdJobs.start("config.json");
        // Calls init a second time on top of the one in start, then sets a 3000 ms auto-close
        // before the splash loads.
        host.play("call Emads.init [\"em-app-1\", true]\n");
        com.em.ads.core.EmAds.setSplashPlusAutoClose(3000);
        host.play("view 11 EmSplash\ncommand 11 loadAndShow\nwait 400\n");
        android.view.ViewGroup container = (android.view.ViewGroup) host.view(11);
        // Right after loading, the splash container holds the ad view. 3000 ms later the
        // auto-close must have emptied it, and onAdClose is looked for after a further 2000 ms.
        assertTrue(container.getChildCount() > 0);
        host.play("wait 3000\n");
        assertTrue(container.getChildCount() == 0);
        host.play("wait 2000\n");
        assertEvents(host, "11", "onAdClose");
        // Puts the static setting back to -1 so it does not carry into later tests run in the same
        // JVM.
        com.em.ads.core.EmAds.setSplashPlusAutoClose(-1);
    }

    @Test
    public void bannerShowsAndClosesByDislike() throws Exception {
        Host host = AdJobs.start("config.json");
        host.play("view 12 EmBanner\ncommand 12 loadAndShow\nwait 400\ntap 12 ad\ntap 12 close\n");
        assertEvents(host, "12", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
    }

    @Test
    public void closingOneOfTwoBannersLeavesTheOtherRunning() throws Exception {
        Host host = AdJobs.start("config.json");
        // Two banners, at tags 12 and 15, are live at once; closing 12 must not stop 15 from
        // taking a tap.
        host.play("view 12 EmBanner\nview 15 EmBanner\ncommand 12 loadAndShow\nwait 400\ncommand 15 loadAndShow\nwait 400\n"
                + "tap 12 close\nwait 100\ntap 15 ad\nwait 100\n");
        assertEvents(host, "12", "onAdClose");
        assertEvents(host, "15", "onAdClicked");
    }

    @Test
    public void nativeExpressLoadsTheSlotGivenOrTheFirst() throws Exception {
        Host host = AdJobs.start("config.json");
        // Tag 13 passes slot 1013 and the log shows native 887013 loading, while tag 15 passes no
        // slot and the log shows 887003 loading.
        host.play("view 13 EmNativeExpress\ncommand 13 loadAndShow [1013]\nwait 400\n"
                + "view 15 EmNativeExpress\ncommand 15 loadAndShow\nwait 400\ntap 15 close\n");
        assertTrue(host.out.contains("[csj] load native 887013 ok"));
        assertTrue(host.out.contains("[csj] load native 887003 ok"));
        assertEvents(host, "13", "onAdSucceed", "onAdExposure");
        assertEvents(host, "15", "onAdClose");
    }

    @Test
    public void drawShowsInItsView() throws Exception {
        Host host = AdJobs.start("config.json");
        host.play("view 14 EmDraw\ncommand 14 loadAndShow\nwait 400\ntap 14 ad\n");
        assertEvents(host, "14", "onAdSucceed", "onAdExposure", "onAdClicked");
    }

    @Test
    public void interstitialShowsClicksAndCloses() throws Exception {
        Host host = AdJobs.start("config.json");
        host.play("call EmInterstitial.loadAndShow\nwait 400\ntap ad\ntap close\ncall EmInterstitial.destroy\n");
        assertEvents(host, "EmInterstitial", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
    }

    @Test
    public void fullScreenReportsItsVideo() throws Exception {
        Host host = AdJobs.start("config.json");
        host.play("call EmFullScreen.loadAndShow\nwait 400\ntap close\ncall EmFullScreen.destroy\n");
        // No tap on the ad is played, so onAdClicked is not asserted; closing still has to produce
        // onVideoComplete and onAdClose.
        assertEvents(host, "EmFullScreen", "onVideoCached", "onAdSucceed", "onAdExposure", "onVideoComplete", "onAdClose");
    }

    @Test
    public void rewardGrantsTheReward() throws Exception {
        Host host = AdJobs.start("config.json");
        host.play("call EmReward.loadAndShow\nwait 400\ntap close\ncall EmReward.destroy\n");
        // The reward event is matched together with its JSON payload as a prefix, so isRewardValid
        // must be true.
        assertEvents(host, "EmReward", "onVideoCached", "onAdSucceed", "onAdExposure", "onVideoComplete",
                "onAdReward {\"isRewardValid\":true}", "onAdClose");
    }
}
