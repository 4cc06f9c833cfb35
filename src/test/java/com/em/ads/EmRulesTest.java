/*
 * Drives rules.json, where the tests expect bidding, bidding followed by waterfall, a rate of
 * zero, a load timeout and a slot with no strategy, each on a different ad entry. Most tests read
 * the fake server's first request or show report line and look for slot ids together with their
 * fields. The last test uses config.json and the Java interstitial API to show that loading and
 * showing can be separate steps.
 */
package com.em.ads;

import static com.em.ads.AdJobs.assertEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.em.ads.core.inter.EmInterstitial;
import com.em.ads.core.inter.EmInterstitialListener;
import com.em.ads.model.consts.EmAdError;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the config selects (examples/em/rules.json), and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class EmRulesTest {
    @Test
    public void biddingShowsTheHigherPriceAndReportsIt() throws Exception {
        Host host = AdJobs.start("rules.json");
        host.play("call EmInterstitial.loadAndShow\nwait 600\n");
        assertEvents(host, "EmInterstitial", "onAdSucceed", "onAdExposure");
        String request = AdJobs.lines(host, "[em-server] request report").get(0);
        // The request report lists both bidders: after two numbers and one more field, slot 887082
        // carries 1,300 and slot 887081 carries 0,100.
        assertTrue(request, request.contains("887082,3,2,,") && request.matches(".*887082,3,2,,\\d+,\\d+,[^,]+,1,300.*"));
        assertTrue(request, request.matches(".*887081,3,2,,\\d+,\\d+,[^,]+,0,100.*"));
        // The show report names 887082 and carries both 300 and 100.
        assertTrue(AdJobs.lines(host, "[em-server] show report").get(0).contains(",887082,4,3,0,,300,,,100,3,"));
    }

    @Test
    public void biddingThenWaterfallKeepsTheBidWinnerAboveTheNextFloor() throws Exception {
        Host host = AdJobs.start("rules.json");
        host.play("call EmFullScreen.loadAndShow\nwait 1200\n");
        // One fullscreen load fails with an empty code id and 887102 is never loaded, yet the
        // shown ad is 887101.
        assertTrue(host.out.contains("[csj] load fullscreen  fail 40006 code id is empty"));
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[csj] load fullscreen 887102")));
        assertTrue(AdJobs.lines(host, "[em-server] show report").get(0).contains(",887101,6,3,"));
        assertEvents(host, "EmFullScreen", "onAdSucceed", "onAdExposure");
    }

    @Test
    public void aChannelAtRateZeroIsFilteredOut() throws Exception {
        Host host = AdJobs.start("rules.json");
        host.play("view 12 EmBanner\ncommand 12 loadAndShow\nwait 2500\n");
        // No banner load reaches the network. The request report marks 887009 with 限流, and the
        // view fails.
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[csj] load banner")));
        assertTrue(AdJobs.lines(host, "[em-server] request report").get(0).contains(",887009,3,5,限流,"));
        assertEvents(host, "12", "onAdFailed");
    }

    @Test
    public void aLoadThatTimesOutFails() throws Exception {
        Host host = AdJobs.start("rules.json");
        host.play("call EmReward.loadAndShow\nwait 600\n");
        assertEvents(host, "EmReward", "onAdFailed");
        // Within the 600 ms no exposure may be emitted at all.
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("JS event EmReward-onAdExposure")));
    }

    @Test
    public void aSlotWithoutStrategyFails() throws Exception {
        Host host = AdJobs.start("rules.json");
        host.play("view 14 EmDraw\ncommand 14 loadAndShow\nwait 200\n");
        assertEvents(host, "14", "onAdFailed");
    }

    @Test
    public void loadOnlyThenShow() throws Exception {
        Host host = AdJobs.start("config.json");
        List<String> events = new CopyOnWriteArrayList<>();
        Activity activity = host.topActivity();
        EmInterstitial interstitial = new EmInterstitial(activity, new EmInterstitialListener() {
            @Override
            public void onAdSucceed() {
                events.add("succeed");
            }

            @Override
            public void onAdFailed(EmAdError error) {
                events.add("failed " + error);
            }

            @Override
            public void onAdExposure() {
                events.add("exposure");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        interstitial.loadOnly();
        host.play("wait 400\n");
        // loadOnly stops at onAdSucceed. Exposure only comes once show is called, and close only
        // after the close tap.
        assertEquals(List.of("succeed"), events);
        interstitial.show();
        host.play("wait 100\ntap close\n");
        assertEquals(List.of("succeed", "exposure", "close"), events);
    }
}
