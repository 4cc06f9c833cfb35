/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsFeedAd extends KsBidAd {

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    private AdInteractionListener listener;

    KsFeedAd(long posId) {
        super(posId);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The feed view: an "ad" view with a "close" (dislike) control; reports the show once posted. */
    public View getFeedView(Context context) {
        Context ctx = KsStandIn.context(context);
        if (ctx == null) {
            return null;
        }
        View ad = KsStandIn.adView(ctx, posId, v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        View close = KsStandIn.control(ctx, "X", "close", v -> {
            if (listener != null) {
                listener.onDislikeClicked();
            }
        });
        KsStandIn.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        return KsStandIn.frame(ctx, ad, close);
    }
}
