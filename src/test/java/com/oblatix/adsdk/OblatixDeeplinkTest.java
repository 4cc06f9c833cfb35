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
 * the app once one is installed. Its own sandbox, so the SDK's one init takes sdk-config.json (no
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
    }
}
