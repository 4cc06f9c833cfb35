/*
 * Wraps a kwad SDK splash ad as a splash adapter. doLoad runs KSUtil.initSdk and, on success,
 * requests one splash ad with shake, rotate and slide turned off; loadListener stores it in adInfo
 * and reports success. doShow needs both the stored ad and the container from splashSetting,
 * builds the ad view with showListener and adds it to that container. showListener reports
 * exposure, click, show errors, skip and time-over to splashSetting, while the bidding methods and
 * doDestroy act on adInfo as in the other adapters.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.em.ads.c.SplashCustomAdapter;
import com.em.ads.core.splash.SplashSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.utils.EmLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.api.model.SplashAdExtraData;

import java.lang.ref.SoftReference;

public class KSSplashAdapter extends SplashCustomAdapter {
    private static final String TAG = "KSSplashAdapter";
    /**
     * This adapter keeps no setting field of its own; it reads splashSetting from the superclass.
     */
    private KsSplashScreenAd adInfo;

    public KSSplashAdapter(SoftReference<Activity> soft, SplashSetting setting) {
        super(soft, setting);
    }

    @Override
    protected void doLoad() {
        KSUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.i(TAG, "ks#doLoad：" + sdkSupplier);
                SplashAdExtraData splashAdExtraData = new SplashAdExtraData();
                splashAdExtraData.setDisableShakeStatus(true);   //开发者可定制是否允许摇一摇
                splashAdExtraData.setDisableRotateStatus(true); //开发者可定制是否允许旋转
                splashAdExtraData.setDisableSlideStatus(true); //开发者可定制是否允许滑动
                // The extra data has to be attached through the builder before build(), or the
                // disabled interactions would not reach the request.
                KsScene scene = new KsScene.Builder(KSUtil.getAppId(sdkSupplier))
                        .setSplashExtraData(splashAdExtraData)
                        .adNum(1)
                        .build();
                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, loadListener);
            }

            @Override
            public void failOnMain(Exception e) {
                String errorMsg = e != null ? e.getMessage() : "unknow";
                handleFailed("ks_init_fail", errorMsg, false);
            }
        });
    }

    @Override
    protected void doShow() {
        KsSplashScreenAd data = adInfo;
        if (data == null) {
            EmLog.e(TAG, "ks#doShow: " + "splashAd is null");
            handleFailed("ks_show_empty", "splashAd is null", false);
            return;
        }
        // The container is checked only after the ad, so a missing ad reports ks_show_empty even
        // when the container is also null.
        ViewGroup adContainer = splashSetting.getAdContainer();
        if (adContainer == null) {
            String errorMsg = "container is null";
            EmLog.e(TAG, "#doShow：" + errorMsg);
            handleFailed("container_is_null", errorMsg, false);
            return;
        }
        // The interaction listener is passed to getView itself instead of being set on the ad
        // beforehand.
        View adView = data.getView(getActivity(), showListener);
        // The view is added next to any children already in the container; nothing is removed
        // first.
        adContainer.addView(adView);
    }

    private final KsLoadManager.SplashScreenAdListener loadListener = new KsLoadManager.SplashScreenAdListener() {
        @Override
        public void onError(int code, String msg) {
            String errorMsg = "code=" + code + ",message=" + msg;
            EmLog.e(TAG, "ks#onError: " + errorMsg);
            handleFailed("ks_load_fail", errorMsg, false);
        }

        @Override
        public void onRequestResult(int adNumber) {
            // Only logged; the ad or its absence arrives through onSplashScreenAdLoad or onError.
            EmLog.d(TAG, "ks#onRequestResult：adNumber=" + adNumber);
        }

        @Override
        public void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd) {
            EmLog.d(TAG, "ks#onSplashScreenAdLoad");
            // A null ad fails with ks_load_empty and leaves adInfo unchanged.
            if (splashScreenAd == null) {
                String errorMsg = "splashScreenAd is null";
                EmLog.e(TAG, "ks#onSplashScreenAdLoad: " + errorMsg);
                handleFailed("ks_load_empty", errorMsg, false);
                return;
            }
            adInfo = splashScreenAd;
            handleSucceed();
        }
    };

    private final KsSplashScreenAd.SplashScreenAdInteractionListener showListener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {

        @Override
        public void onAdClicked() {
            EmLog.d(TAG, "ks#onAdClicked");
            handleClick();
        }

        @Override
        public void onAdShowError(int code, String extra) {
            String errorMsg = "code=" + code + ",extra " + extra;
            EmLog.e(TAG, "ks#onAdShowError：" + errorMsg);
            // A show error is reported through the same failure path, under ks_show_fail.
            handleFailed("ks_show_fail", errorMsg, false);
        }

        @Override
        public void onAdShowStart() {
            EmLog.d(TAG, "ks#onAdShowStart");
            handleExposure();
        }

        @Override
        public void onAdShowEnd() {
            EmLog.d(TAG, "ks#onAdShowEnd");
            if (splashSetting != null) {
                // The natural end of the splash is forwarded as time-over, separately from the
                // skip path below; both need a non-null splashSetting.
                splashSetting.adapterDidTimeOver(sdkSupplier);
            }
        }

        @Override
        public void onSkippedAd() {
            EmLog.d(TAG, "ks#onSkippedAd");
            if (splashSetting != null) {
                // A user skip goes to adapterDidSkip rather than adapterDidTimeOver.
                splashSetting.adapterDidSkip(sdkSupplier);
            }
        }

        @Override
        public void onDownloadTipsDialogShow() {
            EmLog.d(TAG, "ks#onDownloadTipsDialogShow");
        }

        @Override
        public void onDownloadTipsDialogDismiss() {
            EmLog.d(TAG, "ks#onDownloadTipsDialogDismiss");
        }

        @Override
        public void onDownloadTipsDialogCancel() {
            EmLog.d(TAG, "ks#onDownloadTipsDialogCancel");
        }
    };

    @Override
    public void doDestroy() {
        // Only the reference is cleared; getECPM then returns 0, the bidding methods do nothing
        // and doShow fails with ks_show_empty.
        if (adInfo != null) {
            adInfo = null;
        }
    }

    @Override
    public int getECPM() {
        return adInfo == null ? 0 : adInfo.getECPM();
    }

    @Override
    public void biddingSuccess(Integer winEcpm, Integer loseBidEcpm, SdkSupplier loseBidSupplier) {
        if (adInfo == null) {
            return;
        }
        KSUtil.successInfo(winEcpm, loseBidEcpm, loseBidSupplier);
        // With no losing bid the winning price is sent twice: (600, null) gives (600, 600).
        // winEcpm must be non-null, since it is unboxed.
        int loseBidECPM = loseBidEcpm == null ? winEcpm : loseBidEcpm;
        adInfo.setBidEcpm(winEcpm, loseBidECPM);
    }

    @Override
    public void biddingFail(Integer winEcpm, BiddingLoseType biddingLoseType, SdkSupplier winSupplier) {
        if (adInfo != null) {
            // KsEnums maps the loss type to the failure code, and KSUtil.failInfo builds the
            // matching reason from the same three inputs.
            AdExposureFailedReason adExposureFailedReason = KSUtil.failInfo(winEcpm, biddingLoseType, winSupplier);
            adInfo.reportAdExposureFailed(KsEnums.AdExposureFailureCode.getAdExposureFailureCode(biddingLoseType), adExposureFailedReason);
        }
    }
}
