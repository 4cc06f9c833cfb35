/*
 * Drives own splash ads through scripted host sessions. A video splash is paused between script
 * halves so its player can be inspected. The click-eye run checks that a second ask is refused
 * once the animation ends. The cache test writes two creatives, installs their expiry times in
 * OblatixAdVariable and calls clearCacheFile. It then checks which file and which map key remain.
 */
package com.oblatix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.oblatix.adsdk.data.cache.OblatixAdVariable;
import com.oblatix.adsdk.data.model.AdvertisementInfo;
import com.oblatix.adsdk.data.model.LocalInfo;
import com.oblatix.adsdk.res.AdResourceDisplay;
import com.oblatix.adsdk.res.OblatixAdResourceLoader;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Own splash ads: a video through the ad SDK, click-eye through the SDK's own calls, and the rule
 * that an expired cached creative is dropped. Its own instrumented package gives it a sandbox of
 * its own, so the SDK's init and the slots' hot interval are its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.biz.loader.view")
public class OblatixOwnSplashTest {
    @Test
    public void theVideoIsFetchedPlayedTrackedAndItsSkipClosesTheSplash() throws Exception {
        Host host = Host.start();
        String script = new String(Files.readAllBytes(Paths.get("examples/oblatix-video.script")));
        // The script is cut at "tap 11 skip" so the player can be checked while the video plays.
        host.play(script.substring(0, script.indexOf("tap 11 skip")));
        assertTrue(host.out.contains("[oblatix-server] file /files/splash.mp4"));
        assertTrue(host.out.contains("JS view-event 11 onAdExposure null"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-v1"));
        // the player has the file's duration (5 s in its header) and is playing
        AdResourceDisplay player = player(host.topActivity().getWindow().getDecorView());
        // Durations are in milliseconds: the 5 s header gives 5000.
        assertEquals(5000, player.getDuration());
        assertTrue(player.getCurrentPosition() > 0);

        // The rest of the script, from the skip on.
        host.play(script.substring(script.indexOf("tap 11 skip")));
        assertTrue(host.out.contains("JS view-event 11 onAdClose null"));
    }

    @Test
    public void anEndedSplashShrinksIntoTheSmallWindowOnce() throws Exception {
        Host host = Host.start();
        host.play(new String(Files.readAllBytes(Paths.get("examples/oblatix-clickeye.script"))));
        assertTrue(host.out.contains("[oblatix] e1 countdown finished"));
        assertTrue(host.out.contains("[oblatix] e1 click-eye supported true"));
        assertTrue(host.out.contains("[oblatix] e1 click-eye start"));
        assertTrue(host.out.contains("[oblatix] e1 click-eye end"));
        // the animation's end clears the click-eye state: a second ask is refused
        assertTrue(host.out.contains("[oblatix] e1 click-eye supported false"));
    }

    @Test
    public void clearingTheCacheDeletesACreativePastItsExpiryAndKeepsAnUnexpiredOne() throws Exception {
        Host host = Host.start();
        // The SDK is initialised before getExternalFilePath is used for the cache directory.
        host.play("oblatixserver examples/oblatix/sdkConfig.json\noblatix init media-1001\nwait 300\n");
        File dir = new File(LocalInfo.getExternalFilePath() + "/adsdk/");
        dir.mkdirs();
        // The file names double as the cache map's keys.
        File expired = new File(dir, "7-expired.mp4");
        File valid = new File(dir, "8-valid.mp4");
        Files.write(expired.toPath(), new byte[] {1});
        Files.write(valid.toPath(), new byte[] {1});
        Map<String, AdvertisementInfo> cache = new HashMap<>();
        // One expiry in the past and one in the future, in "yyyy-MM-dd HH:mm:ss" form.
        cache.put(expired.getName(), ad("2000-01-01 00:00:00"));
        cache.put(valid.getName(), ad("2099-01-01 00:00:00"));
        OblatixAdVariable.INSTANCE.getAD_SPLASH_VIDEO_CACHE_TIME().set(cache);
        OblatixAdResourceLoader.INSTANCE.clearCacheFile();
        // The host waits 500 ms before the file and map checks.
        host.play("wait 500\n");
        assertFalse(expired.exists());
        assertTrue(valid.exists());
        // Only the unexpired creative's key may stay in the map.
        assertEquals(Set.of(valid.getName()), OblatixAdVariable.INSTANCE.getAD_SPLASH_VIDEO_CACHE_TIME().get().keySet());
    }

    /**
     * Sets only the expiry, the one field the cache test needs.
     */
    private static AdvertisementInfo ad(String expireTime) {
        AdvertisementInfo ad = new AdvertisementInfo();
        ad.setExpireTime(expireTime);
        return ad;
    }

    /**
     * Depth-first search for the first TextureView whose surface texture listener is an
     * AdResourceDisplay. It returns null when none is found. The loop condition checks for
     * ViewGroup on each pass, so a leaf view skips the loop.
     */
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
