/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.splash.api;

import com.ubixnow.core.api.UMNError;

public interface UMNSplashListener {
    void onAdLoadSuccess(UMNSplashInfo info);

    void onError(UMNError error);

    void onAdExposure();

    void showError(UMNError error);

    void onAdClicked();

    /** isSkip: true when the user skipped, false when the splash time ran out. */
    void onAdDismiss(boolean isSkip);
}
