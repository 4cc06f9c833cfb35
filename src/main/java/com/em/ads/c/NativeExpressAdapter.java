/*
 * Base of native express adapters: it keeps the spot's NativeExpressSetting, holds a rendered view
 * that subclasses store with setNEView, and adds views to or clears the setting's container.
 */
package com.em.ads.c;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.nati.NativeExpressSetting;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;

/**
 * Base for native express adapters: keeps the rendered view and puts it into the ad spot's
 * container.
 */
public abstract class NativeExpressAdapter extends BaseSupplierAdapter {
    public NativeExpressSetting mNativeSetting;
    protected View nativeExpressView;

    public NativeExpressAdapter(SoftReference<Activity> activity, NativeExpressSetting setting) {
        super(activity, setting);
        this.mNativeSetting = setting;
    }

    public void setNEView(View view) {
        this.nativeExpressView = view;
    }

    /**
     * Shows the view passed in; the stored nativeExpressView is not used here.
     */
    public void addADView(View adView) {
        EmUtil.showIn(mNativeSetting.getAdContainer(), adView);
    }

    /**
     * Empties the whole container, and does nothing while no container is set.
     */
    public void removeADView() {
        ViewGroup container = mNativeSetting.getAdContainer();
        if (container != null) {
            container.removeAllViews();
        }
    }
}
