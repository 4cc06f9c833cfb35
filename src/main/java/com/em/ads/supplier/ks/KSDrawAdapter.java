/*
 * Adapts a draw ad from the com.kwad.sdk SDK to the BaseDrawAdapter lifecycle. doLoad first runs
 * KSUtil.initSdk, and only its main-thread success callback builds a one-ad scene from the
 * supplier's id and requests an ad. The first ad returned is stored in adInfo, and every later
 * step reads that field: doShow, getECPM, the two bidding reports and doDestroy. Init, load and
 * show problems all go to handleFailed, each with its own code string.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;
import android.view.View;

import com.em.ads.c.BaseDrawAdapter;
import com.em.ads.core.draw.DrawSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.lang.ref.SoftReference;
import java.util.List;

public class KSDrawAdapter extends BaseDrawAdapter {
    private static final String TAG = "KSDrawAdapter";

    public KSDrawAdapter(SoftReference<Activity> activity, DrawSetting setting) {
        super(activity, setting);
    }

    /**
     * Does nothing if no ad is held. Otherwise the lose type is turned into both a failure reason
     * and a numeric code, and both are reported to the loaded ad.
     */
    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType biddingLoseType, SdkSupplier sdkSupplier) {
        if (adInfo != null) {
            AdExposureFailedReason info = KSUtil.failInfo(bidEcpm, biddingLoseType, sdkSupplier);
            int code = KsEnums.AdExposureFailureCode.getAdExposureFailureCode(biddingLoseType);
            adInfo.reportAdExposureFailed(code, info);
        }

    }

    /**
     * bidEcpm is unboxed here, so it must not be null. With no loss price, the bid is used for
     * both values: bid 500 with null gives setBidEcpm(500, 500), and bid 500 with 300 gives (500,
     * 300).
     */
    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier sdkSupplier) {
        if (adInfo != null) {
            KSUtil.successInfo(bidEcpm, lossBindEcpm, sdkSupplier);
            int bidValue = bidEcpm;
            int lossValue = lossBindEcpm != null ? lossBindEcpm : bidEcpm;
            adInfo.setBidEcpm(bidValue, lossValue);
        }
    }

    /**
     * Only drops this adapter's reference, so a later getECPM returns 0 and doShow takes its empty
     * branch.
     */
    @Override
    public void doDestroy() {
        if (adInfo != null) {
            adInfo = null;
        }
    }

    @Override
    protected void doLoad() {
        // The load request is sent only from successOnMain, so nothing is requested before init
        // succeeds. A null exception is reported as "unknow".
        KSUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String msg = e != null ? e.getMessage() : "unknow";
                handleFailed("ks_init_fail", msg, false);
            }

            @Override
            public void successOnMain() {
                long key = KSUtil.getAppId(sdkSupplier);
                KsScene scene = new KsScene.Builder(key).adNum(1).build();
                KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
                    @Override
                    public void onDrawAdLoad(List<KsDrawAd> adList) {
                        EmLog.d(TAG, "ks#onDrawAdLoad：adList=" + EmUtil.getListSize(adList));
                        // A null list, an empty list and a null first entry all count as an empty
                        // load, not an error. The scene asks for one ad, and only index 0 is kept.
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
                        String msg = "code=" + code + ",message=" + errorMsg;
                        EmLog.e(TAG, "ks#onError: " + msg);
                        handleFailed("ks_load_fail", msg, false);
                    }
                });

            }
        });
    }

    /**
     * Needs a prior successful load. The listener is attached before the view is built and added,
     * so show and click events from that view are forwarded.
     */
    @Override
    protected void doShow() {
        if (adInfo != null) {
            adInfo.setAdInteractionListener(showListener);
            View view = adInfo.getDrawView(getActivity());
            addADView(view);
        } else {
            EmLog.e(TAG, "ks#doShow：" + "drawAD is null");
            handleFailed("ks_show_empty", "drawAD is null", false);
        }

    }

    /**
     * Returns 0 until an ad has loaded, and again after doDestroy.
     */
    @Override
    public int getECPM() {
        if (adInfo == null) return 0;
        else return adInfo.getECPM();
    }

    private KsDrawAd adInfo;


    /**
     * Only clicks and shows reach the base class, through handleClick and handleExposure. The
     * video playback callbacks are only logged.
     */
    private final KsDrawAd.AdInteractionListener showListener = new KsDrawAd.AdInteractionListener() {
        @Override
        public void onAdClicked() {
            EmLog.d(TAG, "ks#onAdClicked");
            handleClick();
        }

        @Override
        public void onAdShow() {
            EmLog.d(TAG, "ks#onAdShow");
            handleExposure();
        }

        @Override
        public void onVideoPlayEnd() {
            EmLog.d(TAG, "ks#onVideoPlayEnd");
        }

        @Override
        public void onVideoPlayError() {
            EmLog.d(TAG, "ks#onVideoPlayError");
        }

        @Override
        public void onVideoPlayPause() {
            EmLog.d(TAG, "ks#onVideoPlayPause");
        }

        @Override
        public void onVideoPlayResume() {
            EmLog.d(TAG, "ks#onVideoPlayResume");
        }

        @Override
        public void onVideoPlayStart() {
            EmLog.d(TAG, "ks#onVideoPlayStart");
        }
    };

}
