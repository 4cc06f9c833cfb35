/*
 * Exposes a rewarded video ad to JavaScript as "EmReward". loadAndShow creates a new SDK ad whose
 * listener maps callbacks to device events prefixed with "EmReward-", and destroy releases the
 * latest ad. Only the reward callback that takes a validity flag sends a payload; the other
 * emitted events send null.
 */
package com.em.ads.china.nm;

import androidx.annotation.NonNull;

import com.em.ads.china.base.AbstractJavaModule;
import com.em.ads.core.reward.EmRewardServerCallBackInf;
import com.em.ads.core.reward.EmRewardVideo;
import com.em.ads.core.reward.EmRewardVideoListener;
import com.em.ads.model.consts.EmAdError;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

/**
 * 激励视频Module
 */
public class EmRewardModule extends AbstractJavaModule {

    /**
     * Serves as both the JS module name and the event prefix.
     */
    private static final String MODULE_NAME = "EmReward";

    /**
     * Overwritten on each loadAndShow call, so destroy reaches only the most recent ad.
     */
    private EmRewardVideo emRewardVideo;

    public EmRewardModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void destroy() {
        if (emRewardVideo != null) {
            emRewardVideo.destroy();
        }
    }

    @ReactMethod
    public void loadAndShow() {
        EmRewardVideoListener listener = new EmRewardVideoListener() {
            @Override
            public void onAdFailed(EmAdError error) {
                // The error object is not passed on, and the event payload is null.
                sendEvent(MODULE_NAME + AD_FAILED, null);
            }

            @Override
            public void onAdSucceed() {
                sendEvent(MODULE_NAME + AD_SUCCEED, null);
            }

            @Override
            public void onAdExposure() {
                sendEvent(MODULE_NAME + AD_EXPOSURE, null);
            }

            @Override
            public void onAdClicked() {
                sendEvent(MODULE_NAME + AD_CLICKED, null);
            }

            @Override
            public void onAdClose() {
                sendEvent(MODULE_NAME + AD_CLOSE, null);
            }

            @Override
            public void onRewardServerInf(EmRewardServerCallBackInf inf) {

            }

            @Override
            public void onAdReward(boolean validity) {
                // Wraps the flag so that JS receives, for example, { isRewardValid: true } with
                // the "EmReward-onAdReward" event.
                WritableMap map = new WritableNativeMap();
                map.putBoolean("isRewardValid", validity);
                sendEvent(MODULE_NAME + "-onAdReward", map);
            }

            @Override
            public void onAdReward() {
            }

            @Override
            public void onVideoCached() {
                sendEvent(MODULE_NAME + "-onVideoCached", null);
            }

            @Override
            public void onVideoSkip() {
                // The suffix here is "-onVideoSkip", while the full-screen module emits
                // "-onVideoSkipped", so JS listeners must use the matching name for each module.
                sendEvent(MODULE_NAME + "-onVideoSkip", null);
            }

            @Override
            public void onVideoComplete() {
                sendEvent(MODULE_NAME + "-onVideoComplete", null);
            }
        };
        // Uses the activity that is current at the moment of the call.
        emRewardVideo = new EmRewardVideo(reactContext.getCurrentActivity(), listener);
        emRewardVideo.loadAndShow();
    }

    @Override
    @NonNull
    public String getName() {
        return MODULE_NAME;
    }
}
