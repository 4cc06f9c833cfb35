/*
 * Adapts an interstitial ad from the com.kwad.sdk SDK to InterstitialCustomAdapter. doLoad first
 * calls KSUtil.initSdk, and only on main-thread success requests one ad for the supplier's id. The
 * first ad returned is stored in adInfo, which doShow, getECPM, the bidding reports and doDestroy
 * all read. doShow attaches showListener and shows the ad with the interstitial config shared
 * through EasyKSManager. The listener forwards exposure, clicks, closes and playback errors to the
 * base class, and tracks skips so the close can be reported as SKIP or NORMAL.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;

import com.em.ads.c.InterstitialCustomAdapter;
import com.em.ads.core.inter.InterstitialSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.lang.ref.SoftReference;
import java.util.List;

public class KSInterstitialAdapter extends InterstitialCustomAdapter {
    private static final String TAG = "KSInterstitialAdapter";
    private final InterstitialSetting setting;
    
    public KSInterstitialAdapter(SoftReference<Activity> activity, InterstitialSetting baseSetting) {
        super(activity, baseSetting);
        this.setting = baseSetting;
    }

    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType biddingLoseType, SdkSupplier sdkSupplier) {
        if (adInfo != null) {
            AdExposureFailedReason info = KSUtil.failInfo(bidEcpm, biddingLoseType, sdkSupplier);
            int code = KsEnums.AdExposureFailureCode.getAdExposureFailureCode(biddingLoseType);
            adInfo.reportAdExposureFailed(code, info);
        }

    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier sdkSupplier) {
        if (adInfo != null) {
            KSUtil.successInfo(bidEcpm, lossBindEcpm, sdkSupplier);
            int bidValue = bidEcpm;
            int lossValue = lossBindEcpm != null ? lossBindEcpm : bidEcpm;
            adInfo.setBidEcpm(bidValue, lossValue);
        }
    }

    @Override
    public void doDestroy() {
        if (adInfo != null) {
            adInfo = null;
        }
    }

    @Override
    protected void doLoad() {
        // The request is sent only after init reports success on the main thread. A null exception
        // becomes the message "unknow".
        KSUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String msg = e != null ? e.getMessage() : "unknow";
                handleFailed("ks_init_fail", msg, false);
            }

            @Override
            public void successOnMain() {
                EmLog.i(TAG, "ks#doLoad：" + sdkSupplier);
                long key = KSUtil.getAppId(sdkSupplier);
                KsScene scene = new KsScene.Builder(key).adNum(1).build();
                KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
                        EmLog.d(TAG, "ks#onInterstitialAdLoad：adList=" + EmUtil.getListSize(adList));
                        // Null, empty, or a null first entry is reported as ks_load_empty rather
                        // than ks_load_fail. Only the first ad is kept, since the scene asks for
                        // one.
                        if (adList != null && !adList.isEmpty() && adList.get(0) != null) {
                            adInfo = adList.get(0);
                            handleSucceed();
                        } else {
                            EmLog.e(TAG, "ks#onInterstitialAdLoad：" + "adList is null");
                            handleFailed("ks_load_empty", "adList is null", false);
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        String msg = "code=" + code + ",msg=" + errorMsg;
                        EmLog.e(TAG, "ks#onError: " + msg);
                        handleFailed("ks_load_fail", msg, false);
                    }

                    // Ignored: loading is decided only by onInterstitialAdLoad and onError.
                    @Override
                    public void onRequestResult(int adNumber) {
                    }
                });
            }
        });
    }

    @Override
    protected void doShow() {
        if (adInfo != null) {
            adInfo.setAdInteractionListener(showListener);
            adInfo.showInterstitialAd(getActivity(), EasyKSManager.getInstance().interstitialVideoConfig);
        } else {
            EmLog.e(TAG, "ks#doShow：" + "interstitialAD is null");
            handleFailed("ks_show_empty", "interstitialAD is null", false);
        }

    }

    @Override
    public int getECPM() {
        if (adInfo == null) return 0;
        else return adInfo.getECPM();
    }

    private KsInterstitialAd adInfo;


    private final KsInterstitialAd.AdInteractionListener showListener = new KsInterstitialAd.AdInteractionListener() {
        // Cleared by onAdShow, set by onSkippedAd, read in onAdClosed. Show, then skip, then close
        // reports SKIP, while show then close reports NORMAL.
        boolean isSkip  = false;
        @Override
        public void onAdClicked() {
            EmLog.d(TAG, "ks#onAdClicked");
            handleClick();
        }

        @Override
        public void onAdClosed() {
            EmLog.d(TAG, "ks#onAdClosed");
            handleClose(isSkip?CloseType.SKIP:CloseType.NORMAL);
        }

        @Override
        public void onAdShow() {
            EmLog.d(TAG, "ks#onAdShow");
            handleExposure();
            isSkip = false;
        }

        @Override
        public void onPageDismiss() {
            EmLog.d(TAG, "ks#onPageDismiss");
        }

        @Override
        public void onSkippedAd() {
            EmLog.d(TAG, "ks#onSkippedAd");
            isSkip = true;
        }

        @Override
        public void onVideoPlayEnd() {
            EmLog.d(TAG, "ks#onVideoPlayEnd");
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            String msg = "code=" + code + ",extra=" + extra;
            EmLog.e(TAG, "ks#onVideoPlayError：" + msg);
            handleFailed("ks_play_error", msg, false);
        }

        @Override
        public void onVideoPlayStart() {
            EmLog.d(TAG, "ks#onVideoPlayStart");
        }
    };
}
