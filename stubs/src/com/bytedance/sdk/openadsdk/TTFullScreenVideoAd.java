/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen video (also used for interstitials). Showing adds an overlay to the Activity's
 * content view; its "close" control reports video complete, then close, and removes it.
 */
public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Context context;
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;
    private FrameLayout overlay;
    private boolean shown;

    TTFullScreenVideoAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows once, on the main thread; a second call, or one without an Activity to show in, does
     * nothing.
     */
    public void showFullScreenVideoAd(final Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    showFullScreenVideoAd(activity);
                }
            });
            return;
        }
        if (shown) {
            return;
        }
        overlay = TTAdSdk.overlay(activity, context, codeId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (overlay == null) {
            return;
        }
        shown = true;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    private void close() {
        if (overlay == null) {
            return;
        }
        if (listener != null) {
            listener.onVideoComplete();
            listener.onAdClose();
        }
        TTAdSdk.remove(overlay);
        overlay = null;
    }
}
