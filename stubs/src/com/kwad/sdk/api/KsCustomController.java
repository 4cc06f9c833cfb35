/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

public abstract class KsCustomController {
    public abstract boolean canReadLocation();

    public abstract boolean canUsePhoneState();

    public abstract String getImei();

    public abstract String getAndroidId();

    public abstract Location getLocation();

    public abstract boolean canUseOaid();

    public abstract String[] getImeis();

    public abstract String getOaid();

    public abstract boolean canUseMacAddress();

    public abstract String getMacAddress();

    public abstract boolean canUseStoragePermission();

    public abstract boolean canReadInstalledPackages();

    public abstract List<String> getInstalledPackages();

    public abstract boolean canUseNetworkState();
}
