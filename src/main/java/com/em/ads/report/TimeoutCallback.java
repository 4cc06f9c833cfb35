/*
 * Receives RequestReport's selected supplier, possibly null, when its timer fires.
 */
package com.em.ads.report;

import com.em.ads.model.bean.SdkSupplier;

public interface TimeoutCallback {
    void onTimeout(SdkSupplier supplier);
}
