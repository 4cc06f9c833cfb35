/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.nativead.unitgroup.api;

/** Set by TopOn on a native ad (CustomNativeAd.setNativeEventListener) to hear its events. */
public interface CustomNativeEventListener {
    void onAdImpression();

    void onAdClicked();

    void onAdDislikeClick();

    void onDeeplinkCallback(boolean isSuccess);
}
