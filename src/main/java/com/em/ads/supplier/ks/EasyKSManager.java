package com.em.ads.supplier.ks;

import com.kwad.sdk.api.KsVideoPlayConfig;

/**
 * The play options shared by every Kuaishou full-screen, interstitial and reward ad shown.
 */
public class EasyKSManager {
    private static final EasyKSManager INSTANCE = new EasyKSManager();

    public KsVideoPlayConfig fullScreenVideoConfig = new KsVideoPlayConfig();
    public KsVideoPlayConfig interstitialVideoConfig = new KsVideoPlayConfig();
    public KsVideoPlayConfig rewardVideoConfig = new KsVideoPlayConfig();

    public static EasyKSManager getInstance() {
        return INSTANCE;
    }
}
