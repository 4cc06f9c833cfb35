/*
 * Checks third-party splash ads through host scripts, one test per loading path. Each test appends
 * one block per entry of SOURCES, each block switching the served ads file and loading into its
 * own view or container tag. It then checks the view events and the log records that reached the
 * server. logged() matches the records by the pair's adSource number. assertShown() checks the
 * event sequence of one view.
 */
package com.oblatix.adsdk;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import apphost.OblatixAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Third-party SDK splash ads through the supplier SDK, from the start (the ad SDK's oblatix splash
 * supplier, or the host's `oblatix` command for a splash into a container), one test a loader
 * family, the sources of a family in one test. Its own instrumented package gives it a sandbox of
 * its own, so the SDK's one init fetches examples/oblatix/sdk-config.json (no hot interval).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.biz.loader.config")
public class OblatixSdkSplashTest {
    /**
     * Initialises through Emads.init with only the config served. Each test then switches ad files
     * with serve().
     */
    private static final String START = "oblatixserver examples/oblatix/sdk-config.json\n"
            + "emserver examples/em/oblatix.json\ncall Emads.init [\"em-app-1\", true]\nwait 300\n";
    /**
     * Paired by index with AD_TYPES: SOURCES[i] logs as adSource AD_TYPES[i], e.g. index 1 with 6.
     */
    private static final String[] SOURCES = {"csj", "gdt", "ubix", "jd", "baidu"};
    private static final int[] AD_TYPES = {20, 6, 53, 94, 50};

    /**
     * Restarts the server with the same config and the given ads file, so the next load gets that
     * file's ads.
     */
    private static String serve(String file) {
        return "oblatixserver examples/oblatix/sdk-config.json examples/oblatix/" + file + "\n";
    }

    /** A record of this log type about an ad of this source reached the server stand-in. */
    private static boolean logged(Host host, int adType, int type) {
        // Matches a log record by its "adSource" number and its type number.
        return OblatixAdServer.logged(host.out, "\"adSource\":" + adType, type);
    }

    private static void assertShown(Host host, String tag, boolean clicked) {
        assertTrue(tag, host.out.contains("JS view-event " + tag + " onAdSucceed null"));
        assertTrue(tag, host.out.contains("JS view-event " + tag + " onAdExposure null"));
        // Clicked must match exactly, so a skipped ad fails if a click event shows up.
        assertTrue(tag, host.out.contains("JS view-event " + tag + " onAdClicked null") == clicked);
        assertTrue(tag, host.out.contains("JS view-event " + tag + " onAdClose null"));
    }

    @Test
    public void aPlainListShowsEachSourceThroughItsRtbLoaderFromTheSupplier() throws Exception {
        Host host = Host.start();
        StringBuilder script = new StringBuilder(START);
        for (int i = 0; i < SOURCES.length; i++) {
            // Tags 50 to 54, one per source. Each block loads, taps the ad, goes back and waits 6
            // s before the next.
            script.append(serve("sdk-splash-" + SOURCES[i] + ".json")).append("view ").append(50 + i)
                    .append(" EmSplash\ncommand ").append(50 + i).append(" loadAndShow\nwait 2000\ntap ")
                    .append(50 + i).append(" ad\nwait 500\nback\nwait 6000\n");
        }
        host.play(script.toString());
        for (int i = 0; i < SOURCES.length; i++) {
            assertShown(host, String.valueOf(50 + i), true);
            // loaded by the SDK, exposed, clicked
            assertTrue(SOURCES[i], logged(host, AD_TYPES[i], 11) && logged(host, AD_TYPES[i], 8) && logged(host, AD_TYPES[i], 9));
        }
        assertTrue(host.out.contains("[csj] load splash csj-splash-1 ok"));
        assertTrue(host.out.contains("[jd] load jd-splash-1 ok"));
    }

    @Test
    public void aOneSourceRtbLevelWinsAndItsAdShowsUntilSkipped() throws Exception {
        Host host = Host.start();
        StringBuilder script = new StringBuilder(START);
        for (int i = 0; i < SOURCES.length; i++) {
            // Tags 60 to 64. These splashes are skipped rather than tapped.
            script.append(serve("sdk-rtb-" + SOURCES[i] + ".json")).append("view ").append(60 + i)
                    .append(" EmSplash\ncommand ").append(60 + i).append(" loadAndShow\nwait 2000\ntap ")
                    .append(60 + i).append(" skip\nwait 1000\n");
        }
        host.play(script.toString());
        for (int i = 0; i < SOURCES.length; i++) {
            assertShown(host, String.valueOf(60 + i), false);
            // won the level, exposed, skipped
            assertTrue(SOURCES[i], logged(host, AD_TYPES[i], 42) && logged(host, AD_TYPES[i], 8) && logged(host, AD_TYPES[i], 15));
        }
        // one close a splash: a skip is not followed by a second close
        assertTrue(host.out.stream().filter(l -> l.equals("JS view-event 64 onAdClose null")).count() == 1);
        // The winning line carries price 2 against a highest losing price of 1.
        assertTrue(host.out.contains("[gdt] win gdt-splash-2 price=2 highestLossPrice=1"));
    }

    @Test
    public void aSplashIntoAContainerTakesTheNonBiddingLoaderAndEndsByItsTime() throws Exception {
        Host host = Host.start();
        // Init goes through the host's own command here, not through Emads.init.
        StringBuilder script = new StringBuilder("oblatixserver examples/oblatix/sdk-config.json\noblatix init media-1001\nwait 300\n");
        for (String source : SOURCES) {
            // Slot 5001 with a 7 s wait gives each splash time to run its countdown to the end.
            script.append(serve("sdk-splash-" + source + ".json")).append("oblatix splash n").append(source)
                    .append(" 5001\nwait 7000\n");
        }
        host.play(script.toString());
        for (int i = 0; i < SOURCES.length; i++) {
            String tag = "[oblatix] n" + SOURCES[i];
            assertTrue(tag, host.out.contains(tag + " loaded") && host.out.contains(tag + " exposed"));
            assertTrue(tag, host.out.contains(tag + " countdown finished"));
            // Log types 8 and 16 are expected for each source on this path.
            assertTrue(SOURCES[i], logged(host, AD_TYPES[i], 8) && logged(host, AD_TYPES[i], 16));
        }
        // the SDK-loaded record goes once an ad
        assertTrue(host.out.stream().filter(l -> l.startsWith("[oblatix-server] log ") && l.contains("\"adId\":\"csj-1\"")
                && l.contains("\"type\":103,")).mapToLong(l -> l.split("\"type\":103,", -1).length - 1).sum() == 1);
    }

    @Test
    public void googleRunsInTheInternationalEnvironmentOnEachPath() throws Exception {
        Host host = Host.start();
        // The finally block turns international mode off even if the script throws.
        try {
            // Three paths in one run: tag 70 from a plain list, clicked; tag 71 from an RTB level,
            // closed; and the container splash ngoogle.
            host.play(START + "oblatix intl on\n" + serve("sdk-splash-google.json")
                    + "view 70 EmSplash\ncommand 70 loadAndShow\nwait 2000\ntap ad\nwait 500\ntap close\nwait 500\n"
                    + serve("sdk-rtb-google.json") + "view 71 EmSplash\ncommand 71 loadAndShow\nwait 2000\ntap close\nwait 500\n"
                    + serve("sdk-splash-google.json") + "oblatix splash ngoogle 5001\nwait 2000\ntap close\nwait 3500\n");
        } finally {
            host.play("oblatix intl off\n");
        }
        assertShown(host, "70", true);
        assertShown(host, "71", false);
        assertTrue(host.out.contains("[oblatix] ngoogle exposed") && host.out.contains("[oblatix] ngoogle skip"));
        // adSource 111 must have log types 9, 42 and 15 across the three paths.
        assertTrue(logged(host, 111, 9) && logged(host, 111, 42) && logged(host, 111, 15));
    }
}
