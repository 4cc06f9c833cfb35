/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd extends KsBidAd {

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onExtraRewardVerify(int extraRewardType);
    }

    private RewardAdInteractionListener listener;

    KsRewardVideoAd(long posId) {
        super(posId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Puts an overlay on the activity's content view and reports video start. Its "close" reports
     * video end, the reward, then page dismiss. Without an activity content view: a play error.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final RewardAdInteractionListener l = listener;
        boolean shown = KsStandIn.overlay(activity, posId,
                () -> {
                    if (l != null) {
                        l.onAdClicked();
                    }
                },
                () -> {
                    if (l != null) {
                        l.onVideoPlayEnd();
                        l.onRewardVerify();
                        l.onPageDismiss();
                    }
                });
        KsStandIn.post(() -> {
            if (l == null) {
                return;
            }
            if (shown) {
                l.onVideoPlayStart();
            } else {
                l.onVideoPlayError(KsStandIn.ERROR_CODE, 0);
            }
        });
    }
}
