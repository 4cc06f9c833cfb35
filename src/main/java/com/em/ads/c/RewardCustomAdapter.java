/*
 * Base for reward video adapters; it keeps the RewardVideoSetting in a public typed field and lets
 * subclasses report a cached video through handleCached.
 */
package com.em.ads.c;

import android.app.Activity;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.reward.RewardVideoSetting;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;

public abstract class RewardCustomAdapter extends BaseSupplierAdapter {

    private static final String TAG = "RewardCustomAdapter";
    public RewardVideoSetting rewardSetting;

    public RewardCustomAdapter(SoftReference<Activity> softReferenceActivity, RewardVideoSetting setting) {
        super(softReferenceActivity, setting);
        this.rewardSetting = setting;
    }

    /**
     * Passes the inherited sdkSupplier to the setting; does nothing on a null setting and logs any
     * error instead of throwing.
     */
    public void handleCached() {
        try {
            if (rewardSetting != null) {
                rewardSetting.adapterVideoCached(this.sdkSupplier);
            }
        } catch (Throwable e) {
            EmLog.e(TAG, "#handleCached：error", e);
        }
    }
}
