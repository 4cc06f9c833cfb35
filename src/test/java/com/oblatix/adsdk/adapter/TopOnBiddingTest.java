package com.oblatix.adsdk.adapter;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bid returns the own ad's price to TopOn; win, then display, and loss notices (one a bid) reach the log server. */
@RunWith(RobolectricTestRunner.class)
public class TopOnBiddingTest {
    @Test
    public void theBidCarriesThePriceAndTheNoticesAreLogged() throws Exception {
        Host host = Host.start();
        String bid = "com.oblatix.adsdk.adapter.OblatixATSplashAdapter {\"app_id\":\"media-1001\",\"slot_id\":\"303\"}\n";
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/topon/bid.json examples/topon\n"
                + "topon bid a " + bid + "wait 2000\ntopon win a\ntopon display a\n"
                + "topon bid b " + bid + "wait 2000\ntopon loss b 102\nwait 3000\n");
        assertTrue(host.out.contains("[topon] a bidding success price 150.0 RMB_CENT"));
        // The win notice carries TopOn's cost price (the bid), not the second price (0.8 of it).
        assertTrue(host.out.stream().anyMatch(l -> l.contains("\"type\":109") && l.contains("\\\"WIN_PRICE\\\":150.0")));
        for (String type : new String[] {"\"type\":109", "\"type\":111", "\"type\":110"}) {
            assertTrue(type, host.out.stream().anyMatch(l -> l.startsWith("[oblatix-server] log") && l.contains(type)));
        }
    }
}
