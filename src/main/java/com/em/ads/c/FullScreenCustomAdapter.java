/*
 * Base for full-screen video adapters; it keeps the FullScreenVideoSetting in its own typed field
 * so that subclasses can report back to it.
 */
package com.em.ads.c;

import android.app.Activity;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.core.full.FullScreenVideoSetting;

import java.lang.ref.SoftReference;

public abstract class FullScreenCustomAdapter extends BaseSupplierAdapter {
    FullScreenVideoSetting mFullSetting;

    public FullScreenCustomAdapter(final SoftReference<Activity> activity, final FullScreenVideoSetting setting) {
        super(activity, setting);
        this.mFullSetting = setting;
    }

    /**
     * Tells the setting that this adapter's inherited sdkSupplier has a cached video; does nothing
     * on a null setting and only prints errors.
     */
    public void handleCached() {
        try {
            if (mFullSetting != null) {
                mFullSetting.adapterVideoCached(this.sdkSupplier);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
