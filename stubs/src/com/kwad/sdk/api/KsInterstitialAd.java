/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsInterstitialAd extends KsBidAd {

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdClosed();

        void onAdShow();

        void onPageDismiss();

        void onSkippedAd();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }

    private AdInteractionListener listener;

    KsInterstitialAd(long posId) {
        super(posId);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Puts an overlay on the activity's content view and reports show and video start. Its "close"
     * reports video end, closed and page dismiss. Without an activity content view: a play error.
     */
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        final AdInteractionListener l = listener;
        boolean shown = KsStandIn.overlay(activity, posId,
                () -> {
                    if (l != null) {
                        l.onAdClicked();
                    }
                },
                () -> {
                    if (l != null) {
                        l.onVideoPlayEnd();
                        l.onAdClosed();
                        l.onPageDismiss();
                    }
                });
        KsStandIn.post(() -> {
            if (l == null) {
                return;
            }
            if (shown) {
                l.onAdShow();
                l.onVideoPlayStart();
            } else {
                l.onVideoPlayError(KsStandIn.ERROR_CODE, 0);
            }
        });
    }
}
