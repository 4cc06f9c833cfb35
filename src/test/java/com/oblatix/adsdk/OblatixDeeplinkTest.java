package com.oblatix.adsdk;

import static org.junit.Assert.assertTrue;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A tapped own splash whose link opens another app: the landing page while no app takes the link,
 * the app once one is installed; a mini program that can't open falls back to the landing page
 * too. Its own sandbox, so the SDK's one init takes sdk-config.json (no
 * hot interval: two splashes on one slot).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.webview")
public class OblatixDeeplinkTest {
    @Test
    public void aLinkNoAppTakesOpensTheLandingPageAndAnInstalledAppOpensIt() throws Exception {
        Host host = Host.start();
        String script = new String(Files.readAllBytes(Paths.get("examples/oblatix-deeplink.script")));
        host.play(script.substring(0, script.indexOf("\napp langfangdemo")));
        assertTrue(host.out.contains("[oblatix-server] hit /track/click?ad=ad-d1"));
        assertTrue(host.out.contains("[os] start com.oblatix.adsdk.webview.AdWebActivity"));
        assertTrue(host.out.contains("JS view-event 11 onAdClose null"));

        host.play(script.substring(script.indexOf("\napp langfangdemo")));
        assertTrue(host.out.contains("[os] start app.langfangdemo.Open langfangdemo://item/1"));
        assertTrue(host.out.stream().filter(l -> l.equals("[os] start com.oblatix.adsdk.webview.AdWebActivity")).count() == 1);
        assertTrue(host.out.contains("JS view-event 12 onAdClose null"));

        // a mini program that can't open (no WeChat here) falls back to the landing page; own slot
        host.play("oblatixserver examples/oblatix/sdk-config.json examples/oblatix/mini-ads.json examples/oblatix\n"
                + "oblatix splash m1 5009\nwait 2000\ntap ad\nwait 500\n");
        // appReqId is the exposure link's last parameter; the signature follows it
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-m1&appReqId=r1&signature="));
        assertTrue(host.out.stream().filter(l -> l.equals("[os] start com.oblatix.adsdk.webview.AdWebActivity")).count() == 2);
    }
}
