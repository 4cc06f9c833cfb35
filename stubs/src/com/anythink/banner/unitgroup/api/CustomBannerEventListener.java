/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.banner.unitgroup.api;

/** Set by TopOn on a banner adapter (CustomBannerAdapter.mImpressionEventListener) to hear its show events. */
public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();

    void onDeeplinkCallback(boolean isSuccess);
}
