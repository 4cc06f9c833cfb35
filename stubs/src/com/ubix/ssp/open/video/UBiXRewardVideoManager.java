/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.UBiXStandIn;

/**
 * loadRewardVideoAd only sets the ad up (a bidding token can then be read); loadBiddingAd requests
 * it. showRewardVideo adds an overlay to the activity; its close control ends the video, grants
 * the reward and closes.
 */
public class UBiXRewardVideoManager {
    private String posId;
    private UBiXRewardVideoAdListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;
    private FrameLayout overlay;

    public void loadRewardVideoAd(Context context, String posId, UBiXRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public String getBiddingToken() {
        return UBiXStandIn.biddingToken(posId);
    }

    public void loadBiddingAd(String adm) {
        UBiXStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    UBiXStandIn.log("load reward " + posId + " error " + UBiXStandIn.ERROR_NO_POS_ID);
                    listener.onError(new AdError(UBiXStandIn.ERROR_NO_POS_ID, "posId is empty"));
                    return;
                }
                loaded = true;
                UBiXStandIn.log("load reward " + posId + " ok price=" + getPrice());
                listener.onAdLoadSucceed();
                listener.onVideoCached();
            }
        });
    }

    /** Bidding price from the system property ubix.price.&lt;posId&gt;, else 0. */
    public long getPrice() {
        return (long) UBiXStandIn.price(posId);
    }

    public void showRewardVideo(Activity activity) {
        if (!loaded || shown || destroyed) {
            reportError(UBiXStandIn.ERROR_NOT_READY, "reward video is not ready");
            return;
        }
        overlay = UBiXStandIn.showOverlay(activity, posId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onVideoClicked();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (overlay == null) {
            reportError(UBiXStandIn.ERROR_NOT_READY, "activity has no content view");
            return;
        }
        shown = true;
        UBiXStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdExposed();
                    listener.onVideoPlayStarted();
                }
            }
        });
    }

    private void close() {
        if (destroyed || overlay == null) {
            return;
        }
        UBiXStandIn.detach(overlay);
        overlay = null;
        listener.onVideoPlayCompleted();
        listener.onVideoRewarded();
        listener.onAdClosed();
    }

    private void reportError(final int code, final String message) {
        UBiXStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(new AdError(code, message));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        UBiXStandIn.detach(overlay);
        overlay = null;
    }
}
