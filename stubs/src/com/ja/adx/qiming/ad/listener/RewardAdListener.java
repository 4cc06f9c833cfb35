/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad.listener;

import com.ja.adx.qiming.ad.bean.RewardAdInfo;
import com.ja.adx.qiming.ad.error.Error;

public interface RewardAdListener {
    void onAdReceive(RewardAdInfo adInfo);

    void onAdExpose(RewardAdInfo adInfo);

    void onAdClick(RewardAdInfo adInfo);

    void onAdClose(RewardAdInfo adInfo);

    void onAdFailed(Error error);

    void onAdReward(RewardAdInfo adInfo);

    void onVideoSkip(RewardAdInfo adInfo);

    void onVideoCompleted(RewardAdInfo adInfo);

    void onVideoError(RewardAdInfo adInfo, String errorMessage);
}
