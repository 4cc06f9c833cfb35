/*
 * The setting interfaces of the ad types extend this, so adapters report load, failure, exposure,
 * click and close to their spot, each with the supplier behind it.
 */
package com.em.ads.itf;

import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.enums.CloseType;

/**
 * What a supplier adapter tells its ad spot.
 */
public interface BaseAdapterEvent {
    void adapterDidSucceed(SdkSupplier supplier);

    void adapterDidFailed(EmAdError error, SdkSupplier supplier);

    void adapterDidExposure(SdkSupplier supplier);

    void adapterDidClicked(SdkSupplier supplier);

    void adapterDidClose(SdkSupplier supplier, CloseType type);

    SdkSupplier getSupplierInf();
}
