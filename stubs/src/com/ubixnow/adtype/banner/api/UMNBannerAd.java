/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.banner.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.ubixnow.core.UMNStandIn;
import com.ubixnow.core.api.UMNError;
import com.ubixnow.core.bean.UMNAdInfo;
import java.util.UUID;

/** show puts the loaded banner into the container; its close control reports onAdDismiss. */
public class UMNBannerAd {
    private final Context context;
    private final UMNBannerParams params;
    private final UMNBannerListener listener;
    private FrameLayout bannerView;
    private String requestId;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UMNBannerAd(Context context, UMNBannerParams params, UMNBannerListener listener) {
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final String slotId = params == null ? null : params.slotId;
        UMNStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(slotId)) {
                    UMNStandIn.log("load banner " + slotId + " error " + UMNStandIn.ERROR_NO_SLOT_ID);
                    listener.onError(new UMNError(UMNStandIn.ERROR_NO_SLOT_ID, "slot id is empty"));
                    return;
                }
                bannerView = createView(slotId);
                requestId = UUID.randomUUID().toString();
                loaded = true;
                UMNStandIn.log("load banner " + slotId + " ok");
                listener.onAdLoadSuccess(new UMNAdInfo());
            }
        });
    }

    private FrameLayout createView(String slotId) {
        FrameLayout frame = UMNStandIn.adFrame(context, slotId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onAdClicked();
                }
            }
        });
        UMNStandIn.addControl(frame, "close", "\u00d7", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onAdDismiss();
                }
            }
        });
        frame.setMinimumWidth(UMNStandIn.dp(context, params.width));
        frame.setMinimumHeight(UMNStandIn.dp(context, params.height));
        return frame;
    }

    public View getBannerView() {
        return bannerView;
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
                        listener.showError(new UMNError(UMNStandIn.ERROR_NOT_READY, "banner ad is not ready"));
                    }
                }
            });
            return;
        }
        shown = true;
        UMNStandIn.detach(bannerView);
        container.addView(bannerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        UMNStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdExposure();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
