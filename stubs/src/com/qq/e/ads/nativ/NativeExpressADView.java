/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandIn;

import java.util.Map;

/** One native express ad; render() fills it with the "ad" view and a "close" control. */
public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
    }

    /** Reports onRenderSuccess (posted); exposure follows once the view is in a container. */
    public void render() {
        if (getChildCount() == 0) {
            StandIn.fill(this, StandIn.adView(getContext(), posId, this::click),
                    StandIn.control(getContext(), "close", this::close));
        }
        StandIn.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onRenderSuccess(this);
            StandIn.whenShown(this, this::expose);
        });
    }

    private void expose() {
        if (!exposed && !destroyed) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    private void click() {
        if (listener != null) {
            listener.onADClicked(this);
        }
    }

    private void close() {
        if (listener != null) {
            listener.onADClosed(this);
        }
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
