/*
 * Adapts a Baidu full-screen video ad to FullScreenCustomAdapter. doLoad initialises the SDK
 * through BDUtil, then creates and loads a FullScreenVideoAd bound to loadAndShowListener. Success
 * and caching are reported only once the video has downloaded, not when onAdLoaded fires. doShow
 * plays the ad only if the SDK reports it ready. Close, skip and completion callbacks turn the
 * playback state into close types and notify the stored setting.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.em.ads.c.FullScreenCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.full.FullScreenVideoSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 百度全屏视频广告
 */
public class BDFullScreenVideoAdapter extends FullScreenCustomAdapter {

    private static final String TAG = "BDFullScreenVideoAdapter";
    /**
     * Created on each successful init; shared by showing, bidding and getECPM, and cleared by
     * doDestroy.
     */
    private FullScreenVideoAd fullScreenVideoAd;
    /**
     * Kept apart from the base class so the listener can report video completion and skip to it.
     */
    private FullScreenVideoSetting setting;

    public BDFullScreenVideoAdapter(SoftReference<Activity> activity, FullScreenVideoSetting setting) {
        super(activity, setting);
        this.setting = setting;
    }

    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {
        // Bidding notices are sent only when an ad object exists and a price is given; the SDK's
        // reply is only logged.
        if (fullScreenVideoAd != null && bidEcpm != null) {
            LinkedHashMap<String, Object> failInfo = BDUtil.failInfo(bidEcpm, loseType, bidSupplier);
            fullScreenVideoAd.biddingFail(failInfo, (isWin, message, hashMap) ->
                    EmLog.d(TAG, "bd#onBiddingResult，isWin = " + isWin + "，msg = " + message));
        }
    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        if (fullScreenVideoAd != null && bidEcpm != null) {
            // Same guard as biddingFail; the winning price and the runner-up's price and supplier
            // go into one map.
            LinkedHashMap<String, Object> successInfo = BDUtil.successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            fullScreenVideoAd.biddingSuccess(successInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {
                    EmLog.d(TAG, "bd#onBiddingResult，isWin = " + b + "，msg = " + s);
                }
            });
        }
    }

    @Override
    public void doDestroy() {
        // Only drops the reference, so later bidding calls become no-ops and getECPM passes null.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }

    @Override
    protected void doLoad() {
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.d(TAG, "bd#doLoad：bdSlotId=" + sdkSupplier.getAdspotId());
                // A new ad object replaces any previous one on each load; all its callbacks go to
                // loadAndShowListener.
                fullScreenVideoAd = new FullScreenVideoAd(getActivity(),sdkSupplier.getAdspotId(),
                        loadAndShowListener);
                fullScreenVideoAd.load();
            }

            @Override
            public void failOnMain(Exception e) {
                // A null exception is turned into an empty message.
                String message = (e != null) ? e.getMessage() : "";
                handleFailed("bd_init_fail", message, false);
            }
        });
    }

    @Override
    protected void doShow() {
        // Showing requires both an ad object and the SDK's ready state; otherwise a
        // "bd_show_empty" failure is reported.
        if (fullScreenVideoAd != null && fullScreenVideoAd.isReady()) {
            fullScreenVideoAd.show();
        } else {
            String message = fullScreenVideoAd == null ? "fullScreenVideoAd is null"
                    : "fullScreenVideoAd is not ready";
            EmLog.e(TAG, "bd#doShow：" + message);
            handleFailed("bd_show_empty", message, false);
        }
    }

    @Override
    public int getECPM() {
        return BDUtil.getECPM(fullScreenVideoAd);
    }

    /**
     * Shared by loading and showing: load results, exposure, clicks, close and playback events all
     * arrive here.
     */
    private final FullScreenVideoAd.FullScreenVideoAdListener loadAndShowListener =
            new FullScreenVideoAd.FullScreenVideoAdListener() {
        @Override
        public void onAdLoaded() {
            // Only logs; the load counts as successful only after onVideoDownloadSuccess below.
            EmLog.d(TAG, "bd#onAdLoaded");
        }

        @Override
        public void onAdShow() {
            EmLog.i(TAG, "bd#onAdShow");
            handleExposure();
        }

        @Override
        public void onAdClick() {
            EmLog.i(TAG, "bd#onAdClick");
            handleClick();
        }

        @Override
        public void onAdClose(float playScale) {
            EmLog.i(TAG, "bd#onAdClose，playScale = " + playScale);
            CloseType closeType = CloseType.NORMAL;
            // Exact float comparison: only a full play of 1.0 closes as NORMAL. For example, a
            // playScale of 0.6 or 0.999 closes as SKIP.
            if (playScale != 1.0f) {
                closeType = CloseType.SKIP;
            }
            handleClose(closeType);
        }

        @Override
        public void onAdFailed(String msg) {
            EmLog.e(TAG, "bd#onAdFailed，msg = " + msg);
            // Load and play errors from the SDK are both reported under "bd_load_fail".
            handleFailed("bd_load_fail", msg, false);
        }

        @Override
        public void playCompletion() {
            EmLog.d(TAG, "bd#playCompletion");
            // The setting is null-checked before use and, when present, receives video completion
            // and skip events.
            if (setting != null) {
                setting.adapterVideoComplete(sdkSupplier);
            }
        }

        @Override
        public void onAdSkip(float playScale) {
            EmLog.i(TAG, "bd#onAdSkip，playScale = " + playScale);
            if (setting != null) {
                setting.adapterVideoSkipped(sdkSupplier);
            }
        }

        @Override
        public void onVideoDownloadSuccess() {
            EmLog.d(TAG, "bd#onVideoDownloadSuccess");
            // Success is reported before the cached notice, so the base class sees the load as
            // complete before it is marked cached.
            handleSucceed();
            handleCached();
        }

        @Override
        public void onVideoDownloadFailed() {
            EmLog.e(TAG, "bd#onVideoDownloadFailed");
            String message = "onVideoDownloadFailed";
            // A download failure counts as a load failure, since success is only ever reported
            // after a download.
            handleFailed("bd_load_fail", message, false);
        }
    };
}
