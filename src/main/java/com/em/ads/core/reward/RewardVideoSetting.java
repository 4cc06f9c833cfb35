/*
 * What a rewarded video adapter tells its ad spot, each event with the supplier that raised it,
 * plus whether Ylh video plays with volume.
 */
package com.em.ads.core.reward;

import com.em.ads.itf.BaseAdapterEvent;
import com.em.ads.model.bean.SdkSupplier;

public interface RewardVideoSetting extends BaseAdapterEvent {
    void adapterVideoCached(SdkSupplier supplier);

    void adapterAdReward(boolean isRewardValid, SdkSupplier supplier);

    void adapterVideoComplete(SdkSupplier supplier);

    void adapterVideoSkipped(SdkSupplier supplier);

    void postRewardServerInf(EmRewardServerCallBackInf inf, SdkSupplier supplier);

    boolean isYlhVolumeOn();
}
