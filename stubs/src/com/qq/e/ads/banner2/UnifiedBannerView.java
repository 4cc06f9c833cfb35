/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.StandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The banner is itself the view: loadAD fills it with the "ad" view and a "close" control and
 * reports onADReceive; exposure follows once it is in a container. Close empties the banner.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final String token;
    private int refreshSeconds;
    private LoadAdParams loadAdParams;
    private NegativeFeedbackListener negativeFeedbackListener;
    private boolean loaded;
    private boolean exposed;
    private boolean destroyed;
    private String requestId;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        this(activity, posId, listener, null, null);
    }

    /**
     * The params map and token are ignored in this stub, while the real SDK sends them with its ad
     * request, the token being used for server-side bidding.
     */
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener,
                             Map<String, String> params, String token) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        this.token = token;
    }

    /** Kept only: the stand-in does not reload the banner by itself. */
    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setLoadAdParams(LoadAdParams params) {
        loadAdParams = params;
    }

    /**
     * This stub stores the listener but never calls it, whereas the real SDK reports a completed
     * user complaint through it.
     */
    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
        negativeFeedbackListener = listener;
    }

    public void loadAD() {
        // Only an empty position id fails here, while the real SDK requests the ad over the
        // network and can fail for other reasons.
        final boolean ok = StandIn.load("banner", posId);
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (!ok) {
                if (listener != null) {
                    listener.onNoAD(StandIn.noIdError());
                }
                return;
            }
            removeAllViews();
            StandIn.fill(this, StandIn.adView(getContext(), posId, this::click),
                    StandIn.control(getContext(), "close", this::close));
            loaded = true;
            exposed = false;
            requestId = UUID.randomUUID().toString();
            if (listener != null) {
                listener.onADReceive();
            }
            StandIn.whenShown(this, this::expose);
        });
    }

    private void expose() {
        if (!exposed && !destroyed && getChildCount() > 0) {
            exposed = true;
            if (listener != null) {
                listener.onADExposure();
            }
        }
    }

    private void click() {
        if (listener != null) {
            listener.onADClicked();
        }
    }

    private void close() {
        removeAllViews();
        if (listener != null) {
            listener.onADClosed();
        }
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        if (requestId != null) {
            info.put("request_id", requestId);
        }
        return info;
    }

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
        destroyed = true;
        removeAllViews();
    }
}
