/*
 * Adapts the qq.e splash ad to SplashCustomAdapter in two phases. doLoad starts the SDK and only
 * fetches the ad, and doShow later displays it in the setting's container. showListener reports
 * load, exposure and click to the base class. On dismissal it combines remainTime and isClicked,
 * written by earlier callbacks, to tell the setting whether the user skipped or the countdown ran
 * out. adInfo is used by show, ECPM and bidding calls and is cleared by doDestroy.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;
import android.view.ViewGroup;

import com.em.ads.c.SplashCustomAdapter;
import com.em.ads.core.splash.SplashSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.Map;

public class YlhSplashAdapter extends SplashCustomAdapter {

    private static final String TAG = "YlhSplashAdapter";
    private SplashAD adInfo;
    /**
     * Milliseconds left on the countdown, as last reported by onADTick; it stays at 5000 if no
     * tick arrives.
     */
    private long remainTime = 5000;
    //用来标记用户是否点击了广告
    private boolean isClicked = false;

    public YlhSplashAdapter(SoftReference<Activity> activity, SplashSetting setting) {
        super(activity, setting);
    }

    @Override
    public void doLoad() {
        YlhUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.i(TAG, "ylh#doLoad：" + sdkSupplier);
                adInfo = new SplashAD(getActivity(), sdkSupplier.getAdspotId(),
                        showListener);
                // Fetches without displaying, and the ad is shown only when doShow calls showAd.
                adInfo.fetchAdOnly();
            }

            @Override
            public void failOnMain(Exception e) {

                String msg = e != null ? e.getMessage() : "unknow";
                handleFailed("ylh_init_fail", msg, false);

            }
        });
    }

    private final SplashADListener showListener = new SplashADListener() {

        @Override
        public void onNoAD(AdError adError) {
            String msg = "ylh#onNoAD";
            if (adError != null) {
                msg = "code=" + adError.getErrorCode() + ",message=" + adError.getErrorMsg();
            }
            EmLog.e(TAG, "ylh#onNoAD：" + msg);
            handleFailed("ylh_load_empty", msg, false);
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            EmLog.d(TAG, "ylh#onADLoaded：expireTimestamp=" + expireTimestamp);
            // expireTimestamp is only logged, and expiry is checked later through isValid in
            // doShow.
            handleSucceed();
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            EmLog.d(TAG, "ylh#onADTick :" + millisUntilFinished);
            remainTime = millisUntilFinished;
        }

        @Override
        public void onADExposure() {
            EmLog.d(TAG, "ylh#onADExposure ");
            handleExposure();
        }

        @Override
        public void onADClicked() {
            EmLog.d(TAG, "ylh#onADClicked ");
            handleClick();
            // Read by onADDismissed, so a dismissal after a click counts as time over rather than
            // a skip.
            isClicked = true;
        }

        @Override
        public void onADPresent() {
            EmLog.d(TAG, "ylh#onADPresent ");

        }

        @Override
        public void onADDismissed() {
            EmLog.d(TAG, "ylh#onADDismissed");
            if (splashSetting != null) {
                // A skip needs at least 600 ms left and no click. For example, dismissal with
                // remainTime 3200 and no click reports a skip, while 400 ms left or an earlier
                // click reports time over.
                if (remainTime >= 600 && !isClicked) {
                    splashSetting.adapterDidSkip(sdkSupplier);
                } else {
                    splashSetting.adapterDidTimeOver(sdkSupplier);
                }
            }
        }
    };

    @Override
    public void doShow() {
        if (adInfo != null && adInfo.isValid()) {
            ViewGroup adContainer = splashSetting.getAdContainer();
            if (adContainer != null) {
                // showAd runs first, and then EmUtil.delayClose is applied to the same container.
                adInfo.showAd(adContainer);
                EmUtil.delayClose(adContainer);

            } else {
                EmLog.e(TAG, "#doShow：" + "adContainer is null");
                // A missing container fails as "container_is_null", distinct from the null or
                // expired ad case below.
                handleFailed("container_is_null", "adContainer is null", false);
            }
        } else {
            EmLog.e(TAG, "ylh#doShow：" + "splashAD is null or ad has expired");
            handleFailed("ylh_show_empty", "splashAD is null or ad has expired", false);
        }
    }



    @Override
    public void doDestroy() {

        if (adInfo != null) {
            // Only the reference is cleared, so getECPM returns 0 and the bidding calls do nothing
            // afterwards.
            adInfo = null;
        }
    }


    @Override
    public int getECPM() {
        return adInfo == null ? 0 : adInfo.getECPM();
    }

    @Override
    public void biddingSuccess(Integer expectCostPrice, Integer highestLossPrice, SdkSupplier lossSupplier) {
        if (adInfo != null) {
            Map<String, Object> ext = YlhUtil.successInfo(expectCostPrice, highestLossPrice, lossSupplier);
            adInfo.sendWinNotification(ext);
        }
    }

    @Override
    public void biddingFail(Integer winPrice, BiddingLoseType reason, SdkSupplier winSupp) {
        if (adInfo != null) {
            Map<String, Object> ext = YlhUtil.failInfo(winPrice, reason, winSupp);
            adInfo.sendLossNotification(ext);
        }
    }

}
