/*
 * Full-screen video ad spot of AdType.FULL: each video event from an adapter is passed by name
 * with its supplier to updateSupplier, then the matching listener method is posted through
 * EmUtil.switchMainThread.
 */
package com.em.ads.core.full;

import android.app.Activity;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.AdType;
import com.em.ads.utils.EmUtil;

/**
 * A full-screen video ad; its video events reach the listener on the main thread.
 */
public class EmFullScreenVideo extends BaseAdspot implements FullScreenVideoSetting {
    /**
     * A typed copy of the listener also handed to the base class, needed to call the video-only
     * methods.
     */
    private final EmFullScreenVideoListener listener;

    public EmFullScreenVideo(Activity activity, EmFullScreenVideoListener listener) {
        super(activity, listener);
        this.listener = listener;
        this.adType = AdType.FULL;
    }

    @Override
    protected void initSupplier() {
        // the suppliers come from the config (initSupplierConfig)
    }

    @Override
    public void adapterVideoCached(SdkSupplier supplier) {
        // updateSupplier runs on the adapter's calling thread, before the listener call is
        // scheduled.
        updateSupplier("adapterVideoCached", supplier);
        EmUtil.switchMainThread(listener::onVideoCached);
    }

    @Override
    public void adapterVideoComplete(SdkSupplier supplier) {
        updateSupplier("adapterVideoComplete", supplier);
        EmUtil.switchMainThread(listener::onVideoComplete);
    }

    @Override
    public void adapterVideoSkipped(SdkSupplier supplier) {
        updateSupplier("adapterVideoSkipped", supplier);
        EmUtil.switchMainThread(listener::onVideoSkipped);
    }

    @Override
    public boolean isAutoPlayMuted() {
        return true;
    }

    @Override
    public boolean isDetailPageMuted() {
        return false;
    }
}
