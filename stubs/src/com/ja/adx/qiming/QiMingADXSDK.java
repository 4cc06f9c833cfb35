/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.config.InitConfig;
import com.ja.adx.qiming.listener.InitListener;

public class QiMingADXSDK {
    private static final QiMingADXSDK INSTANCE = new QiMingADXSDK();
    private static final int ERROR_CODE = 10001;

    private static boolean personalizedAds = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String appId;

    private QiMingADXSDK() {
    }

    public static QiMingADXSDK getInstance() {
        return INSTANCE;
    }

    /** Succeeds for a context and a non-empty app id; the listener hears the result, posted to the main thread. */
    public void init(Context context, InitConfig config, final InitListener listener) {
        final String id = config == null ? null : config.getAppId();
        final boolean ok = context != null && id != null && !id.isEmpty();
        if (ok) {
            appId = id;
            System.out.println("[qiming] init appId=" + id);
        } else {
            System.out.println("[qiming] init failed: no context or appId");
        }
        if (listener == null) {
            return;
        }
        main.post(() -> {
            if (ok) {
                listener.onInitFinished();
            } else {
                listener.onInitFailed(new Error(ERROR_CODE, "no context or appId"));
            }
        });
    }

    public static void setPersonalizedAds(boolean enabled) {
        personalizedAds = enabled;
    }
}
