/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad;

import android.app.Activity;

import com.ja.adx.qiming.ad.bean.InterstitialAdInfo;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.InterstitialAdListener;

public class InterstitialAd {
    private final Activity activity;
    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Receives one ad for a non-empty position id, else onAdFailed. Posted. */
    public void loadAd(String posId) {
        final InterstitialAdListener l = listener;
        final Error error = QiMingLoads.check("interstitial", posId, true);
        final InterstitialAdInfo info = error == null ? new InterstitialAdInfo(activity, posId, l) : null;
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
