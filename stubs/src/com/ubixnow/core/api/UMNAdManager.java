/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.core.api;

import android.content.Context;
import com.ubixnow.core.UMNStandIn;

public class UMNAdManager {
    private static final String SDK_VERSION = "1.0.0-standin";
    private static UMNAdManager instance;

    private UMNAdManager() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static synchronized UMNAdManager getInstance() {
        if (instance == null) {
            instance = new UMNAdManager();
        }
        return instance;
    }

    /** Init has no callback in this API; it succeeds at once. */
    public void init(Context context, UMNAdConfig config) {
        UMNStandIn.log("init " + (config == null ? null : config.appId));
    }
}
