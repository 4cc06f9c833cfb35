/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsDrawAd extends KsBidAd {

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayEnd();

        void onVideoPlayError();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayStart();
    }

    private AdInteractionListener listener;

    KsDrawAd(long posId) {
        super(posId);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The draw view: an "ad" view (no close control); reports show and video start once posted. */
    public View getDrawView(Context context) {
        Context ctx = KsStandIn.context(context);
        if (ctx == null) {
            return null;
        }
        View ad = KsStandIn.adView(ctx, posId, v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        KsStandIn.post(() -> {
            if (listener != null) {
                listener.onAdShow();
                listener.onVideoPlayStart();
            }
        });
        return ad;
    }
}
