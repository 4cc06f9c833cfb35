/*
 * Base for splash adapters; it stores the SplashSetting, also given to the superclass, in a public
 * typed field for subclasses and callers.
 */
package com.em.ads.c;

import android.app.Activity;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.splash.SplashSetting;

import java.lang.ref.SoftReference;

public abstract class SplashCustomAdapter extends BaseSupplierAdapter {
    public SplashSetting splashSetting;

    public SplashCustomAdapter(final SoftReference<Activity> activity, final SplashSetting baseListener) {
        super(activity, baseListener);
        this.splashSetting = baseListener;
    }

}
