package com.em.ads.core.inter;

import android.app.Activity;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.enums.AdType;

/**
 * An interstitial ad shown over the activity, its video muted.
 */
public class EmInterstitial extends BaseAdspot implements InterstitialSetting {

    public EmInterstitial(Activity activity, EmInterstitialListener listener) {
        super(activity, listener);
        this.adType = AdType.INTR;
    }

    @Override
    protected void initSupplier() {
        // the suppliers come from the config (initSupplierConfig)
    }

    @Override
    public boolean isAutoPlayMuted() {
        return true;
    }

    @Override
    public boolean isDetailPageMuted() {
        return false;
    }
}
