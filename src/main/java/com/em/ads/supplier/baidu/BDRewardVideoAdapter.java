/*
 * Loads and shows a Baidu reward video through the shared reward adapter contract. doLoad runs
 * BDUtil.initSdk, and on success builds the RewardVideoAd with loadAndShowListener and starts
 * loading. Success and cached state are both reported only when the video download finishes.
 * doShow plays the ad only if it is ready. Reward verification, play completion and skip events
 * are forwarded to rewardSetting together with sdkSupplier, while bidding and eCPM go through
 * BDUtil. doDestroy only drops the ad reference.
 */
package com.em.ads.supplier.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.em.ads.c.RewardCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.reward.EmRewardServerCallBackInf;
import com.em.ads.core.reward.RewardVideoSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Des：百度激励视频
 */
public class BDRewardVideoAdapter extends RewardCustomAdapter {

    private static final String TAG = "BDRewardVideoAdapter";

    /**
     * Null until init succeeds, and set back to null by doDestroy. After that, bidding is skipped
     * and doShow reports a failure.
     */
    private RewardVideoAd rewardVideoAd;

    public BDRewardVideoAdapter(SoftReference<Activity> mActivity, RewardVideoSetting s) {
        super(mActivity, s);

    }

    @Override
    protected void doLoad() {
        BDUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                EmLog.d(TAG, "bd#doLoad：bdSlotId=" + sdkSupplier.getAdspotId());
                // The listener can only be supplied to the constructor, so it must exist before
                // this runs, which the field initialiser ensures.
                rewardVideoAd = new RewardVideoAd(getActivity(), sdkSupplier.getAdspotId(), loadAndShowListener);
                //加载激励视频
                rewardVideoAd.load();
            }

            @Override
            public void failOnMain(Exception e) {
                String msg = e != null ? e.getMessage() : "";
                handleFailed("bd_init_fail", msg, false);
            }
        });
    }

    /**
     * 参加竞价
     */
    @Override
    public void biddingSuccess(Integer bidEcpm, Integer lossBindEcpm, SdkSupplier lossSupplier) {
        // Forwarded only when the ad exists and the bid price is non-null. Baidu's reply is only
        // logged.
        if (null != rewardVideoAd && null != bidEcpm) {
            LinkedHashMap<String, Object> biddingInfo = BDUtil.successInfo(bidEcpm, lossBindEcpm, lossSupplier);
            rewardVideoAd.biddingSuccess(biddingInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean winResult, String biddingId, HashMap<String, Object> biddingResult) {
                    EmLog.d(TAG, "bd#biddingSuccess：b=" + winResult + ",s=" + biddingId);
                }
            });
        }
    }

    /**
     * @param winEcpm         胜出ecpm
     * @param loseType        失败原因
     * @param winSupplier     胜出的渠道
     */
    @Override
    public void biddingFail(Integer winEcpm, BiddingLoseType loseType, SdkSupplier winSupplier) {
        if (null != rewardVideoAd && null != winEcpm) {
            LinkedHashMap<String, Object> biddingInfo = BDUtil.failInfo(winEcpm, loseType, winSupplier);
            rewardVideoAd.biddingFail(biddingInfo, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean winResult, String biddingId, HashMap<String, Object> biddingResult) {
                    EmLog.d(TAG, "bd#biddingFail：b=" + winResult + ",s=" + biddingId);
                }
            });
        }
    }

    @Override
    public int getECPM() {
        return BDUtil.getECPM(rewardVideoAd);
    }

    @Override
    protected void doShow() {
        if (null != rewardVideoAd && rewardVideoAd.isReady()) {
            rewardVideoAd.setShowDialogOnSkip(true); // 跳过时展示确认弹窗
            rewardVideoAd.show();// 展示广告
        } else {
            String err = null == rewardVideoAd ? "rewardVideoAd is null" : "rewardVideoAd is not ready";
            EmLog.e(TAG, "bd#doShow：" + err);
            // Unlike the other two adapters, a show-time failure here is reported with
            // bd_load_fail instead of bd_show_empty.
            handleFailed("bd_load_fail", err ,false);
        }
    }

    @Override
    public void doDestroy() {
        if (null != rewardVideoAd) {
            // Only the reference is cleared, and no SDK release call is made.
            rewardVideoAd = null;
        }
    }

    private final RewardVideoAd.RewardVideoAdListener loadAndShowListener = new RewardVideoAd.RewardVideoAdListener() {
        @Override
        public void onAdLoaded() {
            // Only logged: success is reported on onVideoDownloadSuccess, after the video file is
            // available.
            EmLog.v(TAG, "bd#onAdLoaded");
        }

        @Override
        public void onAdShow() {
            EmLog.v(TAG, "bd#onAdShow");
            handleExposure();
        }

        @Override
        public void onAdClick() {
            EmLog.v(TAG, "bd#onAdClick");
            handleClick();
        }

        @Override
        public void onAdFailed(String message) {
            EmLog.e(TAG, "bd#onAdFailed ，reason ：" + message);
            handleFailed("bd_load_fail", message,false);
        }

        /**
         *
         * @param aBoolean 激励是否有效
         */
        @Override
        public void onRewardVerify(boolean aBoolean) {
            // Any Throwable raised while notifying rewardSetting is caught and printed, so it does
            // not propagate back into the SDK callback.
            try {
                EmLog.v(TAG, "bd#onRewardVerify : rewardVerify = " + aBoolean);
                EmRewardServerCallBackInf emRewardServerCallBackInf = new EmRewardServerCallBackInf();
                // The raw verify flag is first posted as server-side reward info, and then the
                // same flag is passed to adapterAdReward. Both steps are skipped when
                // rewardSetting is null.
                emRewardServerCallBackInf.bdRewardVerify = aBoolean;
                if (null != rewardSetting) {
                    rewardSetting.postRewardServerInf(emRewardServerCallBackInf, sdkSupplier);
                    rewardSetting.adapterAdReward(aBoolean, sdkSupplier);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClose(float v) {
            EmLog.i(TAG, "bd#onAdClose：playScale=" + v);
            // The comparison is exact: a playScale of 1.0 gives NORMAL, while any other value,
            // such as 0.99 or 0.5, gives SKIP.
            CloseType closeType = v == 1.0f ? CloseType.NORMAL : CloseType.SKIP;
            handleClose(closeType);
        }

        @Override
        public void onVideoDownloadSuccess() {
            EmLog.v(TAG, "bd#onVideoDownloadSuccess");
            // Success is reported before the cached state, and both wait for the video download
            // rather than onAdLoaded.
            handleSucceed();
            handleCached();
        }

        @Override
        public void onVideoDownloadFailed() {
            EmLog.e(TAG, "bd#onVideoDownloadFailed");
            handleFailed("bd_load_fail", "onVideoDownloadFailed", false);
        }

        @Override
        public void playCompletion() {
            EmLog.v(TAG, "bd#playCompletion");
            if (null != rewardSetting) {
                // Completion and skip reach rewardSetting only when it is non-null, and both pass
                // sdkSupplier to identify the source.
                rewardSetting.adapterVideoComplete(sdkSupplier);
            }
        }

        @Override
        public void onAdSkip(float v) {
            EmLog.v(TAG, "bd#onSkip: playScale = " + v);
            if (null != rewardSetting) {
                rewardSetting.adapterVideoSkipped(sdkSupplier);
            }
        }
    };
}
