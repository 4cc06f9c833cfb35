/*
 * Wraps a Baidu express interstitial ad behind the shared interstitial adapter contract. doLoad
 * first runs BDUtil.initSdk, and only in its success callback creates the ExpressInterstitialAd,
 * attaches loadAndShowListener plus a dislike listener, and starts loading. Load success is
 * reported from the cache-success callback, so doShow runs against an ad whose isReady check can
 * pass. Bidding outcomes and eCPM are delegated to BDUtil, and every method works on the single
 * expressInterstitialAd field, which doDestroy releases.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.em.ads.c.InterstitialCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.inter.InterstitialSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Des：百度插屏广告
 */
public class BDInterstitialAdapter extends InterstitialCustomAdapter {

    private static final String TAG = "BDInterstitialAdapter";

    /**
     * Stays null until SDK initialisation succeeds, so a failed init leaves it unset. Bidding,
     * show and destroy each test for null first: before a load, bidding calls do nothing and
     * doShow reports a failure.
     */
    private ExpressInterstitialAd expressInterstitialAd;

    public BDInterstitialAdapter(SoftReference<Activity> mActivity, InterstitialSetting s) {
        super(mActivity, s);

    }

    @Override
    protected void doLoad() {
        // 初始化百度联盟SDK
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.d(TAG, "bd#doLoad：bdSlotId=" + sdkSupplier.getAdspotId());
                // Built inside the init success callback, so no ad exists and load() is never
                // called when init fails.
                expressInterstitialAd = new ExpressInterstitialAd(getActivity(), sdkSupplier.getAdspotId());
                //设置广告监听器
                expressInterstitialAd.setLoadListener(loadAndShowListener);

                // Dislike is reported as CloseType.DISLIKE, which keeps it separate from the
                // CloseType.NORMAL sent by onAdClose.
                expressInterstitialAd.setAdDislikeListener(new ExpressInterstitialAd.InterstitialAdDislikeListener() {
                    @Override
                    public void interstitialAdDislikeClick() {
                        EmLog.d(TAG, "bd#interstitialAdDislikeClick");
                        handleClose(CloseType.DISLIKE);
                    }
                });
                // 加载插屏广告
                expressInterstitialAd.load();
            }

            @Override
            public void failOnMain(Exception e) {
                // The init callback may supply a null exception, and in that case the failure
                // carries an empty message.
                String msg = e != null ? e.getMessage() : "";
                handleFailed("bd_init_fail", msg, false);
            }
        });
    }

    /**
     * 参加竞价
     */
    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        // Without a created ad, the bidding result is dropped. The listener below only logs
        // Baidu's reply.
        if (null != expressInterstitialAd) {
            LinkedHashMap<String, Object> biddingInfo = BDUtil.successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            expressInterstitialAd.biddingSuccess(biddingInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean winResult, String biddingId, HashMap<String, Object> biddingResult) {
                    EmLog.d(TAG, "bd#onBiddingResult：" + winResult + ",reason=" + biddingId);
                }
            });
        }
    }

    /**
     * @param winEcpm         胜出ecpm
     * @param loseType        失败原因
     * @param winSupplier     胜出的渠道
     */
    @Override
    public void biddingFail(Integer winEcpm, BiddingLoseType loseType, SdkSupplier winSupplier) {
        if (null != expressInterstitialAd) {
            LinkedHashMap<String, Object> biddingInfo = BDUtil.failInfo(winEcpm, loseType, winSupplier);
            expressInterstitialAd.biddingFail(biddingInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean winResult, String biddingId, HashMap<String, Object> biddingResult) {
                    EmLog.d(TAG, "bd#onBiddingResult：" + winResult + ",reason=" + biddingId);
                }
            });
        }
    }

    @Override
    public int getECPM() {
        return BDUtil.getECPM(expressInterstitialAd);
    }

    @Override
    protected void doShow() {
        // Both a missing ad and one that is not yet ready fall to the same failure code. The
        // message below tells the two cases apart.
        if (null != expressInterstitialAd && expressInterstitialAd.isReady()) {
            expressInterstitialAd.show();
        } else {
            String err = null == expressInterstitialAd ? "expressInterstitialAd is null" : "expressInterstitialAd is not ready";
            EmLog.e(TAG, "bd#doShow：" + err);
            handleFailed("bd_show_empty", err, false);
        }
    }

    @Override
    public void doDestroy() {
        if (null != expressInterstitialAd) {
            expressInterstitialAd.destroy();
        }
    }

    /**
     * Assigned by the field initialiser during construction, so it already exists when doLoad
     * attaches it. It routes load, exposure, click and close events into the base class handlers.
     */
    private final ExpressInterstitialListener loadAndShowListener = new ExpressInterstitialListener() {
        // 广告加载成功
        @Override
        public void onADLoaded() {
            // Only logged: success waits for onAdCacheSuccess, so an ad that loads but fails to
            // cache is reported as failed, not succeeded.
            EmLog.v(TAG, "bd#onADLoaded");
        }

        // 广告缓存成功回调
        @Override
        public void onAdCacheSuccess() {
            EmLog.d(TAG, "bd#onAdCacheSuccess");
            handleSucceed();
        }

        // 广告请求失败回调，传回具体的错误码及失败原因
        @Override
        public void onAdFailed(int errorCode, String message) {
            String errorMsg = "code=" + errorCode + ",reason=" + message;
            EmLog.e(TAG, "bd#onAdFailed：" + errorMsg);
            // Request failure and cache failure share the code bd_load_fail, while onNoAd uses
            // bd_load_empty.
            handleFailed("bd_load_fail", errorMsg, false);
        }

        // 广告缓存失败回调
        @Override
        public void onAdCacheFailed() {
            EmLog.e(TAG, "bd#onAdCacheFailed");
            handleFailed("bd_load_fail", "onAdCacheFailed", false);
        }

        // 广告曝光回调
        @Override
        public void onADExposed() {
            EmLog.v(TAG, "bd#onAdExposure");
            handleExposure();
        }

        // 广告点击回调
        @Override
        public void onAdClick() {
            EmLog.v(TAG, "bd#onAdClick");
            handleClick();
        }

        // 广告关闭回调
        @Override
        public void onAdClose() {
            EmLog.d(TAG, "bd#onAdClose");
            handleClose(CloseType.NORMAL);
        }

        // 广告曝光失败回调
        @Override
        public void onADExposureFailed() {
            // Exposure failure is only logged and is not passed to any handler.
            EmLog.e(TAG, "bd#onAdExposureFailed");
        }

        // 落地页关闭回调
        @Override
        public void onLpClosed() {
            EmLog.d(TAG, "bd#onLpClosed");
        }

        // 广告请求无广告回调，传回具体的错误码及失败原因
        @Override
        public void onNoAd(int errorCode, String message) {
            String errorMsg = "code=" + errorCode + ",reason=" + message;
            EmLog.e(TAG, "bdbd#onNoAd：" + errorMsg);
            handleFailed("bd_load_empty", errorMsg, false);
        }
    };
}
