/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KsSplashScreenAd {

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

    private final long posId;
    private final int price;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
        this.price = KsStandIn.price(posId);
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

    public int getECPM() {
        return price;
    }

    public void setBidEcpm(int bidEcpm, int highestLossEcpm) {
        KsStandIn.bidWin(posId, bidEcpm, highestLossEcpm);
    }

    public void reportAdExposureFailed(int failureCode, AdExposureFailedReason reason) {
        KsStandIn.bidLoss(posId, failureCode, reason);
    }
}
