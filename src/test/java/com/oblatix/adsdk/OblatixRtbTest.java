package com.oblatix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Bidding tokens and RTB levels through the host's `oblatix` command, with the config
 * examples/oblatix/rtb-sdkConfig.json. Its own instrumented package gives it a sandbox of its own,
 * so its init fetches that config (init happens once a sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.rtb")
public class OblatixRtbTest {
    private static final String START = "oblatixserver examples/oblatix/rtb-sdkConfig.json examples/oblatix/rtb-ads.json examples/oblatix\n"
            + "oblatix init media-1001\nwait 500\n";

    private static String request(Host host, String slot) {
        return host.out.stream().filter(l -> l.startsWith("[oblatix-server] reqAd") && l.contains("\"adPosId\":\"" + slot + "\""))
                .findFirst().orElse("");
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static boolean printed(Host host, String start) {
        return host.out.stream().anyMatch(l -> l.startsWith(start));
    }

    @Test
    public void aSplashRequestCarriesEachSourcesTokenAndABannerTheCachedOneWhenItsWaitRunsOut() throws Exception {
        Host host = Host.start();
        host.play(START + "oblatix loadSplash k0 6001\nwait 1500\noblatix loadBanner k1 6101\nwait 3000\n");
        String splash = request(host, "6001");
        assertEquals(1, count(splash, "\\\"sdkToken\\\":\\\"bd-token-b1\\\""));
        assertEquals(1, count(splash, "\\\"SDKInfo\\\":\\\"gdt-sdkinfo-gdt-app-g1\\\""));
        assertEquals(1, count(splash, "\\\"sdkToken\\\":\\\"csj-token:c1:3:express\\\""));
        // the banner's Baidu source has no app id: its token is not there within the 2 s wait
        assertTrue(request(host, "6101").contains("\\\"sdkToken\\\":\\\"bd-token-b1\\\""));
    }

    @Test
    public void aParallelLevelShowsTheHigherPriceAndTellsBothSides() throws Exception {
        Host host = Host.start();
        host.play(new String(Files.readAllBytes(Paths.get("examples/oblatix-rtb.script"))));
        assertTrue(host.out.contains("[gdt] win g1 price=30 highestLossPrice=20"));
        assertTrue(host.out.contains("[oblatix] r1 exposed"));
        assertTrue(printed(host, "[baidu] loss b1 price=30 reason=203 "));
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[gdt] loss g1")));
    }

    @Test
    public void aBestPriceUnderItsLevelsFloorGivesWayToAHigherBidOfTheNextLevel() throws Exception {
        Host host = Host.start();
        host.play(START.replace("rtb-ads.json", "rtb-floor.json")
                + "set gdt.price.g2 30\nset baidu.price.b2 20\nset baidu.price.b3 35\n"
                + "oblatix loadSplash f1 6201\nwait 2000\noblatix showAd f1\nwait 1000\noblatix closeAd f1\nwait 500\n");
        assertTrue(host.out.contains("[oblatix] f1 exposed"));
        // level 1's best (GDT 30 under the floor 50) loses to level 2's Baidu at 35
        assertTrue(host.out.contains("[gdt] loss g2 winPrice=35 lossReason=1 adnId=2"));
        assertTrue(printed(host, "[baidu] loss b2 price=35 reason=203 "));
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[gdt] win")));
    }

    @Test
    public void aLevelThatTimesOutMovesToTheNextAndWithNoLevelFilledTheCoverAdShows() throws Exception {
        Host host = Host.start();
        // level 1's own ad (price 90) gets its image after 5 s, past the level's 3 s
        host.play(START.replace("rtb-ads.json", "rtb-timeout.json")
                + "set gdt.price.g3 10\nset oblatix.files.delay 5000\noblatix loadSplash t1 6301\nwait 5000\n"
                + "set oblatix.files.delay 0\noblatix showAd t1\nwait 1000\n"
                + "oblatixserver examples/oblatix/rtb-sdkConfig.json examples/oblatix/rtb-cover.json examples/oblatix\n"
                + "oblatix loadSplash c1 6302\nwait 2000\noblatix showAd c1\nwait 1000\n");
        assertTrue(printed(host, "[gdt] win g3 price=10 "));
        assertTrue(host.out.contains("[oblatix] t1 exposed"));
        assertTrue(host.out.stream().noneMatch(l -> l.contains("/track/expose?ad=ad-s3")));
        // no source of the one level fills: the cover ad is shown
        assertTrue(host.out.contains("[oblatix] c1 exposed"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-c1"));
    }
}
