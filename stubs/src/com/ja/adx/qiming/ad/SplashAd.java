/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad;

import android.app.Activity;

import com.ja.adx.qiming.ad.bean.SplashAdInfo;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.SplashAdListener;

public class SplashAd {
    private final Activity activity;
    private SplashAdListener listener;

    public SplashAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** Receives one ad for a non-empty position id (the view needs the activity); else onAdFailed. Posted. */
    public void loadAd(String posId) {
        final SplashAdListener l = listener;
        final Error error = QiMingLoads.check("splash", posId, activity != null);
        final SplashAdInfo info = error == null ? new SplashAdInfo(activity, posId, l) : null;
        if (l == null) {
            return;
        }
        QiMingLoads.post(() -> {
            if (info != null) {
                l.onAdReceive(info);
            } else {
                l.onAdFailed(error);
            }
        });
    }
}
