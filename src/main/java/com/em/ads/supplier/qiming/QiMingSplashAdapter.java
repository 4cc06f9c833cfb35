/*
 * Adapts the QiMing splash SDK to the SplashCustomAdapter lifecycle. doLoad initialises the SDK
 * through QiMingUtils and, on success, creates a SplashAd that reports to showListener. The
 * listener's onAdReceive stores the returned SplashAdInfo in adInfo and signals success. doShow,
 * the bidding notices, getECPM and doDestroy all read adInfo, so they only act after a receive;
 * until then getECPM yields 0 and the notices are skipped. The other SDK events (fail, click,
 * close, skip, expose) are forwarded to the base class's handle methods.
 */
package com.em.ads.supplier.qiming;

import android.app.Activity;
import android.view.ViewGroup;

import com.em.ads.c.SplashCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.splash.SplashSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.ja.adx.qiming.ad.SplashAd;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.bean.SplashAdInfo;
import com.ja.adx.qiming.ad.listener.SplashAdListener;

import java.lang.ref.SoftReference;

public class QiMingSplashAdapter extends SplashCustomAdapter {
    private static final String TAG = "QiMingSplashAdapter";
    /**
     * Set only by onAdReceive and null until the SDK has delivered an ad, which every method that
     * uses it checks first.
     */
    private SplashAdInfo adInfo;

    private SplashAd splashAd;

    public QiMingSplashAdapter(SoftReference<Activity> activityRef, SplashSetting splashSetting) {
         super(activityRef, splashSetting);
    }

    @Override
    public void biddingFail(Integer winnerPrice, BiddingLoseType biddingLoseType, SdkSupplier sdkSupplier) {
        // A null adInfo (nothing received yet) or a null winnerPrice sends no loss notice.
        BaseAdInfo info = this.adInfo;
        if (info!=null&&winnerPrice!=null)
            info.sendLossNotice(winnerPrice, 0);
    }

    @Override
    public void biddingSuccess(Integer winnerPrice, Integer secondHighPrice, SdkSupplier sdkSupplier) {
        BaseAdInfo info = this.adInfo;
        if (info!=null&&winnerPrice!=null)
            info.sendWinNotice(winnerPrice);
    }

    @Override
    public void doDestroy() {
        if (adInfo!=null)
            adInfo.release();
    }

    @Override
    public void doLoad() {
        // The ad request is issued only from successOnMain, so no SplashAd exists when
        // initialisation fails; an exception without a message is reported as "unknow".
        QiMingUtils.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String msg = e!=null?e.getMessage():"unknow";
                handleFailed("qiming_init_fail", msg, false);
            }

            @Override
            public void successOnMain() {
                EmLog.i(TAG, "#doLoad："+sdkSupplier);
                // The listener is set before loadAd is called, so the results of this request go
                // to showListener.
                splashAd = new SplashAd(getActivity());
                splashAd.setListener(showListener);
                splashAd.loadAd(sdkSupplier.getAdspotId());
            }
        });
    }

    @Override
    public void doShow() {
        if (adInfo!=null) {
            ViewGroup vg = splashSetting.getAdContainer();
            if (vg != null) {
                // The splash view is attached to the container first, then EmUtil.delayClose is
                // applied to the container, and render() is called last.
                vg.addView(adInfo.getSplashAdView());
                EmUtil.delayClose(vg);
                adInfo.render();
            } else {
                EmLog.e(TAG, "#doShow："+"adContainer is null");
                // A missing container and a missing ad are reported as failures with distinct
                // codes rather than thrown.
                handleFailed("container_is_null", "adContainer is null", false);
            }
        }
        else{
            EmLog.e(TAG, "#doShow："+"splashAdInfo is null");
            handleFailed("qiming_show_empty", "splashAdInfo is null", false);
        }

    }

    @Override
    public int getECPM() {
        BaseAdInfo info = this.adInfo;
        // The bid price comes from the received ad; before onAdReceive this returns 0.
        return info!=null?info.getBidPrice():0;
    }

    private final SplashAdListener showListener=new SplashAdListener() {
        @Override
        public void onAdFailed(com.ja.adx.qiming.ad.error.Error error) {
            // Builds the failure text from the SDK error's code and text, in the form
            // code=<code>,message=<text>.
            String msg = "code="+error.getCode()+",message="+error.getError();
            EmLog.e(TAG, "#onAdFail："+msg);
            handleFailed("qiming_load_fail", msg, false);
        }

        @Override
        public void onAdTick(long l) {
            EmLog.d(TAG, "#onAdTick："+l);
        }

        @Override
        public void onAdClick(SplashAdInfo splashAdInfo) {
            EmLog.d(TAG, "#onAdClick");
            handleClick();
        }

        @Override
        public void onAdClose(SplashAdInfo splashAdInfo) {
            EmLog.d(TAG, "#onAdClose");
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onAdExpose(SplashAdInfo splashAdInfo) {
            EmLog.i(TAG, "#onAdExpose");
            handleExposure();
        }

        @Override
        public void onAdReceive(SplashAdInfo splashAdInfo) {
            EmLog.i(TAG, "#onAdReceive");
            // Storing the ad before handleSucceed makes it available to doShow, getECPM and any
            // bidding notice that follows success.
            adInfo = splashAdInfo;
            handleSucceed();
        }

        @Override
        public void onAdSkip(SplashAdInfo splashAdInfo) {
            EmLog.d(TAG, "#onAdSkip");
            // A skip and a normal close both end the ad but are reported with different CloseType
            // values.
            handleClose(CloseType.SKIP);
        }
    };
}
