/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad.bean;

import android.app.Activity;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.listener.InterstitialAdListener;

public class InterstitialAdInfo extends BaseAdInfo {
    private final Activity createdWith;
    private final InterstitialAdListener listener;

    /** Made by the stand-in's InterstitialAd when an ad is received. */
    public InterstitialAdInfo(Activity createdWith, String posId, InterstitialAdListener listener) {
        super(posId);
        this.createdWith = createdWith;
        this.listener = listener;
    }

    /**
     * Puts an overlay on the activity's content view and reports exposure and video start. Its
     * "close" reports video finish, then close. A null activity means the one the ad was loaded with.
     * Without an activity content view, or once released: a video error.
     */
    public void showInterstitial(Activity activity) {
        boolean shown = !released && QiMingViews.overlay(activity != null ? activity : createdWith, posId,
                () -> {
                    if (listener != null) {
                        listener.onAdClick(this);
                    }
                },
                () -> {
                    if (listener != null) {
                        listener.onVideoFinish(this);
                        listener.onAdClose(this);
                    }
                });
        QiMingViews.post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onAdExpose(this);
                listener.onVideoStart(this);
            } else {
                listener.onVideoError(this);
            }
        });
    }
}
