/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad.bean;

import android.app.Activity;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.listener.RewardAdListener;

public class RewardAdInfo extends BaseAdInfo {
    private final Activity createdWith;
    private final RewardAdListener listener;

    /** Made by the stand-in's RewardAd when an ad is received. */
    public RewardAdInfo(Activity createdWith, String posId, RewardAdListener listener) {
        super(posId);
        this.createdWith = createdWith;
        this.listener = listener;
    }

    /**
     * Puts an overlay on the activity's content view and reports exposure. Its "close" reports
     * video completed, the reward, then close. A null activity means the one the ad was loaded with.
     * Without an activity content view, or once released: a video error.
     */
    public void showRewardAd(Activity activity) {
        boolean shown = !released && QiMingViews.overlay(activity != null ? activity : createdWith, posId,
                () -> {
                    if (listener != null) {
                        listener.onAdClick(this);
                    }
                },
                () -> {
                    if (listener != null) {
                        listener.onVideoCompleted(this);
                        listener.onAdReward(this);
                        listener.onAdClose(this);
                    }
                });
        QiMingViews.post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onAdExpose(this);
            } else {
                listener.onVideoError(this, released ? "ad released" : "no activity content view");
            }
        });
    }
}
