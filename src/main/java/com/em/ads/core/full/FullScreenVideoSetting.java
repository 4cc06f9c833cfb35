/*
 * What a full-screen video adapter tells its ad spot of the video, and the mute options it reads.
 */
package com.em.ads.core.full;

import com.em.ads.itf.BaseAdapterEvent;
import com.em.ads.model.bean.SdkSupplier;

public interface FullScreenVideoSetting extends BaseAdapterEvent {
    void adapterVideoCached(SdkSupplier supplier);

    void adapterVideoComplete(SdkSupplier supplier);

    void adapterVideoSkipped(SdkSupplier supplier);

    boolean isAutoPlayMuted();

    boolean isDetailPageMuted();
}
