package com.oblatix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.oblatix.adsdk.res.AdResourceDisplay;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An own video splash through the ad SDK (examples/oblatix-video.script). Its own instrumented
 * package gives it a sandbox of its own, so the SDK's init and the slot's hot interval are its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.biz.loader.view")
public class OblatixSplashVideoTest {
    @Test
    public void theVideoIsFetchedPlayedTrackedAndItsSkipClosesTheSplash() throws Exception {
        Host host = Host.start();
        String script = new String(Files.readAllBytes(Paths.get("examples/oblatix-video.script")));
        host.play(script.substring(0, script.indexOf("tap 11 skip")));
        assertTrue(host.out.contains("[oblatix-server] file /files/splash.mp4"));
        assertTrue(host.out.contains("JS view-event 11 onAdExposure null"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-v1"));
        // the player has the file's duration (5 s in its header) and is playing
        AdResourceDisplay player = player(host.topActivity().getWindow().getDecorView());
        assertEquals(5000, player.getDuration());
        assertTrue(player.getCurrentPosition() > 0);

        host.play(script.substring(script.indexOf("tap 11 skip")));
        assertTrue(host.out.contains("JS view-event 11 onAdClose null"));
    }

    private static AdResourceDisplay player(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() instanceof AdResourceDisplay) {
            return (AdResourceDisplay) ((TextureView) view).getSurfaceTextureListener();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdResourceDisplay found = player(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
