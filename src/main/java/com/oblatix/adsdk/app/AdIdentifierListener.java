/*
 * Forwards the identifier SDK's onSupport callback to ApplicationInfo.handleIdSupplier, together
 * with the ApplicationInfo given at construction.
 */
package com.oblatix.adsdk.app;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class AdIdentifierListener implements IIdentifierListener {

    public ApplicationInfo appInfo;

    public AdIdentifierListener(ApplicationInfo applicationInfo) {
        this.appInfo = applicationInfo;
    }

    public final void onSupport(IdSupplier idSupplier) {
        ApplicationInfo.handleIdSupplier(this.appInfo, idSupplier);
    }
}
