/*
 * Shared helpers for the ad tests. start boots a host, points the fake ad server at a config file
 * under examples/em and initialises the SDK through its JS module. The assert helpers search the
 * host's captured output lines. ALL_TYPES is a script that loads, shows, taps and closes each ad
 * entry in turn.
 */
package com.em.ads;

import static org.junit.Assert.assertTrue;

import apphost.Host;

import java.util.List;

/** Starts the app with the ad SDK initialised from a config of examples/em, and checks what JS got. */
final class AdJobs {
    /** Each ad type's entry, shown, tapped and closed (view tags 11-14). */
    static final String ALL_TYPES = "view 11 EmSplash\ncommand 11 loadAndShow\nwait 400\ntap 11 ad\ntap 11 skip\n"
            + "view 12 EmBanner\ncommand 12 loadAndShow\nwait 400\ntap 12 ad\ntap 12 close\n"
            + "view 13 EmNativeExpress\ncommand 13 loadAndShow\nwait 400\ntap 13 ad\ntap 13 close\n"
            + "view 14 EmDraw\ncommand 14 loadAndShow\nwait 400\ntap 14 ad\n"
            + "call EmInterstitial.loadAndShow\nwait 400\ntap ad\ntap close\n"
            + "call EmFullScreen.loadAndShow\nwait 400\ntap ad\ntap close\n"
            + "call EmReward.loadAndShow\nwait 400\ntap ad\ntap close\nwait 300\n";

    private AdJobs() {
    }

    static Host start(String config) throws Exception {
        Host host = Host.start();
        host.play("emserver examples/em/" + config + "\ncall Emads.init [\"em-app-1\", true]\nwait 200\n");
        return host;
    }

    /** The view's or module's events, in order. */
    static void assertEvents(Host host, String source, String... events) {
        for (String event : events) {
            // A numeric source is a view tag, so 11 with onAdClose must match a line starting "JS
            // view-event 11 onAdClose". Any other source is a module name joined with a dash, as
            // in "JS event EmReward-onAdClose". Matching by prefix lets an event line carry a
            // payload after the name.
            String line = source.matches("\\d+") ? "JS view-event " + source + " " + event : "JS event " + source + "-" + event;
            assertTrue(line + " in " + host.out, host.out.stream().anyMatch(l -> l.startsWith(line)));
        }
    }

    static void assertReports(Host host, String... kinds) {
        for (String kind : kinds) {
            assertTrue(kind, host.out.stream().anyMatch(l -> l.startsWith("[em-server] " + kind + " report")));
        }
    }

    static List<String> lines(Host host, String prefix) {
        return host.out.stream().filter(l -> l.startsWith(prefix)).collect(java.util.stream.Collectors.toList());
    }
}
