/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final String VERSION = "stand-in";
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    static Context appContext;
    private static SdkConfig config;
    private static SdkConfig given;
    private static boolean personalRecommend = true;

    private KsAdSDK() {
    }

    /** Initialises with the config; its init callback hears the result, posted to the main thread. */
    public static boolean init(Context context, SdkConfig sdkConfig) {
        given = sdkConfig;
        final KsInitCallback callback = sdkConfig == null ? null : sdkConfig.initCallback;
        if (context == null || sdkConfig == null || sdkConfig.appId == null || sdkConfig.appId.isEmpty()) {
            KsStandIn.print("init failed: no context or appId");
            if (callback != null) {
                KsStandIn.post(() -> callback.onFail(KsStandIn.ERROR_CODE, "no context or appId"));
            }
            return false;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        config = sdkConfig;
        KsStandIn.print("init appId=" + sdkConfig.appId);
        if (callback != null) {
            KsStandIn.post(callback::onSuccess);
        }
        return true;
    }

    /** Starts the SDK; the start callback of the config last given to init hears the result, posted. */
    public static void start() {
        final SdkConfig started = given;
        if (started == null || started.startCallback == null) {
            return;
        }
        final boolean initialised = started == config;
        KsStandIn.post(() -> {
            if (initialised) {
                started.startCallback.onSuccess();
            } else {
                started.startCallback.onFail(KsStandIn.ERROR_CODE, "init failed");
            }
        });
    }

    public static boolean haseInit() {
        return config != null;
    }

    public static String getAppId() {
        return config == null ? null : config.appId;
    }

    public static String getSDKVersion() {
        return VERSION;
    }

    public static void setPersonalRecommend(boolean enabled) {
        personalRecommend = enabled;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
