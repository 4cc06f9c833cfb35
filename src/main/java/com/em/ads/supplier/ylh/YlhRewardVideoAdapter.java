/*
 * Adapts the qq.e rewarded video ad to RewardCustomAdapter. doLoad starts the SDK through
 * YlhUtil.initSdk, then creates a RewardVideoAD in adInfo with showListener and starts loading it.
 * The listener maps load, cache, exposure, click, close and error callbacks onto the base class's
 * handle* calls, and it forwards the reward and video completion to the setting. doShow plays the
 * ad only while adInfo exists and is still valid. adInfo is assigned when the request is issued,
 * not when it succeeds, so getECPM and the bidding calls act on it from then until doDestroy
 * clears it.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;

import com.em.ads.c.RewardCustomAdapter;
import com.em.ads.core.reward.EmRewardServerCallBackInf;
import com.em.ads.core.reward.RewardVideoSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.Map;

public class YlhRewardVideoAdapter extends RewardCustomAdapter {

    private static final String TAG = "YlhRewardVideoAdapter";
    public RewardVideoAD adInfo;
    private RewardVideoSetting setting;

    public YlhRewardVideoAdapter(SoftReference<Activity> activity, RewardVideoSetting setting) {
        super(activity, setting);
        this.setting = setting;
    }

    @Override
    protected void doLoad() {
        YlhUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                // The setting's isYlhVolumeOn() value, or false when setting is null, is passed as
                // the last RewardVideoAD constructor argument.
                boolean isMute = setting != null && setting.isYlhVolumeOn();
                EmLog.i(TAG, "ylh#doLoad：" + sdkSupplier);
                // adInfo is set before loadAD, so it is non-null even if the load later fails.
                adInfo = new RewardVideoAD(getActivity(), sdkSupplier.getAdspotId(), showListener, isMute);
                adInfo.loadAD();
            }

            @Override
            public void failOnMain(Exception e) {
                String msg = e != null ? e.getMessage() : "unknow";
                handleFailed("ylh_init_fail", msg, false);
            }
        });
    }

    private final RewardVideoADListener showListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            EmLog.d(TAG, "ylh#onADLoad");
            // Success is reported on load, while video caching is reported separately through
            // handleCached in onVideoCached.
            handleSucceed();
        }

        @Override
        public void onVideoCached() {
            EmLog.d(TAG, "ylh#onVideoCached");
            handleCached();
        }

        @Override
        public void onADShow() {
            EmLog.d(TAG, "ylh#onADShow");
        }

        @Override
        public void onADExpose() {
            EmLog.i(TAG, "ylh#onADExpose");
            handleExposure();
        }

        @Override
        public void onReward(Map<String, Object> map) {
            // Any throwable from the setting calls is caught and printed, so it never escapes into
            // the SDK callback.
            try {
                EmLog.d(TAG, "ylh#onReward");
                if (setting != null) {
                    // The reward flag is reported first, then the SDK's reward map is wrapped in
                    // EmRewardServerCallBackInf and posted through postRewardServerInf.
                    setting.adapterAdReward(true, sdkSupplier);
                    EmRewardServerCallBackInf serverCallBackInf = new EmRewardServerCallBackInf();
                    serverCallBackInf.ylhRewardMap = map;
                    setting.postRewardServerInf(serverCallBackInf, sdkSupplier);
                }
            } catch (Throwable emErr) {
                emErr.printStackTrace();
            }
        }

        @Override
        public void onADClick() {
            EmLog.i(TAG, "ylh#onADClick");
            handleClick();
        }

        @Override
        public void onVideoComplete() {
            EmLog.d(TAG, "ylh#onVideoComplete");
            if (setting != null) {
                setting.adapterVideoComplete(sdkSupplier);
            }
        }

        @Override
        public void onADClose() {
            EmLog.d(TAG, "ylh#onADClose");
            handleClose(CloseType.NORMAL);
        }

        @Override
        public void onError(AdError error) {
            // Every SDK error, including one raised during show, is reported under the key
            // "ylh_load_fail".
            String msg = "default onNoAD";
            if (error != null) {
                msg = "code=" + error.getErrorCode() + ",msg=" + error.getErrorMsg();
            }
            EmLog.e(TAG, "ylh#onError：" + msg);
            handleFailed("ylh_load_fail", msg, false);
        }
    };

    @Override
    protected void doShow() {
        // isValid rejects an ad that has expired since loading, and both that case and a null ad
        // fail as "ylh_show_empty".
        if (adInfo != null && adInfo.isValid()) {
            adInfo.showAD();
        } else {
            EmLog.e(TAG, "ylh#doShow：" + "rewardVideoAD is null OR ad has expired.");
            handleFailed("ylh_show_empty", "rewardVideoAD is null OR ad has expired.", false);
        }
    }


    @Override
    public void doDestroy() {

        // Only the reference is dropped, after which getECPM returns 0 and the bidding calls do
        // nothing.
        if (adInfo != null)
            adInfo = null;

    }

    @Override
    public int getECPM() {
        // Returns 0 before doLoad has created the ad or after doDestroy.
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
