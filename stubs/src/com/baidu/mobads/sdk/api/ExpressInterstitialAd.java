/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;

/** Interstitial: shown as an overlay on the Activity it was created with. */
public class ExpressInterstitialAd {
    private final Context context;
    private final String placeId;
    private ExpressInterstitialListener listener;
    private InterstitialAdDislikeListener dislikeListener;
    private boolean loaded;
    private boolean shown;
    private FrameLayout overlay;

    public ExpressInterstitialAd(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAdDislikeListener(InterstitialAdDislikeListener listener) {
        // This listener is only stored here; nothing in this stub ever calls it, unlike the SDK,
        // which calls it when the user dislikes the ad.
        dislikeListener = listener;
    }

    public void load() {
        // Any non-blank place id loads here with no server request, then onADLoaded and
        // onAdCacheSuccess follow on the main thread.
        final boolean ok = StandIn.load("interstitial", placeId);
        StandIn.post(() -> {
            loaded = ok;
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            } else {
                listener.onAdFailed(StandIn.NO_ID_CODE, StandIn.NO_ID_MESSAGE);
            }
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void show() {
        if (!loaded || !(context instanceof Activity)) {
            final String message = !loaded ? "ad is not loaded" : "no Activity to show in";
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onAdFailed(StandIn.NO_SHOW_CODE, message);
                }
            });
            return;
        }
        shown = true;
        overlay = StandIn.overlay((Activity) context, placeId, this::click, this::close);
        StandIn.post(() -> {
            if (listener != null) {
                listener.onADExposed();
            }
        });
    }

    private void click() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    private void close() {
        StandIn.remove(overlay);
        overlay = null;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    public void destroy() {
        StandIn.remove(overlay);
        overlay = null;
    }

    public String getECPMLevel() {
        return StandIn.priceLevel(placeId);
    }

    public void biddingSuccess(LinkedHashMap<String, Object> info, BiddingListener listener) {
        StandIn.win(placeId, info, listener);
    }

    public void biddingFail(LinkedHashMap<String, Object> info, BiddingListener listener) {
        StandIn.loss(placeId, info, listener);
    }

    public interface InterstitialAdDislikeListener {
        void interstitialAdDislikeClick();
    }
}
