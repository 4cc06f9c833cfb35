/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;

/**
 * Splash: show(container) puts the ad with a "skip" control into the container. Skip reports
 * onAdSkip then onAdDismissed; otherwise onAdDismissed comes 5 seconds after the show.
 */
public class SplashAd {
    private static final long SHOW_MS = 5000;

    private final Context context;
    private final String placeId;
    private final SplashAdListener listener;
    private String appSid;
    private boolean loaded;
    private boolean shown;
    private boolean ended;
    private FrameLayout view;

    public SplashAd(Context context, String placeId, SplashInteractionListener listener) {
        this(context, placeId, null, listener);
    }

    /**
     * This stub drops the RequestParameters argument, which the SDK uses for the request.
     */
    public SplashAd(Context context, String placeId, RequestParameters parameters, SplashAdListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    private SplashInteractionListener interaction() {
        return listener instanceof SplashInteractionListener ? (SplashInteractionListener) listener : null;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    /** The token a bidding request carries for this place id. */
    public String getBiddingToken() {
        // This stub builds its token from the place id, whereas the SDK's bidding token is
        // generated by the SDK and can't be derived from the id.
        return StandIn.isEmpty(placeId) ? null : "bd-token-" + placeId;
    }

    public void load() {
        final boolean ok = StandIn.load("splash", placeId);
        StandIn.post(() -> {
            loaded = ok;
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onADLoaded();
                if (interaction() != null) {
                    interaction().onAdCacheSuccess();
                }
            } else {
                listener.onAdFailed(StandIn.NO_ID_MESSAGE);
            }
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    public void show(ViewGroup container) {
        if (!loaded || container == null) {
            final String message = !loaded ? "ad is not loaded" : "container is null";
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onAdFailed(message);
                }
            });
            return;
        }
        shown = true;
        Context viewContext = container.getContext();
        view = StandIn.frame(viewContext, StandIn.adView(viewContext, placeId, this::click),
                StandIn.control(viewContext, "skip", this::skip));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(() -> {
            if (interaction() != null && !ended) {
                interaction().onAdPresent();
                interaction().onAdExposed();
            }
        });
        // This stub ends the splash after a fixed five seconds unless skip came first, and end()
        // makes whichever of the two comes second do nothing.
        StandIn.postDelayed(this::timeOver, SHOW_MS);
    }

    private void click() {
        if (!ended && interaction() != null) {
            interaction().onAdClick();
        }
    }

    private void skip() {
        if (end() && interaction() != null) {
            interaction().onAdSkip();
            interaction().onAdDismissed();
        }
    }

    private void timeOver() {
        if (end() && interaction() != null) {
            interaction().onAdDismissed();
        }
    }

    /** Ends the shown splash once: removes its view; false when it had already ended. */
    private boolean end() {
        if (ended || view == null) {
            return false;
        }
        ended = true;
        StandIn.remove(view);
        return true;
    }

    public void destroy() {
        ended = true;
        StandIn.remove(view);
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
}
