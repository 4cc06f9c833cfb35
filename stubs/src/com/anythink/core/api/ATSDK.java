/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    /** The stand-in prints only its fixed lines, so the debug switch changes nothing. */
    public static void setNetworkLogDebug(boolean debug) {
    }

    /** The stand-in uploads no device data, so the deny list is only accepted. */
    public static void deniedUploadDeviceInfo(String... keys) {
    }

    /** The stand-in collects no device data, so the privacy config is only accepted. */
    public static void setATPrivacyConfig(ATPrivacyConfig config) {
    }

    /** Init has no callback in this API; it succeeds at once. */
    public static void init(Context context, String appId, String appKey) {
        System.out.println("[anythink] init " + appId);
    }

    /** Starts mediation; the adapters are driven by whoever plays TopOn's part. */
    public static void start() {
    }
}
