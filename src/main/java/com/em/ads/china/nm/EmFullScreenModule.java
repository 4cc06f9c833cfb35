/*
 * Exposes a full-screen video ad to JavaScript under the name "EmFullScreen". loadAndShow creates
 * a new SDK ad with a listener that turns every SDK callback into a device event named
 * "EmFullScreen-" plus the callback name. destroy releases the most recent ad. The ad object is
 * the only state, and each loadAndShow call replaces it.
 */
package com.em.ads.china.nm;

import androidx.annotation.NonNull;

import com.em.ads.china.base.AbstractJavaModule;
import com.em.ads.core.full.EmFullScreenVideo;
import com.em.ads.core.full.EmFullScreenVideoListener;
import com.em.ads.model.consts.EmAdError;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * 全屏视频Module
 */
public class EmFullScreenModule extends AbstractJavaModule {

    /**
     * Serves both as the JS module name and as the event-name prefix.
     */
    private static final String MODULE_NAME = "EmFullScreen";

    /**
     * Holds only the latest ad; once loadAndShow runs again, destroy can no longer reach the
     * earlier one.
     */
    private EmFullScreenVideo emFullScreenVideo;

    public EmFullScreenModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void destroy() {
        // Does nothing if loadAndShow was never called.
        if (emFullScreenVideo != null) {
            emFullScreenVideo.destroy();
        }
    }

    @ReactMethod
    public void loadAndShow() {
        EmFullScreenVideoListener listener = new EmFullScreenVideoListener() {
            @Override
            public void onAdFailed(EmAdError error) {
                // The error details are not passed on; like every event here, this one has a null
                // payload.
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
            public void onVideoCached() {
                sendEvent(MODULE_NAME + "-onVideoCached", null);
            }

            @Override
            public void onVideoComplete() {
                sendEvent(MODULE_NAME + "-onVideoComplete", null);
            }

            @Override
            public void onVideoSkipped() {
                sendEvent(MODULE_NAME + "-onVideoSkipped", null);
            }
        };
        // The ad is bound to whichever activity is current when the call is made.
        emFullScreenVideo = new EmFullScreenVideo(reactContext.getCurrentActivity(), listener);
        emFullScreenVideo.loadAndShow();
    }

    @Override
    @NonNull
    public String getName() {
        return MODULE_NAME;
    }
}
