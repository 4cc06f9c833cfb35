/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdSize;
import com.ubix.ssp.open.UBiXStandIn;

/**
 * loadBannerAd only sets the ad up; loadAd requests it. The caller puts {@link #getBannerView()}
 * into its container, and exposure is reported once the view is attached to a window.
 */
public class UBiXBannerManager {
    private Context context;
    private String posId;
    private AdSize adSize;
    private UBiXBannerAdListener listener;
    private FrameLayout bannerView;
    private boolean loaded;
    private boolean exposed;
    private boolean destroyed;

    public void loadBannerAd(Context context, String posId, AdSize adSize, UBiXBannerAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.adSize = adSize;
        this.listener = listener;
    }

    public void loadAd() {
        UBiXStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    UBiXStandIn.log("load banner " + posId + " error " + UBiXStandIn.ERROR_NO_POS_ID);
                    listener.onAdLoadFailed(new AdError(UBiXStandIn.ERROR_NO_POS_ID, "posId is empty"));
                    return;
                }
                // This stub makes no network request, so any non-empty position id loads at once
                // with a locally built view, and an empty id is the only failure.
                bannerView = createView();
                loaded = true;
                UBiXStandIn.log("load banner " + posId + " ok");
                listener.onAdLoadSucceed();
            }
        });
    }

    private FrameLayout createView() {
        FrameLayout frame = UBiXStandIn.adFrame(context, posId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onAdClicked();
                }
            }
        });
        UBiXStandIn.addControl(frame, "close", "\u00d7", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onAdClosed();
                }
            }
        });
        if (adSize != null) {
            frame.setMinimumWidth(UBiXStandIn.dp(context, adSize.getWidth()));
            frame.setMinimumHeight(UBiXStandIn.dp(context, adSize.getHeight()));
        }
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (exposed || destroyed) {
                    return;
                }
                exposed = true;
                UBiXStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onAdExposed();
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return frame;
    }

    public View getBannerView() {
        return bannerView;
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    public void destroy() {
        // This only sets a flag that silences later callbacks. The view is neither removed from
        // its container nor released here.
        destroyed = true;
    }
}
