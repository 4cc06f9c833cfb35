/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open;

import android.content.Context;

public class UBiXInitManger {
    private static final String SDK_VERSION = "1.0.0-standin";
    private static UBiXInitManger instance;

    private UBiXInitManger() {
    }

    public static synchronized UBiXInitManger getInstance(Context context) {
        if (instance == null) {
            instance = new UBiXInitManger();
        }
        return instance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The stand-in prints only its fixed lines, so the debug switch changes nothing. */
    public void setDebugLog(boolean debug) {
    }

    /** Launch has no callback in this API; it succeeds at once. */
    public void launchSDK(String appId, UBiXAdSetting setting) {
        UBiXStandIn.log("init " + appId);
    }
}
