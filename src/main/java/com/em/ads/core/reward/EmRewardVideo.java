/*
 * Rewarded video ad spot of AdType.REWARD that turns each adapter event into a listener call: the
 * event name and supplier go to updateSupplier first, then the call is posted through
 * EmUtil.switchMainThread.
 */
package com.em.ads.core.reward;

import android.app.Activity;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.AdType;
import com.em.ads.utils.EmUtil;

/**
 * A rewarded video ad; its reward and video events reach the listener on the main thread.
 */
public class EmRewardVideo extends BaseAdspot implements RewardVideoSetting {
    private final EmRewardVideoListener listener;

    public EmRewardVideo(Activity activity, EmRewardVideoListener listener) {
        super(activity, listener);
        this.listener = listener;
        this.adType = AdType.REWARD;
    }

    @Override
    protected void initSupplier() {
        // the suppliers come from the config (initSupplierConfig)
    }

    @Override
    public void adapterVideoCached(SdkSupplier supplier) {
        updateSupplier("adapterVideoCached", supplier);
        EmUtil.switchMainThread(listener::onVideoCached);
    }

    /** A valid reward is also told without its flag. */
    @Override
    public void adapterAdReward(boolean isRewardValid, SdkSupplier supplier) {
        updateSupplier("adapterAdReward", supplier);
        // Both reward calls share one task, so onAdReward(true) comes right before onAdReward(); a
        // false flag gives only onAdReward(false).
        EmUtil.switchMainThread(() -> {
            listener.onAdReward(isRewardValid);
            if (isRewardValid) {
                listener.onAdReward();
            }
        });
    }

    @Override
    public void adapterVideoComplete(SdkSupplier supplier) {
        updateSupplier("adapterVideoComplete", supplier);
        EmUtil.switchMainThread(listener::onVideoComplete);
    }

    @Override
    public void adapterVideoSkipped(SdkSupplier supplier) {
        updateSupplier("adapterVideoSkipped", supplier);
        // The adapter's skipped event maps to the listener's onVideoSkip.
        EmUtil.switchMainThread(listener::onVideoSkip);
    }

    @Override
    public void postRewardServerInf(EmRewardServerCallBackInf inf, SdkSupplier supplier) {
        updateSupplier("postRewardServerInf", supplier);
        // The network's reward data is passed on unchanged for the app's server check.
        EmUtil.switchMainThread(() -> listener.onRewardServerInf(inf));
    }

    @Override
    public boolean isYlhVolumeOn() {
        // Ylh reward videos play with the volume on.
        return true;
    }
}
