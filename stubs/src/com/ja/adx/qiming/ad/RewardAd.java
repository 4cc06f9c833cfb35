/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad;

import android.app.Activity;

import com.ja.adx.qiming.ad.bean.RewardAdInfo;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.ad.listener.RewardAdListener;

public class RewardAd {
    private final Activity activity;
    private RewardAdListener listener;

    public RewardAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /** Receives one ad for a non-empty position id, else onAdFailed. Posted. */
    public void loadAd(String posId) {
        final RewardAdListener l = listener;
        final Error error = QiMingLoads.check("reward", posId, true);
        final RewardAdInfo info = error == null ? new RewardAdInfo(activity, posId, l) : null;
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
