/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.reward.api;

import com.ubixnow.core.api.UMNError;
import com.ubixnow.core.bean.UMNAdInfo;

public interface UMNRewardListener {
    void onAdLoadSuccess(UMNAdInfo info);

    void onError(UMNError error);

    void onAdShow();

    void onVideoPlayStart();

    void onVideoPlayError(UMNError error);

    void onAdClicked();

    void onVideoSkip();

    void onVideoPlayComplete();

    void onRewardVerify();

    void onAdDismiss();
}
