/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.splashad.unitgroup.api;

import com.anythink.core.api.AdError;

/** Set by TopOn on a splash adapter (CustomSplashAdapter.mImpressionListener) to hear its show events. */
public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdShowFail(AdError error);

    void onSplashAdClicked();

    void onSplashAdDismiss();

    void onDeeplinkCallback(boolean isSuccess);
}
