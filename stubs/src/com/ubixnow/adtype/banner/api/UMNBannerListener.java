/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.banner.api;

import com.ubixnow.core.api.UMNError;
import com.ubixnow.core.bean.UMNAdInfo;

public interface UMNBannerListener {
    void onAdLoadSuccess(UMNAdInfo info);

    void onError(UMNError error);

    void onAdExposure();

    void showError(UMNError error);

    void onAdClicked();

    void onAdDismiss();
}
