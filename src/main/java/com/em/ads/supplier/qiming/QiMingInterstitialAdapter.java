/*
 * Wraps the QiMing SDK's interstitial ad in the mediation layer's InterstitialCustomAdapter
 * lifecycle. doLoad starts the SDK through QiMingUtils and, on the main thread, creates an
 * InterstitialAd that loads the supplier's adspot ID. From then on, showListener converts each SDK
 * callback into the base class's handleSucceed, handleExposure, handleClick, handleClose or
 * handleFailed. The adInfo that onAdReceive stores is the shared state: getECPM, the bidding
 * notices, doShow and doDestroy all read it, so they do anything useful only after an ad has
 * arrived.
 */
package com.em.ads.supplier.qiming;

import android.app.Activity;

import com.em.ads.c.InterstitialCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.inter.InterstitialSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.ja.adx.qiming.ad.InterstitialAd;
import com.ja.adx.qiming.ad.bean.InterstitialAdInfo;
import com.ja.adx.qiming.ad.listener.InterstitialAdListener;

import java.lang.ref.SoftReference;

public class QiMingInterstitialAdapter extends InterstitialCustomAdapter {
    private static final String TAG = "QiMingInterstitialAdapter";

    public QiMingInterstitialAdapter(SoftReference<Activity> activityRef, InterstitialSetting interstitialSetting) {
        super(activityRef, interstitialSetting);
    }

    /**
     * Stays null until onAdReceive runs, and this null is how the other methods tell that no ad
     * has loaded yet.
     */
    private InterstitialAdInfo adInfo;

    private InterstitialAd interstitialAd;

    @Override
    public void doLoad() {
        // The SDK object is built inside the success callback because MainThreadInitListener
        // delivers it on the main thread, after QiMingUtils has finished starting the SDK.
        QiMingUtils.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.i(TAG, "#doLoad：" + sdkSupplier);

                interstitialAd = new InterstitialAd(getActivity());
                interstitialAd.setListener(showListener);
                interstitialAd.loadAd(sdkSupplier.getAdspotId());
            }

            @Override
            public void failOnMain(Exception e) {
                String msg = (e != null ? e.getMessage() : "unknow");
                // A failed SDK start is reported with its own code, "qiming_init_fail", which
                // keeps it apart from load failures; a null exception is reported as "unknow".
                handleFailed("qiming_init_fail", msg, false);
            }
        });
    }

    @Override
    public int getECPM() {
        // The bid price is 0 before an ad arrives, so an unloaded adapter bids as zero.
        return (adInfo == null ? 0 : adInfo.getBidPrice());
    }

    @Override
    public void biddingSuccess(Integer ecpm, Integer secondHighPrice, SdkSupplier sdkSupplier) {
        if ((adInfo != null) && (ecpm != null)) {
            // Nothing is sent if no ad arrived or if the ecpm is null.
            adInfo.sendWinNotice(ecpm);
        }
    }

    @Override
    public void biddingFail(Integer ecpm, BiddingLoseType loseType, SdkSupplier sdkSupplier) {
        if ((adInfo != null) && (ecpm != null)) {
            // The loss notice always passes 0 as its second argument; loseType is not turned into
            // a code here.
            adInfo.sendLossNotice(ecpm, 0);
        }
    }

    @Override
    public void doShow() {
        if (adInfo != null) {
            adInfo.showInterstitial(getActivity());
        } else {
            EmLog.e(TAG, "#doShow：" + "adInfo is null");
            // Showing before onAdReceive fails immediately with "qiming_show_empty" rather than
            // waiting for an ad.
            handleFailed("qiming_show_empty", "adInfo is null", false);
        }
    }

    @Override
    public void doDestroy() {
        if (adInfo != null) {
            adInfo.release();
        }
    }

    /**
     * A final field created once per adapter, so every load reuses the same listener, which writes
     * back into adInfo.
     */
    private final InterstitialAdListener showListener = new InterstitialAdListener() {
        @Override
        public void onAdReceive(InterstitialAdInfo interstitialAdInfo) {
            EmLog.i(TAG, "#onAdReceive");

            // Stored before handleSucceed so that getECPM and the bidding notices triggered by the
            // success can already read the bid price.
            adInfo = interstitialAdInfo;

            handleSucceed();
        }

        @Override
        public void onAdExpose(InterstitialAdInfo interstitialAdInfo) {
            EmLog.i(TAG, "#onAdExpose");

            handleExposure();
        }

        @Override
        public void onAdClick(InterstitialAdInfo interstitialAdInfo) {
            EmLog.d(TAG, "#onAdClick");

            handleClick();
        }

        @Override
        public void onAdClose(InterstitialAdInfo interstitialAdInfo) {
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
        public void onVideoStart(InterstitialAdInfo interstitialAdInfo) {
            EmLog.d(TAG, "#onVideoStart");
        }

        @Override
        public void onVideoPause(InterstitialAdInfo interstitialAdInfo) {
            EmLog.d(TAG, "#onVideoPause");
        }

        @Override
        public void onVideoFinish(InterstitialAdInfo interstitialAdInfo) {
            EmLog.d(TAG, "#onVideoFinish");
        }

        @Override
        public void onVideoError(InterstitialAdInfo interstitialAdInfo) {
            EmLog.e(TAG, "#onVideoError");
            // A video playback error is reported as a render failure, not as a load failure.
            handleFailed("qiming_render_fail", "onVideoError", false);
        }
    };
}
