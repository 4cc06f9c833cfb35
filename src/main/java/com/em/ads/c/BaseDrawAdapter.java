/*
 * Base of draw adapters that places a network's ad view into the container its DrawSetting returns
 * and clears it again.
 */
package com.em.ads.c;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.draw.DrawSetting;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;

/**
 * Base for draw adapters: puts the ad's view into the ad spot's container.
 */
public abstract class BaseDrawAdapter extends BaseSupplierAdapter {
    public DrawSetting mDrawSetting;

    public BaseDrawAdapter(SoftReference<Activity> activity, DrawSetting setting) {
        super(activity, setting);
        this.mDrawSetting = setting;
    }

    public void addADView(View adView) {
        EmUtil.showIn(mDrawSetting.getAdContainer(), adView);
    }

    /**
     * Clears every child of the container, not only the ad view; a null container, as on an EmDraw
     * before setAdContainer, is skipped.
     */
    public void removeADView() {
        ViewGroup container = mDrawSetting.getAdContainer();
        if (container != null) {
            container.removeAllViews();
        }
    }
}
