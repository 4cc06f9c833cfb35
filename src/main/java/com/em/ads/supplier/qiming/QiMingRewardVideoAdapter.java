/*
 * Wraps the QiMing SDK's rewarded video in the mediation layer's RewardCustomAdapter lifecycle.
 * doLoad starts the SDK through QiMingUtils and, on the main thread, creates a RewardAd that loads
 * the supplier's adspot ID. showListener then turns SDK callbacks into the base class's result
 * handlers. It also passes reward and video-complete events on to rewardSetting when one is
 * present. The adInfo kept from onAdReceive feeds the bid price, the win and loss notices, showing
 * and release, and none of these work before it is set.
 */
package com.em.ads.supplier.qiming;

import android.app.Activity;

import com.em.ads.c.RewardCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.reward.RewardVideoSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.ja.adx.qiming.ad.RewardAd;
import com.ja.adx.qiming.ad.bean.RewardAdInfo;
import com.ja.adx.qiming.ad.listener.RewardAdListener;

import java.lang.ref.SoftReference;

public class QiMingRewardVideoAdapter extends RewardCustomAdapter {
    private static final String TAG = "QiMingRewardVideoAdapter";

    public QiMingRewardVideoAdapter(SoftReference<Activity> activityRef, RewardVideoSetting rewardVideoSetting) {
        super(activityRef, rewardVideoSetting);
    }

    /**
     * Null until onAdReceive, and every method that uses it checks for null first.
     */
    private RewardAdInfo adInfo;

    private RewardAd rewardAd;

    @Override
    public void doLoad() {
        // The RewardAd is created only in the main-thread success callback, so loading begins
        // after the SDK has started.
        QiMingUtils.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.i(TAG, "#doLoad：" + sdkSupplier);

                rewardAd = new RewardAd(getActivity());
                rewardAd.setListener(showListener);
                rewardAd.loadAd(sdkSupplier.getAdspotId());
            }

            @Override
            public void failOnMain(Exception e) {
                String msg = (e != null ? e.getMessage() : "unknow");
                // A failed start is kept apart from load failures by the "qiming_init_fail" code;
                // a null exception becomes the message "unknow".
                handleFailed("qiming_init_fail", msg, false);
            }
        });
    }

    @Override
    public int getECPM() {
        // This reads 0 before an ad arrives, which makes an unloaded adapter bid zero.
        return (adInfo == null ? 0 : adInfo.getBidPrice());
    }

    @Override
    public void biddingSuccess(Integer ecpm, Integer secondHighPrice, SdkSupplier sdkSupplier) {
        if ((adInfo != null) && (ecpm != null)) {
            // The win notice is skipped when no ad is loaded or the ecpm is null.
            adInfo.sendWinNotice(ecpm);
        }
    }

    @Override
    public void biddingFail(Integer ecpm, BiddingLoseType loseType, SdkSupplier sdkSupplier) {
        if ((adInfo != null) && (ecpm != null)) {
            // The loss notice gets the ecpm and a fixed 0; loseType and the winning supplier are
            // not sent.
            adInfo.sendLossNotice(ecpm, 0);
        }
    }

    @Override
    public void doShow() {
        if (adInfo != null) {
            // Shows on the adapter's current activity; without a loaded ad, "qiming_show_empty" is
            // reported instead.
            adInfo.showRewardAd(getActivity());
        } else {
            EmLog.e(TAG, "#doShow：" + "rewardAdInfoShow is null");
            handleFailed("qiming_show_empty", "rewardAdInfoShow is null", false);
        }
    }

    @Override
    public void doDestroy() {
        if (adInfo != null) {
            adInfo.release();
        }
    }

    /**
     * Shared by every load of this adapter; its callbacks update adInfo and call the base-class
     * handlers.
     */
    private final RewardAdListener showListener = new RewardAdListener() {
        @Override
        public void onAdReceive(RewardAdInfo rewardAdInfo) {
            EmLog.i(TAG, "#onAdReceive");

            // Set before handleSucceed so the success path can already read the bid price through
            // getECPM.
            adInfo = rewardAdInfo;

            handleSucceed();
        }

        @Override
        public void onAdExpose(RewardAdInfo rewardAdInfo) {
            EmLog.i(TAG, "#onAdExpose");

            handleExposure();
        }

        @Override
        public void onAdClick(RewardAdInfo rewardAdInfo) {
            EmLog.d(TAG, "#onAdClick");

            handleClick();
        }

        @Override
        public void onAdClose(RewardAdInfo rewardAdInfo) {
            EmLog.d(TAG, "#onAdClose");

            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
            String errInfoStr = "code=" + error.getCode() + ",message=" + error.getError();

            EmLog.e(TAG, "#onAdFail：" + errInfoStr);

            handleFailed("qiming_load_fail", errInfoStr, false);
        }

        @Override
        public void onAdReward(RewardAdInfo rewardAdInfo) {
            EmLog.d(TAG, "#onAdReward");
            // The reward is passed on only when a setting object exists, always as granted (true)
            // and tagged with this adapter's sdkSupplier.
            if (rewardSetting != null) {
                rewardSetting.adapterAdReward(true, sdkSupplier);
            }
        }

        @Override
        public void onVideoSkip(RewardAdInfo rewardAdInfo) {
            EmLog.d(TAG, "#onAdSkip");

            // A skip closes the ad with CloseType.SKIP, so callers can tell it from a normal
            // close.
            handleClose(CloseType.SKIP);
        }

        @Override
        public void onVideoCompleted(RewardAdInfo rewardAdInfo) {
            EmLog.d(TAG, "#onVideoCompleted");
            if (rewardSetting != null) {
                // Completion is reported separately from the reward, so a finished video and a
                // granted reward arrive as two events.
                rewardSetting.adapterVideoComplete(sdkSupplier);
            }
        }

        @Override
        public void onVideoError(RewardAdInfo rewardAdInfo, String errorMessage) {
            EmLog.e(TAG, "#onVideoError：" + errorMessage);
            // The SDK's error message goes through as the render failure text.
            handleFailed("qiming_render_fail", errorMessage, false);
        }
    };
}
