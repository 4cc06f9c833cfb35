/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd extends KsBidAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }

    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(long posId) {
        super(posId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Puts an overlay on the activity's content view and reports video start. Its "close" reports
     * video end, then page dismiss. Without an activity content view: a play error.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        final FullScreenVideoAdInteractionListener l = listener;
        boolean shown = KsStandIn.overlay(activity, posId,
                () -> {
                    if (l != null) {
                        l.onAdClicked();
                    }
                },
                () -> {
                    if (l != null) {
                        l.onVideoPlayEnd();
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
