/*
 * Exercises SDK start-up against the fake config server. A JS-side init fetches config and sends a
 * start report. During a server outage init falls back to the config stored for the same app id,
 * and an empty id fails. A refreshed config can shut ads off, and the personal switch carries
 * across inits. The init helper appends each listener outcome to outcome in the order they arrive.
 */
package com.em.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.em.ads.core.EmAds;
import com.em.ads.core.EmInitListener;
import com.em.ads.model.bean.EmConfig;
import com.em.ads.model.consts.GlobalConst;
import com.em.ads.request.ConfigRequestWorker;

import android.app.Application;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmInitTest {
    private final List<String> outcome = new ArrayList<>();

    private void init(String appId) {
        // Initialises through the Java API directly, with the Robolectric application, instead of
        // through the JS module.
        EmAds.init(new EmConfig.Builder((Application) RuntimeEnvironment.getApplication(), appId).build(), new EmInitListener() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFail(Exception e) {
                outcome.add("fail " + e.getMessage());
            }
        });
    }

    @Test
    public void initFetchesAppliesAndReportsStart() throws Exception {
        Host host = Host.start();
        host.play("emserver examples/em/config.json\ncall Emads.init [\"em-app-1\", true]\nwait 300\n");
        assertTrue(host.out.contains("[em-server] config request appId=em-app-1"));
        // The start report line is matched only at its start and end, leaving the fields between
        // them unchecked.
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("[em-server] start report 7001,-1,") && l.endsWith(",1,success,")));
        assertEquals(1001, (int) GlobalConst.overtimeMap.get(1001).getSlotId());
    }

    @Test
    public void serverDownUsesTheCachedConfigElseFails() throws Exception {
        Host host = Host.start();
        host.play("emserver examples/em/config.json\n");
        init("em-app-2");
        host.play("emserver stop\n");
        // Clearing the in-memory config makes the second init find it from what the first init
        // stored. The app id em-app-unknown was never fetched, so the third init fails with "local
        // config is null".
        GlobalConst.adsConfigVo = null;
        init("em-app-2");
        assertNotNull(GlobalConst.adsConfigVo);
        init("em-app-unknown");
        assertEquals(List.of("success", "success", "fail local config is null"), outcome);
    }

    @Test
    public void emptyAppIdFails() throws Exception {
        Host host = Host.start();
        host.play("emserver examples/em/config.json\n");
        init("");
        host.play("wait 300\n");
        assertEquals(List.of("fail emSdk init fail,emAppId is null"), outcome);
        assertTrue(host.out.stream().anyMatch(l -> l.endsWith(",0,emSdk init fail_emAppId is null,")));
    }

    @Test
    public void refreshAppliesAChangedConfigAndDisableCloses() throws Exception {
        Host host = Host.start();
        host.play("emserver examples/em/config.json\ncall Emads.init [\"em-app-3\", true]\n");
        assertFalse(GlobalConst.isClose);
        host.play("emserver examples/em/disabled.json\n");
        // Runs a config refresh by hand against disabled.json. After it, GlobalConst.isClose is
        // set and an interstitial call fails with a null error.
        new ConfigRequestWorker().run();
        host.play("wait 300\n");
        assertTrue(GlobalConst.isClose);
        host.play("call EmInterstitial.loadAndShow\nwait 100\n");
        assertTrue(host.out.contains("JS event EmInterstitial-onAdFailed null"));
    }

    @Test
    public void personalSwitchIsStoredForTheNextStart() throws Exception {
        Host host = Host.start();
        host.play("emserver examples/em/config.json\ncall Emads.init [\"em-app-4\", true]\n");
        EmAds.personalSwitch(true);
        // Clearing the in-memory flag checks that init restores it from what personalSwitch(true)
        // stored.
        GlobalConst.personalSwitch = false;
        init("em-app-4");
        assertTrue(GlobalConst.personalSwitch);
    }
}
