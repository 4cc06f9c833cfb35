/*
 * Exposes an interstitial ad to JavaScript under the name "EmInterstitial". loadAndShow builds a
 * new ad whose listener emits device events with null payloads: "EmInterstitial-onAdSucceed",
 * "-onAdExposure", "-onAdClicked", "-onAdClose" or "-onAdFailed". destroy releases the latest ad.
 */
package com.em.ads.china.nm;

import androidx.annotation.NonNull;

import com.em.ads.china.base.AbstractJavaModule;
import com.em.ads.core.inter.EmInterstitial;
import com.em.ads.core.inter.EmInterstitialListener;
import com.em.ads.model.consts.EmAdError;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * 插屏Module
 */
public class EmInterstitialModule extends AbstractJavaModule {

    /**
     * This name is public, unlike the other modules' names, and serves both as the JS module name
     * and as the event prefix.
     */
    public static final String MODULE_NAME = "EmInterstitial";

    /**
     * Replaced on each loadAndShow call, so destroy affects only the most recent ad.
     */
    private EmInterstitial emInterstitial;

    public EmInterstitialModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void destroy() {
        if (emInterstitial != null) {
            emInterstitial.destroy();
        }
    }

    @ReactMethod
    public void loadAndShow() {
        EmInterstitialListener listener = new EmInterstitialListener() {
            @Override
            public void onAdFailed(EmAdError error) {
                // The error object is dropped, so JS learns only that loading failed.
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
        };
        emInterstitial = new EmInterstitial(reactContext.getCurrentActivity(), listener);
        emInterstitial.loadAndShow();
    }

    @Override
    @NonNull
    public String getName() {
        return MODULE_NAME;
    }
}
