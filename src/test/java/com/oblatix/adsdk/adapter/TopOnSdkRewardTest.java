package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import apphost.OblatixAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Third-party SDK reward videos through TopOn's reward adapter, loaded ahead and shown when TopOn
 * asks: one test a loader family, the sources of a family in one test. Its own instrumented
 * package gives it a sandbox of its own, so the SDK's one init fetches
 * examples/topon/sdk-reward-config.json (video bidding tokens of Baidu and Ubix for slot 952).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.biz.loader.sdk.reward")
public class TopOnSdkRewardTest {
    private static final String CONFIG = "examples/topon/sdk-reward-config.json";
    private static final String START = "oblatixserver " + CONFIG + "\noblatix init media-1001\nwait 300\n";
    private static final String[] SOURCES = {"csj", "gdt", "baidu", "ubix"};
    private static final int[] AD_TYPES = {20, 6, 50, 53};

    /** Loads the file's ad through the adapter, shows it, taps it and closes it at its end. */
    private static String play(String file) {
        return "oblatixserver " + CONFIG + " examples/topon/sdk-reward-" + file + ".json\n"
                + "topon load reward com.oblatix.adsdk.adapter.OblatixATRewardVideoAdapter {\"app_id\":\"media-1001\",\"slot_id\":\"952\"}\n"
                + "wait 3000\ntopon show reward\nwait 1000\ntap ad\nwait 500\ntap close\nwait 1000\ntopon destroy reward\n";
    }

    /** A record of this log type about this ad reached the server stand-in. */
    private static boolean logged(Host host, String adId, int type) {
        return OblatixAdServer.logged(host.out, "\"adId\":\"" + adId + "\"", type);
    }

    /** Each of TopOn's reward events came once a show, the reward before the close. */
    private static void assertEachShownToItsReward(Host host, int shows) {
        for (String event : new String[] {"onAdPlayStart", "onAdClick", "onReward", "onAdClose"}) {
            assertTrue(event, host.out.stream().filter(l -> l.equals("[topon] reward " + event)).count() == shows);
        }
        assertTrue(host.out.lastIndexOf("[topon] reward onReward") < host.out.lastIndexOf("[topon] reward onAdClose"));
    }

    @Test
    public void aPlainListLoadsEachSourceAheadAndShowsItWhenTopOnAsks() throws Exception {
        Host host = Host.start();
        StringBuilder script = new StringBuilder(START);
        for (String source : SOURCES) {
            script.append(play(source));
        }
        host.play(script.toString());
        assertEachShownToItsReward(host, SOURCES.length);
        for (String source : SOURCES) {
            // exposed, clicked, rewarded, closed
            String ad = source + "-r1";
            assertTrue(source, logged(host, ad, 8) && logged(host, ad, 9) && logged(host, ad, 18) && logged(host, ad, 17));
        }
    }

    @Test
    public void aOneSourceRtbLevelWinsAndItsAdWaitsForTopOnsShow() throws Exception {
        Host host = Host.start();
        StringBuilder script = new StringBuilder(START);
        for (String source : SOURCES) {
            script.append(play("rtb-" + source));
        }
        host.play(script.toString());
        assertEachShownToItsReward(host, SOURCES.length);
        for (String source : SOURCES) {
            String ad = source + "-r2";
            assertTrue(source, logged(host, ad, 42) && logged(host, ad, 8) && logged(host, ad, 9) && logged(host, ad, 18));
        }
        // loaded ahead, the winner is exposed only once TopOn shows it
        int loaded = host.out.indexOf("[topon] reward onAdLoaded");
        int shown = host.out.indexOf("> topon show reward");
        assertFalse(host.out.subList(loaded, shown).stream().anyMatch(l -> l.contains("\"type\":8,")));
        assertTrue(host.out.contains("[gdt] win gdt-reward-2 price=2 highestLossPrice=1"));
    }

    @Test
    public void theRewardRequestCarriesTheVideoTokensAndTheWinnerLoadsThroughItsTokenObject() throws Exception {
        Host host = Host.start();
        host.play(START + play("bid-baidu") + play("bid-ubix"));
        // the config's video bidding info names Baidu and Ubix for this slot, CSJ for another
        String request = host.out.stream().filter(l -> l.startsWith("[oblatix-server] reqAd ")).findFirst().get();
        assertTrue(request.contains("\\\"posId\\\":\\\"baidu-reward-3\\\",\\\"sdkToken\\\":\\\"bd-token-baidu-reward-3\\\""));
        assertTrue(request.contains("\\\"posId\\\":\\\"ubix-reward-3\\\",\\\"sdkToken\\\":\\\"ubix:ubix-reward-3:"));
        assertFalse(request.contains("csj-reward-3"));
        // the bidding answer loads the object the token came from
        assertTrue(host.out.contains("[baidu] load reward video (bidding) baidu-reward-3 ok"));
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[ubix] load reward ubix-reward-3 ok")));
        assertEachShownToItsReward(host, 2);
    }
}
