/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;

/** Full-screen video: shown as an overlay on the Activity it was created with. */
public class FullScreenVideoAd {
    private final Context context;
    private final String placeId;
    private final FullScreenVideoAdListener listener;
    private boolean loaded;
    private boolean shown;
    private FrameLayout overlay;

    public FullScreenVideoAd(Context context, String placeId, FullScreenVideoAdListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        // Any non-blank place id loads here with no server request.
        final boolean ok = StandIn.load("full-screen video", placeId);
        StandIn.post(() -> {
            loaded = ok;
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            } else {
                listener.onAdFailed(StandIn.NO_ID_MESSAGE);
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
                    listener.onAdFailed(message);
                }
            });
            return;
        }
        shown = true;
        overlay = StandIn.overlay((Activity) context, placeId, this::click, this::close);
        StandIn.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    private void click() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    /** Closing after the whole video: completion, then close with play scale 1. */
    private void close() {
        // Every close counts as a full view here: playCompletion, then onAdClose(1f), and onAdSkip
        // is never called, whereas the SDK reports the share of the video actually played.
        StandIn.remove(overlay);
        overlay = null;
        if (listener != null) {
            listener.playCompletion();
            listener.onAdClose(1f);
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

    public interface FullScreenVideoAdListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void playCompletion();

        void onAdSkip(float playScale);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }
}
