/*
 * Plays TopOn reward video scripts against the host and checks the printed lines: one plays
 * through to the reward, and one loads with an app_id that is a number.
 */
package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TopOn shows the reward adapter's loaded video: it plays, the close button asks first, the end grants the reward and closes. */
@RunWith(RobolectricTestRunner.class)
public class TopOnRewardTest {
    @Test
    public void theVideoPlaysToItsRewardAfterTheCloseIsDeclined() throws Exception {
        Host host = Host.start();
        // The close tap opens a prompt; tapping the button with that text declines it, and the
        // 6000 ms wait lets the video reach its end.
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/topon/reward.json examples/topon\n"
                + "topon load reward com.oblatix.adsdk.adapter.OblatixATRewardVideoAdapter {\"app_id\":\"media-1001\",\"slot_id\":\"952\"}\n"
                + "wait 3000\ntopon show reward\nwait 2000\ntap close\nwait 300\ntap 继续观看\nwait 6000\n");
        assertTrue(host.out.contains("[topon] reward onAdPlayStart"));
        assertTrue(host.out.contains("[topon] reward onAdPlayEnd"));
        assertTrue(host.out.contains("[topon] reward onReward"));
        // Both lines are asserted present above, so indexOf is not -1 here and the comparison
        // checks only their order.
        assertTrue(host.out.indexOf("[topon] reward onReward") < host.out.indexOf("[topon] reward onAdClose"));
    }

    @Test
    public void aNumericAppIdIsReportedAsALoadError() throws Exception {
        Host host = Host.start();
        host.play("topon load reward com.oblatix.adsdk.adapter.OblatixATRewardVideoAdapter {\"app_id\":1001,\"slot_id\":\"952\"}\nwait 500\n");
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[topon] reward onAdLoadError 5 ")));
    }
}
