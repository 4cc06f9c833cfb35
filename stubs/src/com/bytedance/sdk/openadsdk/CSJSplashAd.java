/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A splash ad. showSplashView puts a frame with the "ad" view and a "skip" control into the
 * container and reports the show; skip closes with type 1, otherwise the splash closes with
 * type 2 (count-down over) after 5 seconds.
 */
public class CSJSplashAd {

    private static final int CLOSE_TYPE_SKIP = 1;
    private static final int CLOSE_TYPE_TIME_OVER = 2;
    private static final long SHOW_TIME_MS = 5000;
    /** Interaction type of the ad: a landing page. */
    private static final int INTERACTION_TYPE = 3;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final String codeId;
    private final Map<String, Object> mediaExtraInfo;
    private SplashAdListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;
    private boolean closed;

    CSJSplashAd(String codeId) {
        this.codeId = codeId;
        this.mediaExtraInfo = TTAdSdk.mediaExtra(codeId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /** Shows once; a null container does nothing. Callbacks go to the listener set at delivery time. */
    public void showSplashView(ViewGroup container) {
        if (container == null || shown) {
            return;
        }
        shown = true;
        final CSJSplashAd ad = this;
        FrameLayout frame = TTAdSdk.frame(container.getContext(), codeId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSplashAdClick(ad);
                }
            }
        }, "skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(CLOSE_TYPE_SKIP);
            }
        });
        container.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdShow(ad);
                }
            }
        });
        TTAdSdk.postDelayed(new Runnable() {
            @Override
            public void run() {
                close(CLOSE_TYPE_TIME_OVER);
            }
        }, SHOW_TIME_MS);
    }

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }
}
