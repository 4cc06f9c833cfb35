/*
 * Gives the views a banner ad is drawn into, and hears how its load ended. Getters marked Nullable
 * may return null when the layout lacks that view. onAdLoaded brings the display type, a width and
 * height, and a drawable list that may be null.
 */
package com.oblatix.adsdk.biz.loader.view;

import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oblatix.adsdk.biz.param.DisplayType;
import com.oblatix.adsdk.ultraviewpager.UltraViewPager;

import java.util.List;

public interface BannerAdView {
    View getRootView();

    @Nullable
    TextView getAdTitleView();

    @Nullable
    TextView getAdSubTitleView();

    @Nullable
    List<TextView> getAdTipView();

    View getAdContainer();

    List<ImageView> getAdImageView();

    @Nullable
    TextureView getAdVideoView();

    @Nullable
    ImageView getCloseButton();

    @Nullable
    UltraViewPager getAdViewPager();

    void onAdLoaded(DisplayType displayType, int width, int height, @Nullable List<Drawable> resourceList);

    void onAdLoadFail();

    void setOnItemSelectListener(OnItemSelectListener listener);

    void release();

    /**
     * Handed the position of the item selected, once registered through setOnItemSelectListener.
     */
    interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
