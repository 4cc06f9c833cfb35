/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;
    private int maxVideoDuration;

    /**
     * This stub keeps the size but never uses it, while the real SDK lays out the ad at this size.
     */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This option and the maximum video duration are stored but change nothing in this stub,
     * unlike in the real SDK's video playback.
     */
    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    /** Delivers one ad view (whatever the count asked), or onNoAD for an empty position id. */
    public void loadAD(int count) {
        final boolean ok = StandIn.load("native express", posId);
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (ok && context == null) {
                listener.onNoAD(new AdError(StandIn.NO_SHOW_CODE, "context is null"));
            } else if (ok) {
                List<NativeExpressADView> ads = new ArrayList<>();
                ads.add(new NativeExpressADView(context, posId, listener));
                listener.onADLoaded(ads);
            } else {
                listener.onNoAD(StandIn.noIdError());
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }
}
