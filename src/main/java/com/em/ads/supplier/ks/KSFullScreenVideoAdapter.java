/*
 * Adapts a full-screen video ad from the com.kwad.sdk SDK to FullScreenCustomAdapter. doLoad calls
 * KSUtil.initSdk, and on main-thread success it requests one ad for the supplier's id and keeps
 * the first result in adInfo. doShow attaches showListener and plays that ad using the shared
 * config held by EasyKSManager. The listener turns SDK playback events into exposure, click, close
 * and failure calls on the base class. It also tells the stored setting about skips and
 * completions, and remembers whether the video was skipped so the close can be reported as SKIP or
 * NORMAL.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;

import com.em.ads.c.FullScreenCustomAdapter;
import com.em.ads.core.full.FullScreenVideoSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.lang.ref.SoftReference;
import java.util.List;

public class KSFullScreenVideoAdapter extends FullScreenCustomAdapter {
    private static final String TAG = "KSFullScreenVideoAdapter";

    public KSFullScreenVideoAdapter(SoftReference<Activity> activity, FullScreenVideoSetting setting) {
        // The setting is kept in a field because showListener reads it for the skip and completion
        // callbacks.
        super(activity, setting);
        this.setting = setting;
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
        // The ad request waits for successful SDK init. An init failure with a null exception
        // reports "unknow".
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
                KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {

                    @Override
                    public void onError(int code, String errorMsg) {
                        String msg = "code=" + code + ",msg=" + errorMsg;
                        EmLog.e(TAG, "ks#onError: " + msg);
                        handleFailed("ks_load_fail", msg, false);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                        EmLog.d(TAG, "ks#onFullScreenVideoAdLoad：adList=" + EmUtil.getListSize(adList));
                        // Null, empty or null-first results are all treated as an empty load. Only
                        // the first ad is kept, matching adNum(1).
                        if (adList != null && !adList.isEmpty() && adList.get(0) != null) {
                            adInfo = adList.get(0);
                            handleSucceed();
                        } else {
                            EmLog.e(TAG, "ks#onFullScreenVideoAdLoad：" + "adList is null");
                            handleFailed("ks_load_empty", "adList is null", false);
                        }
                    }

                    // Left empty: success and failure are decided only in onFullScreenVideoAdLoad
                    // and onError.
                    @Override
                    public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {
                    }
                });

            }
        });
    }

    @Override
    protected void doShow() {
        if (adInfo != null) {
            adInfo.setFullScreenVideoAdInteractionListener(showListener);
            adInfo.showFullScreenVideoAd(getActivity(), EasyKSManager.getInstance().fullScreenVideoConfig);
        } else {
            EmLog.e(TAG, "ks#doShow：" + "fullAd is null");
            handleFailed("ks_show_empty", "fullAd is null", false);
        }

    }

    @Override
    public int getECPM() {
        if (adInfo == null) return 0;
        else return adInfo.getECPM();
    }

    KsFullScreenVideoAd adInfo;

    public FullScreenVideoSetting setting;

    private final KsFullScreenVideoAd.FullScreenVideoAdInteractionListener showListener = new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        // Set by onSkippedVideo, cleared by onVideoPlayStart, read by onPageDismiss. For example,
        // start, then skip, then dismiss gives CloseType.SKIP, while start then dismiss gives
        // NORMAL.
        private boolean isSkip;

        @Override
        public void onAdClicked() {
            EmLog.d(TAG, "ks#onAdClicked");
            handleClick();
        }


        @Override
        public void onPageDismiss() {
            EmLog.d(TAG, "ks#onPageDismiss");
            handleClose(isSkip ? CloseType.SKIP : CloseType.NORMAL);
        }

        @Override
        public void onSkippedVideo() {
            EmLog.d(TAG, "ks#onSkippedVideo");
            isSkip = true;
            if (setting != null) {
                setting.adapterVideoSkipped(sdkSupplier);
            }
        }

        @Override
        public void onVideoPlayEnd() {
            EmLog.d(TAG, "ks#onVideoPlayEnd");
            if (setting != null) {
                setting.adapterVideoComplete(sdkSupplier);
            }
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
            handleExposure();
            isSkip = false;
        }
    };


}
