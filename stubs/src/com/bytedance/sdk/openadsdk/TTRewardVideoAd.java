/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * A reward video. Showing adds an overlay to the Activity's content view; its "close" control
 * reports video complete, the reward (verified, with name and amount), then close, and removes it.
 */
public class TTRewardVideoAd {

    private static final String REWARD_NAME = "reward";
    private static final int REWARD_AMOUNT = 1;
    /** Reward type of a plain (not advanced) reward. */
    private static final int REWARD_TYPE = 0;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final FullScreenShow show;
    private final Map<String, Object> mediaExtraInfo;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(Context context, String codeId) {
        this.show = new FullScreenShow(context, codeId);
        this.mediaExtraInfo = TTAdSdk.mediaExtra(codeId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Shows once (see {@link FullScreenShow}). */
    public void showRewardVideoAd(final Activity activity) {
        show.show(activity, () -> {
            if (listener != null) {
                listener.onAdShow();
            }
        }, () -> {
            if (listener != null) {
                listener.onAdVideoBarClick();
            }
        }, () -> {
            if (listener != null) {
                listener.onVideoComplete();
                listener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
                Bundle extra = new Bundle();
                extra.putString("reward_extra_key_reward_name", REWARD_NAME);
                extra.putInt("reward_extra_key_reward_amount", REWARD_AMOUNT);
                extra.putFloat("reward_extra_key_reward_propose", 1f);
                extra.putInt("reward_extra_key_error_code", 0);
                extra.putString("reward_extra_key_error_msg", "");
                listener.onRewardArrived(true, REWARD_TYPE, extra);
                listener.onAdClose();
            }
        });
    }
}
