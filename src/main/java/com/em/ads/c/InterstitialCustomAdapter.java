/*
 * Base for interstitial adapters; it stores the InterstitialSetting, also handed to the
 * superclass, in a package-visible typed field for subclasses.
 */
package com.em.ads.c;

import android.app.Activity;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.inter.InterstitialSetting;

import java.lang.ref.SoftReference;

public abstract class InterstitialCustomAdapter extends BaseSupplierAdapter {

    InterstitialSetting mInterSetting;

    public InterstitialCustomAdapter(final SoftReference<Activity> activity, final InterstitialSetting adSetting) {
        super(activity, adSetting);
        this.mInterSetting = adSetting;
    }


}
