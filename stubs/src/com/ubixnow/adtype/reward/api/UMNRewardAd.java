/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.reward.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.ubixnow.core.UMNStandIn;
import com.ubixnow.core.api.UMNError;
import com.ubixnow.core.bean.UMNAdInfo;
import java.util.UUID;

/**
 * show adds an overlay to the activity; its close control completes the video, verifies the
 * reward and dismisses.
 */
public class UMNRewardAd {
    private final String slotId;
    private final UMNRewardListener listener;
    private String requestId;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;
    private FrameLayout overlay;

    public UMNRewardAd(Context context, UMNRewardParams params, UMNRewardListener listener) {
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
                    UMNStandIn.log("load reward " + slotId + " error " + UMNStandIn.ERROR_NO_SLOT_ID);
                    listener.onError(new UMNError(UMNStandIn.ERROR_NO_SLOT_ID, "slot id is empty"));
                    return;
                }
                requestId = UUID.randomUUID().toString();
                loaded = true;
                UMNStandIn.log("load reward " + slotId + " ok");
                listener.onAdLoadSuccess(new UMNAdInfo());
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public void show(Activity activity) {
        if (!loaded || shown || destroyed) {
            reportPlayError("reward video is not ready");
            return;
        }
        overlay = UMNStandIn.showOverlay(activity, slotId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onAdClicked();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (overlay == null) {
            reportPlayError("activity has no content view");
            return;
        }
        shown = true;
        UMNStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdShow();
                    listener.onVideoPlayStart();
                }
            }
        });
    }

    private void close() {
        if (destroyed || overlay == null) {
            return;
        }
        UMNStandIn.detach(overlay);
        overlay = null;
        listener.onVideoPlayComplete();
        listener.onRewardVerify();
        listener.onAdDismiss();
    }

    private void reportPlayError(final String message) {
        UMNStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onVideoPlayError(new UMNError(UMNStandIn.ERROR_NOT_READY, message));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        UMNStandIn.detach(overlay);
        overlay = null;
    }
}
