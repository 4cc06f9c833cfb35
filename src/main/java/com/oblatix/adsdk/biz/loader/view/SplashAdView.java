/*
 * A splash template implements this. A loader fills its image or video view, or renders a
 * third-party ad into the SDK container, and then reports load success or failure. It drives the
 * skip countdown through onAdTick and stopTick, and calls release when it is done.
 */
package com.oblatix.adsdk.biz.loader.view;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public interface SplashAdView {
    View getRootView();

    ViewGroup getAdSdkContainer();

    /**
     * Defaults to null, so image-only templates override only the required getters.
     */
    @Nullable
    default TextureView getAdVideoView() {
        return null;
    }

    ImageView getAdImageView();

    @Nullable
    default ImageView getAdVideoVolumeView() {
        return null;
    }

    View getAdSkipView();

    void onAdLoaded(
            boolean isVideo,
            boolean skipVisible,
            boolean volumeVisible,
            int width,
            int height,
            int duration,
            int countDownTime,
            int countDownColor,
            @Nullable String color,
            boolean isMuted
    );

    /**
     * Shorter form for callers with no color: it passes an empty color string and isMuted false to
     * the full overload.
     */
    default void onAdLoaded(boolean isVideo, boolean skipVisible, boolean volumeVisible, int width, int height,
                            int duration, int countDownTime, int countDownColor) {
        onAdLoaded(isVideo, skipVisible, volumeVisible, width, height, duration, countDownTime, countDownColor, "", false);
    }

    /**
     * The same as the full overload, with isMuted fixed to false.
     */
    default void onAdLoaded(boolean isVideo, boolean skipVisible, boolean volumeVisible, int width, int height,
                            int duration, int countDownTime, int countDownColor, @Nullable String color) {
        onAdLoaded(isVideo, skipVisible, volumeVisible, width, height, duration, countDownTime, countDownColor, color, false);
    }

    void onAdLoadFail();

    void onAdTick(int second);

    void stopTick();

    void release();
}
