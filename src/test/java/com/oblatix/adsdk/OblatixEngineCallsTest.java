package com.oblatix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oblatix.adsdk.biz.core.OblatixAdEngine;
import com.oblatix.adsdk.biz.param.OblatixAdParam;
import com.oblatix.adsdk.callback.AdSdkCallBack;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The supplier SDK's own engine calls through the host's `oblatix` command (each test inits the SDK
 * itself: init happens once a sandbox, and a repeat init returns true), then the engine's error
 * paths and rules. Its own instrumented package gives it a sandbox of its own, so its init leaves
 * OblatixInitTest's first init to that test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oblatix.adsdk.callback")
public class OblatixEngineCallsTest {
    private static final String START = "oblatixserver examples/oblatix/sdkConfig.json examples/oblatix/ads.json examples/oblatix\n"
            + "oblatix init media-1001\nwait 300\n";

    @Test
    public void nativeIntoAContainerAndASplashLoadedThenShownThenClosed() throws Exception {
        Host host = Host.start();
        host.play(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/oblatix-calls.script"))));
        assertTrue(host.out.contains("[oblatix] init true"));
        assertTrue(host.out.contains("[oblatix] n1 loaded"));
        assertTrue(host.out.contains("[oblatix] s1 loaded"));
        assertTrue(host.out.contains("[oblatix] s1 exposed"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-1"));
        assertTrue(host.out.contains("[oblatix] s1 container holds 0 views"));
        // no ad: empty; no ad but a cover ad: the cover ad is loaded and shown
        assertTrue(host.out.contains("[oblatix] s2 empty"));
        assertTrue(host.out.contains("[oblatix] s3 exposed"));
        assertTrue(host.out.contains("[oblatix-server] hit /track/expose?ad=ad-d1"));
        // a third-party ad's tracking URL gets the config's macros replaced (YS_OS is 2, YS_WIDTH the view's)
        assertTrue(host.out.stream().anyMatch(l -> l.matches("\\[oblatix-server] hit /track/expose\\?ad=ad-t1&w=[1-9][0-9]*&os=2")));
    }

    @Test
    public void aServerAnswerLaterThanAdTotalTimeOutFailsWithCode13() throws Exception {
        Host host = Host.start();
        host.play(START + "set oblatix.reqAd.delay 7000\noblatix loadSplash to1 3001\nwait 6000\nset oblatix.reqAd.delay 0\n");
        // the global timeout (13) and the request's own 5 s timeout (17) race; either ends the load
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[oblatix] to1 fail 13 ") || l.startsWith("[oblatix] to1 fail 17 ")));
        assertTrue(host.out.stream().noneMatch(l -> l.equals("[oblatix] to1 loaded")));
    }

    @Test
    public void aPauseWhileANativeAdLoadsStopsNothing() throws Exception {
        Host host = Host.start();
        host.play("oblatixserver examples/oblatix/sdkConfig.json examples/oblatix/native-ads.json examples/oblatix\n"
                + "oblatix init media-1001\nwait 300\nset oblatix.files.delay 1500\noblatix loadNativeAd p1 1001\nwait 700\n");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.topActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.topActivity());
        host.play("wait 2500\nset oblatix.files.delay 0\n");
        assertTrue(host.out.contains("[oblatix] p1 loaded"));
    }

    @Test
    public void anEmptySlotFailsWithCode5BeforeAnyRequest() throws Exception {
        Host host = Host.start();
        host.play(START);
        List<String> got = new ArrayList<>();
        OblatixAdParam param = new OblatixAdParam.Builder(0).callBack(new AdSdkCallBack() {
            @Override public void onAdFail(int code, String message) { got.add("fail " + code); }
        }).coldMode(false).build();
        param.setAdSlot("");
        new OblatixAdEngine(host.topActivity()).loadSplashAd(new FrameLayout(host.topActivity()), param);
        host.play("wait 500\n");
        assertEquals(List.of("fail 5"), got);
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("[oblatix-server] reqAd") && l.contains("\"adPosId\":\"\"")));
    }

    @Test
    public void aSplashShownOnASlotIsNotAskedAgainWithinTheHotInterval() throws Exception {
        Host host = Host.start();
        host.play(START + "oblatix loadSplash f1 2001\nwait 2000\noblatix showAd f1\nwait 1000\n"
                + "oblatix loadSplash f2 2001\nwait 500\noblatix loadSplash f3 2002\nwait 2000\n");
        assertTrue(host.out.contains("[oblatix] f1 exposed"));
        assertTrue(host.out.contains("[oblatix] f2 fail 20 广告请求太频繁"));
        assertTrue(host.out.contains("[oblatix] f3 loaded"));
    }
}
