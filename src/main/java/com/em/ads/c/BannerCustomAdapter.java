/*
 * Base for banner adapters that place one ad view in the container held by the BannerSetting
 * passed at construction. addADView swaps whatever the container holds for the new view, first
 * detaching that view from any earlier parent, and removeADView empties the container. Both
 * methods log and return when no container is set, and both catch every throwable instead of
 * throwing.
 */
package com.em.ads.c;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.banner.BannerSetting;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;

/**
 * 添加ADView时其他ADView的处理
 */
public abstract class BannerCustomAdapter extends BaseSupplierAdapter {

    private static final String TAG = "BannerCustomAdapter";
    /**
     * The same object passed to the superclass constructor, kept here with its banner type so the
     * container can be looked up.
     */
    BannerSetting mBannerSetting;

    public BannerCustomAdapter(final SoftReference<Activity> softReferenceActivity, final BannerSetting baseListener) {
        super(softReferenceActivity, baseListener);
        this.mBannerSetting = baseListener;
    }

    public void addADView(View adView) {
        try {
            ViewGroup adContainer = mBannerSetting.getContainer();
            if (adContainer == null) {
                EmLog.e(TAG, "#addADView：adContainer不存在，请先调用setAdContainer() 方法设置adContainer");
                return;
            }
            // Without this check, re-adding the view already at index 0 would clear the container
            // and add the view again, so the method returns early.
            if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) == adView) {
                EmLog.e(TAG, "#addADView：已添加的布局");
                return;
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            //防止已经被添加了
            if (adView != null) {
                // A View can have only one parent, and addView throws if the view is still
                // attached elsewhere.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.setVisibility(View.VISIBLE);
                EmLog.d("#addADView：add adContainer = " + adContainer.toString());
                adContainer.addView(adView);
            }
        } catch (Throwable e) {
            EmLog.e(TAG, "#addADView：error", e);
        }
    }

    public void removeADView() {
        try {
            ViewGroup adContainer = mBannerSetting.getContainer();
            if (adContainer == null) {
                EmLog.e(TAG, "#removeADView：adContainer 不存在");
                return;
            }
            EmLog.d("#removeADView：remove adContainer = " + adContainer.toString());
            adContainer.removeAllViews();
        } catch (Throwable e) {
            EmLog.e(TAG, "#removeADView：error", e);
        }
    }


}
