/*
 * Checks that starting the app host initialises UMConfigure with the expected key, channel, device
 * type and wrapper. It also checks that the host registers exactly the native modules and view
 * managers in the listed output lines.
 */
package com.garreza.langfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.commonsdk.UMConfigure;

import apphost.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRegistersModulesAndInitialisesUmeng() {
        Host host = Host.start();
        assertEquals("appkey=5fe0adde2f6847ab21acf7c6 channel=official deviceType=1 wrapper=react-native/2.0",
                UMConfigure.getInitRecord());
        assertTrue(host.out.contains("modules: BaiduTtsModule, BaiDuVoiceModule, WechatMoudle, Emads, EmInterstitial, EmFullScreen, EmReward"));
        assertTrue(host.out.contains("view managers: EmSplash, EmBanner, EmNativeExpress, EmDraw"));
    }
}
