/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.UBiXStandIn;
import java.util.UUID;

/**
 * loadSplashAd only sets the ad up (a bidding token can then be read); loadBiddingAd requests it.
 * showAd puts the splash into the container: skip reports onAdSkipped, the end of its time
 * onAdClosed.
 */
public class UBiXSplashManager {
    private String posId;
    private UBiXSplashAdListener listener;
    private String requestId;
    private boolean loaded;
    private boolean shown;
    private boolean ended;
    private boolean destroyed;
    private Handler timer;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            end(false);
        }
    };

    public void loadSplashAd(Context context, String posId, UBiXSplashAdListener listener) {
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
                    UBiXStandIn.log("load splash " + posId + " error " + UBiXStandIn.ERROR_NO_POS_ID);
                    listener.onAdLoadFailed(new AdError(UBiXStandIn.ERROR_NO_POS_ID, "posId is empty"));
                    return;
                }
                requestId = UUID.randomUUID().toString();
                loaded = true;
                UBiXStandIn.log("load splash " + posId + " ok");
                listener.onAdLoadSucceed();
            }
        });
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    public String getRequestId() {
        return requestId;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || shown || destroyed || container == null) {
            UBiXStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) {
                        listener.onAdExposeFailed(new AdError(UBiXStandIn.ERROR_NOT_READY, "splash ad is not ready"));
                    }
                }
            });
            return;
        }
        shown = true;
        FrameLayout frame = UBiXStandIn.adFrame(container.getContext(), posId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && !ended) {
                    listener.onAdClicked();
                }
            }
        });
        UBiXStandIn.addControl(frame, "skip", "skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(true);
            }
        });
        container.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        timer = new Handler(Looper.getMainLooper());
        timer.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdExposed();
                }
            }
        });
        timer.postDelayed(timeOver, UBiXStandIn.SPLASH_MILLIS);
    }

    private void end(boolean skipped) {
        if (ended || destroyed) {
            return;
        }
        ended = true;
        timer.removeCallbacks(timeOver);
        if (skipped) {
            listener.onAdSkipped();
        } else {
            listener.onAdClosed();
        }
    }

    public void destroy() {
        destroyed = true;
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
    }
}
