/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.Map;

/** Interstitial and full-screen video: shown as an overlay on an Activity. */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;
    private boolean loaded;
    private boolean shown;
    private FrameLayout overlay;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub stores the option but never applies it, while the real SDK uses it to set how the
     * ad's video plays, such as muting.
     */
    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void loadAD() {
        load("interstitial");
    }

    public void loadFullScreenAD() {
        load("full-screen interstitial");
    }

    private void load(String kind) {
        final boolean ok = StandIn.load(kind, posId);
        StandIn.post(() -> {
            loaded = ok;
            shown = false;
            if (listener == null) {
                return;
            }
            // This stub never calls onRenderSuccess, onRenderFail or onADLeftApplication, unlike
            // the real SDK, which reports rendering after a load.
            if (ok) {
                listener.onADReceive();
                listener.onVideoCached();
            } else {
                listener.onNoAD(StandIn.noIdError());
            }
        });
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity activity) {
        if (!loaded || activity == null) {
            final String message = !loaded ? "ad is not loaded" : "no Activity to show in";
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onNoAD(new AdError(StandIn.NO_SHOW_CODE, message));
                }
            });
            return;
        }
        shown = true;
        overlay = StandIn.overlay(activity, posId, this::click, this::close);
        StandIn.post(() -> {
            if (listener != null) {
                listener.onADOpened();
                listener.onADExposure();
            }
            if (mediaListener != null) {
                mediaListener.onVideoInit();
                mediaListener.onVideoStart();
            }
        });
    }

    private void click() {
        if (listener != null) {
            listener.onADClicked();
        }
    }

    /** Closing after the whole video: video complete, then close. */
    private void close() {
        StandIn.remove(overlay);
        overlay = null;
        if (mediaListener != null) {
            mediaListener.onVideoComplete();
        }
        if (listener != null) {
            listener.onADClosed();
        }
    }

    /**
     * The price comes from a system property read by StandIn.price, not from the served ad as in
     * the real SDK.
     */
    public int getECPM() {
        return StandIn.price(posId);
    }

    public void sendWinNotification(Map<String, Object> info) {
        StandIn.win(posId, info);
    }

    public void sendLossNotification(Map<String, Object> info) {
        StandIn.loss(posId, info);
    }

    public void destroy() {
        StandIn.remove(overlay);
        overlay = null;
    }
}
