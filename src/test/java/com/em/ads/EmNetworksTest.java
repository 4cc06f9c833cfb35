/*
 * Replays the ALL_TYPES script against one config per network and checks which events each ad
 * entry raises, then runs a mixed config where bidding and waterfall choose among networks.
 * assertFullScreenKinds holds the interstitial, reward and report checks that the four
 * single-network tests share. VIEW is the plain succeed, exposure and click trio.
 */
package com.em.ads;

import static com.em.ads.AdJobs.assertEvents;
import static com.em.ads.AdJobs.assertReports;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every ad type each network's adapters offer, through the React Native entries; then mixed slots. */
@RunWith(RobolectricTestRunner.class)
public class EmNetworksTest {
    private static final String[] VIEW = {"onAdSucceed", "onAdExposure", "onAdClicked"};

    private static void assertFullScreenKinds(Host host) {
        assertEvents(host, "EmInterstitial", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "EmReward", "onAdSucceed", "onAdExposure", "onAdClicked", "onVideoComplete",
                "onAdReward {\"isRewardValid\":true}", "onAdClose");
        assertReports(host, "request", "show", "click");
    }

    @Test
    public void baiduOffersAllSeven() throws Exception {
        Host host = AdJobs.start("bd.json");
        host.play(AdJobs.ALL_TYPES);
        assertEvents(host, "11", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "12", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "13", VIEW);
        // With this config the draw view only has to load and show; no click is asserted.
        assertEvents(host, "14", "onAdSucceed", "onAdExposure");
        assertEvents(host, "EmFullScreen", "onVideoCached", "onAdSucceed", "onAdExposure", "onVideoComplete", "onAdClose");
        assertFullScreenKinds(host);
    }

    @Test
    public void gdtOffersAllSeven() throws Exception {
        Host host = AdJobs.start("ylh.json");
        host.play(AdJobs.ALL_TYPES);
        assertEvents(host, "11", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "12", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "13", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "14", VIEW);
        // Unlike the bd.json test, the full-screen check here leaves out onVideoComplete.
        assertEvents(host, "EmFullScreen", "onVideoCached", "onAdSucceed", "onAdExposure", "onAdClose");
        assertFullScreenKinds(host);
    }

    @Test
    public void kuaishouOffersAllButBanner() throws Exception {
        Host host = AdJobs.start("ks.json");
        host.play(AdJobs.ALL_TYPES);
        assertEvents(host, "11", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        // With ks.json the banner at tag 12 is expected to fail, while the other kinds still run
        // their full cycle.
        assertEvents(host, "12", "onAdFailed");
        assertEvents(host, "13", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        assertEvents(host, "14", VIEW);
        assertEvents(host, "EmFullScreen", "onAdSucceed", "onAdExposure", "onVideoComplete", "onAdClose");
        assertFullScreenKinds(host);
    }

    @Test
    public void qimingOffersSplashInterstitialAndReward() throws Exception {
        Host host = AdJobs.start("qiming.json");
        host.play(AdJobs.ALL_TYPES);
        assertEvents(host, "11", "onAdSucceed", "onAdExposure", "onAdClicked", "onAdClose");
        // Only the splash and the interstitial and reward kinds are checked here; banner, native,
        // draw and full-screen events are not asserted.
        assertFullScreenKinds(host);
    }

    @Test
    public void biddingPicksTheHigherNetworkAndWaterfallFallsThrough() throws Exception {
        Host host = AdJobs.start("mixed.json");
        // The set lines give two bidders prices 300 and 200 for the same interstitial. The 300
        // bidder is told it won with 200 as the highest losing price, and the other is told it
        // lost to 300. For the reward, a load error in one network is followed by a successful
        // load in another, and both entries still reach exposure.
        host.play("set gdt.price.ylh-bid-3004 300\nset baidu.price.bd-bid-3004 200\n"
                + "call EmInterstitial.loadAndShow\nwait 800\ntap close\ncall EmReward.loadAndShow\nwait 800\n");
        assertTrue(host.out.contains("[gdt] win ylh-bid-3004 price=300 highestLossPrice=200"));
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[baidu] loss bd-bid-3004 price=300 reason=203")));
        assertTrue(host.out.contains("[ks] load reward -1 error 40003"));
        assertTrue(host.out.contains("[qiming] load reward qm-reward-3005 ok"));
        assertEvents(host, "EmInterstitial", "onAdExposure");
        assertEvents(host, "EmReward", "onAdExposure");
    }
}
