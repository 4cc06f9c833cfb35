/*
 * Exposes a draw ad to React Native under the name EmDraw. loadAndShow builds a listener that
 * turns each ad lifecycle callback into an event for the given container. It then creates an
 * EmDraw with that listener, attaches the container and starts loading. The failure and close
 * callbacks also destroy the ad that raised them.
 */
package com.em.ads.china.vm;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.em.ads.china.base.AbstractViewModule;
import com.em.ads.core.draw.EmDraw;
import com.em.ads.core.draw.EmDrawListener;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.utils.EmLog;
import com.facebook.react.bridge.ReactApplicationContext;

/***
 * RN中，draw的触发入口
 */

public class EmDrawModule extends AbstractViewModule {

    private static final String TAG = "EmDrawModule";
    private static final String MODULE_NAME = "EmDraw";

    /**
     * Only the draw ad from the latest loadAndShow call is kept here.
     */
    private EmDraw draw;

    public EmDrawModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Does nothing until a draw ad has been created. It is called from the failure and close
     * callbacks, each with its own draw ad.
     */
    private void destroy(EmDraw draw) {
        if (draw != null) {
            draw.destroy();
        }
    }


    @Override
    public void loadAndShow(ViewGroup container) {
        // One-slot holder so the listener, built before the ad exists, can later reach the ad it
        // belongs to. It is filled just after the constructor runs; a callback that arrives sooner
        // sees null, which destroy ignores.
        final EmDraw[] current = new EmDraw[1];
        EmDrawListener emDrawListener = new EmDrawListener() {
            @Override
            public void onAdSucceed() {
                EmLog.i(TAG, "#onAdSucceed");
                sendEvent(container, AD_SUCCEED, null);
            }

            @Override
            public void onAdFailed(EmAdError error) {
                EmLog.i(TAG, "#onAdFailed");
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

        // Unlike the banner, this constructor takes no container, so the container is passed in a
        // separate call placed before loadAndShow. Each call replaces the field, while earlier ads
        // keep their own slot.
        draw = new EmDraw(getCurrentActivity(), emDrawListener);
        current[0] = draw;
        // 设置广告的容器
        draw.setAdContainer(container);
        draw.loadAndShow();
    }

    @NonNull//NonNull  注解表示一个参数、域或值是永远不会为空的。
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
