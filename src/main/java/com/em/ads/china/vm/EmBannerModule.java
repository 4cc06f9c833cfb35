/*
 * Exposes a banner ad to React Native under the name EmBanner. Each loadAndShow call builds a
 * listener, creates an EmBanner for the given container and starts it. The listener relays each ad
 * lifecycle callback to JavaScript as an event tied to that container. The failure and close
 * callbacks also destroy the banner they belong to.
 */
package com.em.ads.china.vm;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.em.ads.china.base.AbstractViewModule;
import com.em.ads.core.banner.EmBanner;
import com.em.ads.core.banner.EmBannerListener;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.utils.EmLog;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * RN中，banner的触发入口
 */
public class EmBannerModule extends AbstractViewModule {


    private static final String TAG = "EmBannerModule";

    private static final String MODULE_NAME = "EmBanner";

    /**
     * Holds only the banner from the latest loadAndShow call.
     */
    EmBanner emBanner;


    public EmBannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Does nothing until a banner has been created. It is called from the failure and close
     * callbacks, each with its own banner.
     */
    private void destroy(EmBanner emBanner){
        if(emBanner!=null){
            emBanner.destroy();
        }
    }

    @Override
    public void loadAndShow(final ViewGroup container) {
        // The listener must exist before the banner it is passed to, so it reaches its banner
        // through this one-slot array, which is filled right after construction. A callback that
        // arrives before then finds null, and destroy skips it.
        final EmBanner[] current = new EmBanner[1];
        final EmBannerListener listener = new EmBannerListener() {
            @Override
            public void onAdSucceed() {
                EmLog.i(TAG, "#onAdSucceed");
                sendEvent(container, AD_SUCCEED, null);
            }

            @Override
            public void onAdFailed(EmAdError error) {
                EmLog.e(TAG, "#onAdFailed");
                sendEvent(container, AD_FAILED, null);
                destroy(current[0]);
            }

            @Override
            public void onAdExposure() {
                EmLog.i(TAG, "#onAdExposure");
                sendEvent(container, AD_EXPOSURE, null);
            }

            @Override
            public void onAdClicked() {
                EmLog.i(TAG, "#onAdClicked");
                sendEvent(container, AD_CLICKED, null);
            }

            @Override
            public void onAdClose() {
                EmLog.i(TAG, "#onAdClose");
                sendEvent(container, AD_CLOSE, null);
                destroy(current[0]);
            }

        };

        // Reassigning the field leaves earlier banners to their own listeners. Each callback
        // destroys the banner in its own current slot, not whatever the field holds now.
        emBanner = new EmBanner(getCurrentActivity(), container, listener);
        current[0] = emBanner;
        emBanner.loadAndShow();

    }

    @NonNull//NonNull  注解表示一个参数、域或值是永远不会为空的。
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
