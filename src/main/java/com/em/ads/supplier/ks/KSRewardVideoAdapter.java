/*
 * Wraps a kwad SDK reward video as a reward adapter. doLoad runs KSUtil.initSdk and, on success,
 * requests one reward video whose first list element is stored in adInfo. doShow attaches
 * showListener and plays the stored ad with a config from EasyKSManager. showListener turns
 * playback events into exposure, click, close, completion and reward reports, and keeps a skip
 * flag that decides the close type. The bidding methods and doDestroy work on adInfo the same way
 * as in the other adapters.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;

import com.em.ads.c.RewardCustomAdapter;
import com.em.ads.core.reward.RewardVideoSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.lang.ref.SoftReference;
import java.util.List;

public class KSRewardVideoAdapter extends RewardCustomAdapter {
    private static final String TAG = "KSRewardVideoAdapter";
    private KsRewardVideoAd adInfo;
    public RewardVideoSetting setting;

    public KSRewardVideoAdapter(SoftReference<Activity> soft, RewardVideoSetting setting) {
        super(soft, setting);
        this.setting = setting;
    }

    @Override
    protected void doLoad() {
        KSUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                // Unlike the feed adapter, no width is set; the scene carries only the app id and
                // a count of one ad.
                KsScene scene = new KsScene.Builder(KSUtil.getAppId(sdkSupplier)).adNum(1).build();
                KsAdSDK.getLoadManager().loadRewardVideoAd(scene, loadListener);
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
        KsRewardVideoAd data = adInfo;
        if (data == null) {
            EmLog.e(TAG, "ks#doShow：" + "rewardVideoAd is null");
            handleFailed("ks_show_empty", "rewardVideoAd is null", false);
            return;
        }
        data.setRewardAdInteractionListener(showListener);
        // The play config is read from the EasyKSManager singleton field, so every reward adapter
        // shows with the same config.
        data.showRewardVideoAd(getActivity(), EasyKSManager.getInstance().rewardVideoConfig);
    }

    private final KsLoadManager.RewardVideoAdListener loadListener = new KsLoadManager.RewardVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            String errorMsg = "code=" + code + ",msg=" + msg;
            EmLog.e(TAG, "ks#onError: " + errorMsg);
            handleFailed("ks_load_fail", errorMsg, false);
        }

        // Left empty; the ad is taken only from onRewardVideoAdLoad.
        @Override
        public void onRewardVideoResult(List<KsRewardVideoAd> adList) {

        }

        @Override
        public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
            EmLog.d(TAG, "ks#onRewardVideoAdLoad：adList=" + EmUtil.getListSize(adList));
            // Null list, empty list and null first element all end in ks_load_empty, so adInfo
            // only ever holds a non-null ad.
            if (adList != null && !adList.isEmpty() && adList.get(0) != null) {
                adInfo = adList.get(0);
                handleSucceed();
            } else {
                String errorMsg = "adList is null";
                EmLog.e(TAG, "ks#onFullScreenVideoAdLoad：" + errorMsg);
                handleFailed("ks_load_empty", errorMsg, false);
            }
        }
    };

    private final KsRewardVideoAd.RewardAdInteractionListener showListener = new KsRewardVideoAd.RewardAdInteractionListener() {
        // Lives in the single showListener instance, so it carries over between shows.
        // onVideoPlayStart clears it, onVideoSkipToEnd sets it and onPageDismiss reads it: start,
        // skip, dismiss closes with SKIP, while start, dismiss closes with NORMAL.
        private boolean isSkip = false;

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
        public void onVideoPlayError(int code, int extra) {
            String errorMsg = "code=" + code + ",extra=" + extra;
            EmLog.e(TAG, "ks#onVideoPlayError：" + errorMsg);
            // Playback errors go through the same failure path as load errors, under the
            // ks_play_error code.
            handleFailed("ks_play_error", errorMsg, false);
        }

        @Override
        public void onVideoPlayEnd() {
            EmLog.d(TAG, "ks#onVideoPlayEnd");
            if (setting != null) {
                // Completion is forwarded only when a setting exists; a null setting drops it
                // silently.
                setting.adapterVideoComplete(sdkSupplier);
            }
        }

        @Override
        public void onVideoPlayStart() {
            EmLog.d(TAG, "ks#onVideoPlayStart");
            handleExposure();
            // Cleared after the exposure report so a new playback starts as not skipped.
            isSkip = false;
        }

        @Override
        public void onVideoSkipToEnd(long l) {
            EmLog.d(TAG, "ks#onVideoSkipToEnd，l=" + l);
            isSkip = true;
        }

        @Override
        public void onRewardVerify() {
            EmLog.d(TAG, "ks#onRewardVerify");
            if (setting != null) {
                // The reward is always reported as granted, and only when a setting exists.
                setting.adapterAdReward(true, sdkSupplier);
            }
        }

        @Override
        public void onRewardStepVerify(int taskType, int currentTaskStatus) {
            // Step verification is only logged and grants nothing.
            EmLog.d(TAG, "ks#onRewardStepVerify：taskType=" + taskType + ",currentTaskStatus=" + currentTaskStatus);
        }

        @Override
        public void onExtraRewardVerify(int i) {

        }
    };

    @Override
    public void doDestroy() {
        // Only the reference is cleared; afterwards doShow fails with ks_show_empty, getECPM
        // returns 0 and the bidding methods do nothing.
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
        // A null losing bid falls back to the winning price: (800, null) sends (800, 800). winEcpm
        // must be non-null because it is unboxed.
        int loseBidECPM = loseBidEcpm == null ? winEcpm : loseBidEcpm;
        adInfo.setBidEcpm(winEcpm, loseBidECPM);
    }

    @Override
    public void biddingFail(Integer winEcpm, BiddingLoseType biddingLoseType, SdkSupplier winSupplier) {
        if (adInfo != null) {
            // The failure code comes from the loss type through KsEnums; the reason object comes
            // from KSUtil.failInfo.
            AdExposureFailedReason adExposureFailedReason = KSUtil.failInfo(winEcpm, biddingLoseType, winSupplier);
            adInfo.reportAdExposureFailed(KsEnums.AdExposureFailureCode.getAdExposureFailureCode(biddingLoseType), adExposureFailedReason);
        }
    }
}
