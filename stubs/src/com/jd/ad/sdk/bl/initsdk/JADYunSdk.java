/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;

/** Init is synchronous in this API; it succeeds at once and remembers the app id. */
public class JADYunSdk {
    private static final String SDK_VERSION = "1.0.0-standin";
    private static String appId;

    public static synchronized void init(Context context, JADYunSdkConfig config) {
        appId = config == null ? null : config.appId;
        System.out.println("[jd] init " + appId);
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
