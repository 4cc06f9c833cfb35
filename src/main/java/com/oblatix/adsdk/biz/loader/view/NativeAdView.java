/*
 * A native template implements this so a loader can reach the views it fills (title, subtitle,
 * tip, images, video, volume, close) and can tell it whether loading succeeded or failed.
 */
package com.oblatix.adsdk.biz.loader.view;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oblatix.adsdk.biz.param.DisplayType;

import java.util.List;

/**
 * Unlike BannerAdView, this exposes a single tip view rather than a list.
 */
public interface NativeAdView {
    View getRootView();

    @Nullable
    TextView getAdTitleView();

    @Nullable
    TextView getAdSubTitleView();

    @Nullable
    TextView getAdTipView();

    List<ImageView> getAdImageView();

    @Nullable
    TextureView getAdVideoView();

    /**
     * Defaults to null, so templates without a volume control need not override it.
     */
    @Nullable
    default ImageView getAdVideoVolumeView() {
        return null;
    }

    @Nullable
    ImageView getCloseButton();

    void onAdLoaded(DisplayType displayType, int width, int height);

    void onAdLoadFail();
}
