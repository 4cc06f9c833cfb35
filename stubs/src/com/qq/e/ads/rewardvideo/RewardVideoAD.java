/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Reward video: shown as an overlay on the given Activity (or the one it was created with). */
public class RewardVideoAD {
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;
    private final String token;
    private boolean loaded;
    private boolean shown;
    private String requestId;
    private FrameLayout overlay;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, posId, listener, volumeOn, null);
    }

    /**
     * This stub stores volumeOn and token but never uses them, so there is no sound setting and no
     * server-side bidding here.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn,
                         String token) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
        this.token = token;
    }

    public void loadAD() {
        final boolean ok = StandIn.load("reward video", posId);
        StandIn.post(() -> {
            loaded = ok;
            shown = false;
            requestId = ok ? UUID.randomUUID().toString() : null;
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(StandIn.noIdError());
            }
        });
    }

    /**
     * No expiry is checked in this stub, while the real SDK also treats the ad as invalid once it
     * has expired.
     */
    public boolean isValid() {
        return loaded && !shown;
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        if (requestId != null) {
            info.put("request_id", requestId);
        }
        return info;
    }

    public void showAD() {
        showAD(context instanceof Activity ? (Activity) context : null);
    }

    public void showAD(Activity activity) {
        if (!loaded || activity == null) {
            final String message = !loaded ? "ad is not loaded" : "no Activity to show in";
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onError(new AdError(StandIn.NO_SHOW_CODE, message));
                }
            });
            return;
        }
        shown = true;
        overlay = StandIn.overlay(activity, posId, this::click, this::close);
        StandIn.post(() -> {
            if (listener != null) {
                listener.onADShow();
                listener.onADExpose();
            }
        });
    }

    private void click() {
        if (listener != null) {
            listener.onADClick();
        }
    }

    /** Closing after the whole video: video complete, the reward (with its transId), then close. */
    private void close() {
        StandIn.remove(overlay);
        overlay = null;
        if (listener != null) {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", requestId);
            listener.onReward(reward);
            listener.onADClose();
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
}
