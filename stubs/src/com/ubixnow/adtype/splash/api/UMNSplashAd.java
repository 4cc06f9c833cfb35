/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.splash.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.ubixnow.core.UMNStandIn;
import com.ubixnow.core.api.UMNError;
import java.util.UUID;

/** show puts the splash into the container: skip reports onAdDismiss(true), the end of its time onAdDismiss(false). */
public class UMNSplashAd {
    private final String slotId;
    private final UMNSplashListener listener;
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

    public UMNSplashAd(Activity activity, UMNSplashParams params, UMNSplashListener listener) {
        this.slotId = params == null ? null : params.slotId;
        this.listener = listener;
    }

    public void loadAd() {
        UMNStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(slotId)) {
                    UMNStandIn.log("load splash " + slotId + " error " + UMNStandIn.ERROR_NO_SLOT_ID);
                    listener.onError(new UMNError(UMNStandIn.ERROR_NO_SLOT_ID, "slot id is empty"));
                    return;
                }
                requestId = UUID.randomUUID().toString();
                loaded = true;
                UMNStandIn.log("load splash " + slotId + " ok");
                listener.onAdLoadSuccess(new UMNSplashInfo());
            }
        });
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    public String getRequestId() {
        return requestId;
    }

    public void show(ViewGroup container) {
        if (!loaded || shown || destroyed || container == null) {
            UMNStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) {
                        listener.showError(new UMNError(UMNStandIn.ERROR_NOT_READY, "splash ad is not ready"));
                    }
                }
            });
            return;
        }
        shown = true;
        FrameLayout frame = UMNStandIn.adFrame(container.getContext(), slotId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && !ended) {
                    listener.onAdClicked();
                }
            }
        });
        UMNStandIn.addControl(frame, "skip", "skip", new View.OnClickListener() {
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
                    listener.onAdExposure();
                }
            }
        });
        timer.postDelayed(timeOver, UMNStandIn.SPLASH_MILLIS);
    }

    private void end(boolean skipped) {
        if (ended || destroyed) {
            return;
        }
        ended = true;
        timer.removeCallbacks(timeOver);
        listener.onAdDismiss(skipped);
    }

    public void destroy() {
        destroyed = true;
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
    }
}
