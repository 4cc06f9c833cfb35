/*
 * Adapts the openadsdk rewarded video ad to RewardCustomAdapter. doLoad initialises the SDK
 * through CsjUtil.initSdk and, on success, loads the ad slot with loadListener. That listener
 * stores the ad, calls handleSucceed, and later reports handleCached once the video is cached.
 * doShow needs the stored ad: it registers showListener and plays the video on the current
 * activity, and showListener turns close, exposure, click, reward, skip, completion and
 * video-error events into host calls. Both listeners are fields, so a single instance of each
 * serves this adapter's load and show.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.em.ads.c.RewardCustomAdapter;
import com.em.ads.core.reward.RewardVideoSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;

public class CsjRewardVideoAdapter extends RewardCustomAdapter {
    private static final String TAG = "CsjRewardVideoAdapter";

    private TTRewardVideoAd rewardVideoAd;

    /**
     * Load callbacks report success when the ad object arrives and report caching separately
     * through handleCached, so those are two distinct signals to the host.
     */
    private final TTAdNative.RewardVideoAdListener loadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            String err = "code=" + code + ",message=" + message;
            EmLog.e(TAG, "csj#onError: " + err);
            handleFailed("csj_load_fail", err, false);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            EmLog.d(TAG, "csj#onRewardVideoAdLoad");
            // A null ad counts as a load failure, so handleSucceed is reached only after
            // rewardVideoAd holds a real ad.
            if (ttRewardVideoAd == null) {
                handleFailed("csj_load_fail", "ttRewardVideoAd is null", false);
            } else {
                rewardVideoAd = ttRewardVideoAd;
                handleSucceed();
            }
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            EmLog.d(TAG, "csj#onRewardVideoCached");
            handleCached();
        }

        @Override
        public void onRewardVideoCached() {

        }
    };

    /**
     * Play-time callbacks, attached to the ad in doShow just before it is shown.
     */
    private final TTRewardVideoAd.RewardAdInteractionListener showListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdClose() {
            EmLog.d(TAG, "csj#onAdClose");
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onAdShow() {
            EmLog.i(TAG, "csj#onAdShow");
            handleExposure();
        }

        @Override
        public void onAdVideoBarClick() {
            EmLog.d(TAG, "csj#onAdVideoBarClick");
            handleClick();
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errMsg) {

        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            // The reward is forwarded to the setting with its validity flag only when a setting
            // exists; rewardType and extraInfo are logged but not passed on.
            EmLog.i(TAG, "csj#onRewardArrived：isRewardValid=" + isRewardValid + ",rewardType=" + rewardType + ",extraInfo=" + extraInfo);
            if (setting != null) {
                setting.adapterAdReward(isRewardValid, sdkSupplier);
            }
        }

        @Override
        public void onSkippedVideo() {
            EmLog.d(TAG, "csj#onSkippedVideo");
            // Skip and completion are reported to the setting with the supplier, and neither one
            // closes the ad itself.
            if (setting != null) {
                setting.adapterVideoSkipped(sdkSupplier);
            }
        }

        @Override
        public void onVideoComplete() {
            EmLog.d(TAG, "csj#onVideoComplete");
            if (setting != null) {
                setting.adapterVideoComplete(sdkSupplier);
            }
        }

        @Override
        public void onVideoError() {
            EmLog.d(TAG, "csj#onVideoError");
            // A playback error goes through EmAdError.parseErr under csj_render_fail, unlike load
            // failures, which use the three-argument handleFailed.
            handleFailed(EmAdError.parseErr("csj_render_fail", "onVideoError"));
        }
    };
    /**
     * Assigned in the constructor after the listener fields are built; the listeners read it only
     * when callbacks fire, and check it for null first.
     */
    private RewardVideoSetting setting;

    public CsjRewardVideoAdapter(SoftReference<Activity> activitySF, RewardVideoSetting setting) {
        super(activitySF, setting);
        this.setting = setting;
    }

    @Override
    protected void doLoad() {
        // Logs the slot id before init; the request itself is built only in successOnMain.
        EmLog.i(TAG, "csj#startLoadAD：csjSlot=" + this.sdkSupplier.getAdspotId());
        CsjUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String err = e != null ? e.getMessage() : "unknow";
                handleFailed("csj_init_fail", err, false);
            }

            @Override
            public void successOnMain() {
                TTAdNative adNative = CsjUtil.getADManger(CsjRewardVideoAdapter.this).createAdNative(getActivity());
                // The reward slot carries only the code id and load type, with no size settings.
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(sdkSupplier.getAdspotId())
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                adNative.loadRewardVideoAd(slot, loadListener);
            }
        });
    }


    @Override
    protected void doShow() {
        // Showing without a loaded ad fails with csj_show_empty. Otherwise showListener is set
        // before showRewardVideoAd so exposure and close events are caught.
        if (rewardVideoAd == null) {
            String err = "rewardVideoAd is null";
            EmLog.e(TAG, "csj#doShow：" + err);
            handleFailed("csj_show_empty", err, false);
        } else {
            rewardVideoAd.setRewardAdInteractionListener(showListener);
            rewardVideoAd.showRewardVideoAd(getActivity());
        }
    }


    @Override
    public int getECPM() {
        // Returns the supplier's configured default eCPM through CsjUtil.defaultInt rather than
        // any value from the ad.
        return CsjUtil.defaultInt(sdkSupplier.getDefaultEcpm());
    }

    @Override
    public void doDestroy() {

    }


    @Override
    public void biddingFail(Integer bidEcpm, BiddingLoseType loseType, SdkSupplier bidSupplier) {
    }

    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
    }


}
