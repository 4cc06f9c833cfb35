/*
 * The app's rewarded video listener: base ad events plus reward, server check data and video
 * cached, skipped, completed.
 */
package com.em.ads.core.reward;

import com.em.ads.itf.BaseADListener;

public interface EmRewardVideoListener extends BaseADListener {
    void onRewardServerInf(EmRewardServerCallBackInf inf);

    void onAdReward(boolean isRewardValid);

    void onAdReward();

    void onVideoCached();

    void onVideoSkip();

    void onVideoComplete();
}
