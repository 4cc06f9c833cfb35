/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.LinkedHashMap;

/** One loaded express ad; render() hands its view to the interaction listener. */
public class ExpressResponse {
    private final Context context;
    private final String placeId;
    private ExpressInteractionListener interactionListener;
    private ExpressCloseListener closeListener;
    private ExpressDislikeListener dislikeListener;
    private View view;
    private boolean exposed;

    ExpressResponse(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public boolean isAdAvailable() {
        // This stub always returns true, even after the ad has been shown, whereas the SDK reports
        // whether the ad can still be used.
        return true;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        interactionListener = listener;
    }

    public void setAdCloseListener(ExpressCloseListener listener) {
        closeListener = listener;
    }

    public void setAdDislikeListener(ExpressDislikeListener listener) {
        dislikeListener = listener;
    }

    /**
     * Builds the ad view (an "ad" text with a "close" control) and reports it through
     * onAdRenderSuccess with its size in dp; exposure follows once the view is in a container.
     */
    public void render() {
        if (context == null) {
            StandIn.post(() -> {
                if (interactionListener != null) {
                    interactionListener.onAdRenderFail(null, "context is null", StandIn.NO_SHOW_CODE);
                }
            });
            return;
        }
        if (view == null) {
            view = StandIn.frame(context, StandIn.adView(context, placeId, this::click),
                    StandIn.control(context, "close", this::close));
        }
        final View rendered = view;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This stub makes up the size: full screen width in dp and a 16:9 height, so 1080 px at
        // density 3 gives 360 by 202.5, rather than the size of the served template.
        final float width = metrics.widthPixels / metrics.density;
        final float height = width * 9 / 16;
        StandIn.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdRenderSuccess(rendered, width, height);
            }
            StandIn.whenShown(rendered, this::expose);
        });
    }

    private void expose() {
        if (!exposed) {
            exposed = true;
            if (interactionListener != null) {
                interactionListener.onAdExposed();
            }
        }
    }

    private void click() {
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    /** The close control reports onAdClose; with no close listener it goes the dislike way. */
    private void close() {
        if (closeListener != null) {
            closeListener.onAdClose(this);
        } else if (dislikeListener != null) {
            dislikeListener.onDislikeWindowShow();
            dislikeListener.onDislikeItemClick("close");
            dislikeListener.onDislikeWindowClose();
        }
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

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String message, int code);

        void onAdRenderSuccess(View view, float width, float height);

        void onAdUnionClick();
    }

    public interface ExpressCloseListener {
        void onAdClose(ExpressResponse response);
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();

        void onDislikeItemClick(String reason);

        void onDislikeWindowClose();
    }
}
