/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.comm.managers.setting;

import java.util.Map;

/** These settings only steer what the real SDK collects and personalises; the stand-in does neither. */
public class GlobalSetting {
    public static void setPersonalizedState(int state) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> status) {
    }

    public static void setAgreePrivacyStrategy(boolean agree) {
    }
}
