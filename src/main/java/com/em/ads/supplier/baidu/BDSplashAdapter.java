/*
 * Adapts the Baidu SDK splash ad to the shared splash adapter lifecycle. doLoad first initializes
 * the SDK through BDUtil, then creates and loads a SplashAd whose cache callbacks report load
 * success or failure to the base class. doShow then puts the cached ad into the container from the
 * splash settings. Bidding results go to the loaded ad, and on dismissal the adapter reports
 * either a skip or a time-over, depending on whether a skip callback came first.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.em.ads.c.SplashCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.splash.SplashSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class BDSplashAdapter extends SplashCustomAdapter {
    private static final String TAG = "BDSplashAdapter";
    /**
     * Created only after SDK init succeeds in doLoad and cleared by doDestroy, so every other
     * method checks it for null before use.
     */
    private SplashAd splashAd;
    /**
     * Set by onAdSkip and read by onAdDismissed to choose between skip and time-over; it is never
     * reset, so once a skip happens it stays true for this adapter instance.
     */
    private boolean isAdSKip = false;

    public BDSplashAdapter(SoftReference<Activity> softReference, SplashSetting splashSetting) {
        super(softReference, splashSetting);
    }

    /**
     * Reports a lost auction to the SDK with the map built by BDUtil.failInfo; nothing is sent
     * when no ad exists or the winning price is null, and the SDK's reply is only logged.
     */
    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {
        if (splashAd != null && bidEcpm != null) {
            LinkedHashMap<String, Object> info = BDUtil.failInfo(bidEcpm, loseType, bidSupplier);
            splashAd.biddingFail(info,
                    (success, bidEcpmStr, rtbResponseInfo) -> {
                        EmLog.d(TAG, "bd#biddingFail：b=" + success + ",s=" + bidEcpmStr);
                    });
        }
    }

    /**
     * Reports a won auction using BDUtil.successInfo, which carries the runner-up's price and
     * supplier; the SDK's reply is ignored, and nothing is sent without an ad or a bid price.
     */
    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        if (splashAd != null && bidEcpm != null) {
            LinkedHashMap<String, Object> info = BDUtil.successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            splashAd.biddingSuccess(info, (success, s, rtbResponseInfo) -> {
            });
        }
    }

    @Override
    public void doDestroy() {
        if (splashAd != null) {
            // After destroy the field is nulled, so later show, bidding and ECPM calls take their
            // null branches, for example getECPM returns 0.
            splashAd.destroy();
            splashAd = null;
        }
    }

    /**
     * Loading has two steps, SDK init and then ad creation, and both results reach this adapter
     * through the main-thread listener.
     */
    @Override
    protected void doLoad() {
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                // An init failure with no exception still reports an empty message rather than
                // null.
                String failMsg = "";
                if (e != null) {
                    failMsg = e.getMessage();
                }
                handleFailed("bd_init_fail", failMsg,
                        false);
            }

            @Override
            public void successOnMain() {
                EmLog.i(TAG, "bd#doLoad：" + sdkSupplier);
                // The ad is built only here, after a successful init; loadAndShowListener is a
                // field set at construction, so it is non-null by this point.
                splashAd = new SplashAd(getActivity(), sdkSupplier.getAdspotId(), loadAndShowListener);
                splashAd.load();
            }
        });
    }


    @Override
    protected void doShow() {
        // Show fails when the ad was never created or was destroyed, or when the SDK does not
        // report it ready, for example before onAdCacheSuccess has fired.
        if (splashAd == null || !splashAd.isReady()) {
            String failMsg = "splashAd is " + (splashAd == null ? "null" : "not ready");
            EmLog.e(TAG, failMsg);
            handleFailed("bd_show_empty", failMsg,
                    false);
            return;
        }

        ViewGroup container = splashSetting.getAdContainer();
        if (container != null) {
            splashAd.show(container);
            EmUtil.delayClose(container);
        } else {
            EmLog.e(TAG, "container is null");
            handleFailed("container_is_null", "container is null",
                    false);
        }
    }

    /**
     * Delegates to BDUtil.getECPM, which returns 0 when no ad exists or its level is empty and -1
     * when the level cannot be parsed.
     */
    @Override
    public int getECPM() {
        return BDUtil.getECPM(splashAd);
    }


    /**
     * A single listener serves both phases: the cache callbacks settle the load, while exposure,
     * click, skip and dismissal are reported during display.
     */
    private final SplashInteractionListener loadAndShowListener = new SplashInteractionListener() {
        @Override
        public void onAdCacheSuccess() {
            EmLog.d(TAG, "bd#onAdCacheSuccess");
            // A cached ad is the point at which the load counts as successful; onADLoaded only
            // logs.
            handleSucceed();
        }

        @Override
        public void onAdCacheFailed() {
            EmLog.e(TAG, "bd#onAdCacheFailed");
            handleFailed("bd_load_fail", "onAdCacheFailed",
                    false);
        }

        @Override
        public void onAdPresent() {
            EmLog.i(TAG, "bd#onAdPresent");
        }

        @Override
        public void onAdClick() {
            EmLog.i(TAG, "bd#onAdClick");
            handleClick();
        }

        // Dismissal ends the splash; the flag set by onAdSkip decides which of the two settings
        // callbacks is reported.
        @Override
        public void onAdDismissed() {
            EmLog.i(TAG, "bd#onAdDismissed");
            if (splashSetting != null) {
                if (isAdSKip) {
                    splashSetting.adapterDidSkip(sdkSupplier);
                } else {
                    splashSetting.adapterDidTimeOver(sdkSupplier);
                }
            }
        }

        /**
         * 曝光回调
         */
        @Override
        public void onAdExposed() {
            EmLog.i(TAG, "bd#onAdExposed");
            handleExposure();
        }

        /**
         * 跳过回调
         */
        @Override
        public void onAdSkip() {
            EmLog.i(TAG, "bd#onAdSkip");
            isAdSKip = true;
        }

        /**
         * 广告加载失败
         *
         * @param message 失败原因
         */
        @Override
        public void onAdFailed(String message) {
            EmLog.e(TAG, "bd#onAdFailed：reason:" + message);
            // Uses the same failure code as onAdCacheFailed, so both load-failure paths look alike
            // to the base class.
            handleFailed("bd_load_fail", message,
                    false);
        }

        @Override
        public void onLpClosed() {
            EmLog.d(TAG, "bd#onLpClosed");
        }

        @Override
        public void onADLoaded() {
            EmLog.v(TAG, "bd#onADLoaded");
        }
    };
}
