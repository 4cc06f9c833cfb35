package com.em.ads.core.nati;

import android.view.ViewGroup;

import com.em.ads.itf.BaseAdapterEvent;
import com.em.ads.model.bean.SdkSupplier;

/**
 * What a native express adapter reads of its ad spot and tells it.
 */
public interface NativeExpressSetting extends BaseAdapterEvent {
    ViewGroup getAdContainer();

    void adapterRenderSuccess(SdkSupplier supplier);

    void adapterRenderFailed(SdkSupplier supplier);

    /** dp; height 0 fits the content */
    int getExpressViewWidth();

    int getExpressViewHeight();

    int getContainerWidthPx();

    boolean isVideoMute();

    /** seconds; 0 is no limit */
    int getYlhMaxVideoDuration();
}
