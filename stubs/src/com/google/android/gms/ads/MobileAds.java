/* Stand-in for Google Mobile Ads (play-services-ads): an ad service, not rebuilt here. Called members only. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

/** Initialisation succeeds; with a listener, completion is posted to the main thread with one READY adapter. */
public class MobileAds {
    private static final VersionInfo VERSION = new VersionInfo(0, 0, 0);

    public static VersionInfo getVersion() {
        return VERSION;
    }

    public static void initialize(Context context) {
        System.out.println("[google] init");
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        System.out.println("[google] init");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdapterStatus status = new AdapterStatus(AdapterStatus.State.READY, "Ready");
                listener.onInitializationComplete(new InitializationStatus(
                        Collections.singletonMap(MobileAds.class.getName(), status)));
            }
        });
    }

    /** The stand-in serves the same ad whatever the configuration says, so it is only accepted. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
