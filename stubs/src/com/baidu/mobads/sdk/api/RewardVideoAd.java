/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.UUID;

/** Reward video: shown as an overlay on the given Activity (or the one it was created with). */
public class RewardVideoAd {
    private final Context context;
    private final String placeId;
    private final RewardVideoAdListener listener;
    private String appSid;
    private boolean showDialogOnSkip;
    private boolean loaded;
    private boolean shown;
    private String requestId;
    private FrameLayout overlay;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void setShowDialogOnSkip(boolean show) {
        showDialogOnSkip = show;
    }

    public void load() {
        deliver(StandIn.load("reward video", placeId), StandIn.NO_ID_MESSAGE);
    }

    /** Loads the ad the bidding server chose (adm); an empty adm fails like an empty id. */
    public void loadBiddingAd(String adm) {
        if (StandIn.isEmpty(adm)) {
            StandIn.print("load reward video " + placeId + " error " + StandIn.NO_ID_CODE + " bidding adm is empty");
            deliver(false, "bidding adm is empty");
        } else {
            deliver(StandIn.load("reward video (bidding)", placeId), StandIn.NO_ID_MESSAGE);
        }
    }

    private void deliver(final boolean ok, final String error) {
        StandIn.post(() -> {
            loaded = ok;
            shown = false;
            requestId = ok ? UUID.randomUUID().toString() : null;
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            } else {
                listener.onAdFailed(error);
            }
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    /** Extra data of the loaded ad; "request_id" is known. */
    public Object getAdDataForKey(String key) {
        return "request_id".equals(key) ? requestId : null;
    }

    /** The token a bidding request carries for this place id. */
    public String getBiddingToken() {
        return StandIn.isEmpty(placeId) ? null : "bd-token-" + placeId;
    }

    public void show() {
        show(context instanceof Activity ? (Activity) context : null);
    }

    public void show(Activity activity) {
        if (!loaded || activity == null) {
            final String message = !loaded ? "ad is not loaded" : "no Activity to show in";
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onAdFailed(message);
                }
            });
            return;
        }
        shown = true;
        overlay = StandIn.overlay(activity, placeId, this::click, this::close);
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

    /** Closing after the whole video: completion, a valid reward, then close with play scale 1. */
    private void close() {
        StandIn.remove(overlay);
        overlay = null;
        if (listener != null) {
            listener.playCompletion();
            listener.onRewardVerify(true);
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

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClick();

        void onAdFailed(String message);

        void onRewardVerify(boolean verified);

        void onAdClose(float playScale);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);
    }
}
