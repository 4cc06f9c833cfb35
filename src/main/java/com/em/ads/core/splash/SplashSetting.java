package com.em.ads.core.splash;

import android.view.ViewGroup;

import com.em.ads.itf.BaseAdapterEvent;
import com.em.ads.model.bean.SdkSupplier;

/**
 * What a splash adapter reads of its ad spot and tells it.
 */
public interface SplashSetting extends BaseAdapterEvent {
    ViewGroup getAdContainer();

    void adapterDidSkip(SdkSupplier supplier);

    void adapterDidTimeOver(SdkSupplier supplier);

    int getCsjAcceptedSizeWidth();

    int getCsjAcceptedSizeHeight();

    float getCsjExpressViewWidth();

    float getCsjExpressViewHeight();
}
