/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onADLoaded();

    void onAdCacheSuccess();

    void onAdFailed(int code, String message);

    void onAdCacheFailed();

    void onADExposed();

    void onAdClick();

    void onAdClose();

    void onADExposureFailed();

    void onLpClosed();

    void onNoAd(int code, String message);
}
