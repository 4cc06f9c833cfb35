/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsSplashScreenAd extends KsBidAd {

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    KsSplashScreenAd(long posId) {
        super(posId);
    }

    /**
     * The splash view: an "ad" view with a "skip" control. Once posted it reports show start, then
     * show end after five seconds unless "skip" was tapped first (then skipped instead).
     */
    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        Context ctx = KsStandIn.context(context);
        if (ctx == null) {
            KsStandIn.post(() -> listener.onAdShowError(KsStandIn.ERROR_CODE, "no context"));
            return null;
        }
        final boolean[] ended = {false};
        final Runnable timeOver = () -> {
            if (!ended[0]) {
                ended[0] = true;
                listener.onAdShowEnd();
            }
        };
        View ad = KsStandIn.adView(ctx, posId, v -> listener.onAdClicked());
        View skip = KsStandIn.control(ctx, "skip", "skip", v -> {
            if (!ended[0]) {
                ended[0] = true;
                KsStandIn.cancel(timeOver);
                listener.onSkippedAd();
            }
        });
        KsStandIn.post(() -> {
            listener.onAdShowStart();
            KsStandIn.postDelayed(timeOver, KsStandIn.SPLASH_MILLIS);
        });
        return KsStandIn.frame(ctx, ad, skip);
    }
}
