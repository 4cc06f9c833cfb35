package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import apphost.OblatixAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Third-party SDK banner ads through the supplier SDK, from TopOn's banner adapter (load, then
 * show into TopOn's container): one test a loader path, the sources of a path in one test. Its
 * own sandbox, so the SDK's one init fetches examples/oblatix/sdk-config.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.rtb.banner")
public class TopOnSdkBannerTest {
    private static final String LOAD = "topon load banner com.oblatix.adsdk.adapter.OblatixATBannerAdapter"
            + " {\"app_id\":\"media-1001\",\"slot_id\":\"917\",\"size\":\"320x50\"}\n";
    private static final String SHOW = "topon show banner\nwait 1000\ntap ad\nwait 300\ntap close\nwait 300\ntopon destroy banner\n";

    private static String serve(String file) {
        return "oblatixserver examples/oblatix/sdk-config.json examples/topon/" + file + "\n";
    }

    /** A record of this log type about an ad of this source reached the server stand-in. */
    private static boolean logged(Host host, int adType, int type) {
        return OblatixAdServer.logged(host.out, "\"adSource\":" + adType, type);
    }

    private static void assertShown(Host host, int times) {
        for (String event : new String[] {"onAdShow", "onAdClick", "onAdClose"}) {
            assertEquals(event, times, host.out.stream().filter(l -> l.equals("[topon] banner " + event)).count());
        }
    }

    @Test
    public void aPlainListShowsEachSourceThroughItsRtbLoader() throws Exception {
        Host host = Host.start();
        StringBuilder script = new StringBuilder();
        for (String source : new String[] {"csj", "gdt", "ubix"}) {
            script.append(serve("sdk-banner-" + source + ".json")).append(LOAD).append("wait 2000\n").append(SHOW);
        }
        host.play(script.toString());
        assertShown(host, 3);
        for (int adType : new int[] {20, 6, 53}) {
            // loaded by the SDK, exposed, clicked, closed
            assertTrue("adType " + adType, logged(host, adType, 11) && logged(host, adType, 8)
                    && logged(host, adType, 9) && logged(host, adType, 17));
        }
    }

    @Test
    public void aLevelOfThreeSourcesShowsTheHighestBid() throws Exception {
        Host host = Host.start();
        host.play(serve("sdk-banner-rtb.json") + LOAD + "wait 3000\n" + SHOW);
        assertShown(host, 1);
        assertTrue(host.out.contains("[gdt] win gdt-banner-2 price=3 highestLossPrice=2"));
        // GDT won, CSJ and Ubix lost; the winner is exposed, clicked and closed
        assertTrue(logged(host, 6, 42) && logged(host, 20, 43) && logged(host, 53, 43));
        assertTrue(logged(host, 6, 8) && logged(host, 6, 9) && logged(host, 6, 17));
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[oblatix-server] log ") && l.contains("\"adSource\":20,")
                && l.contains("\"type\":8,")));
    }

    @Test
    public void googleRunsInTheInternationalEnvironment() throws Exception {
        Host host = Host.start();
        try {
            host.play("oblatix intl on\n" + serve("sdk-banner-google.json") + LOAD + "wait 2000\n" + SHOW);
        } finally {
            host.play("oblatix intl off\n");
        }
        assertShown(host, 1);
        assertTrue(logged(host, 111, 8) && logged(host, 111, 9) && logged(host, 111, 17));
    }
}
