/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Splash: showAd(container) puts the ad with a "skip" control into the container and ticks the
 * time left every second. Skip ends it at once with onADDismissed; otherwise after 5 seconds it
 * reports onADTick(0) and onADDismissed.
 */
public class SplashAD {
    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;
    private static final long VALID_MS = 30 * 60 * 1000;

    /**
     * The price when the ad loaded, as getECPM() gives it; a field because a Kotlin caller reads
     * it as "eCPM", a name no Java getter yields.
     */
    public int eCPM;

    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelayMs;
    private final String token;
    private boolean loaded;
    private boolean shown;
    private boolean ended;
    private long expireTimestamp;
    private String requestId;
    private FrameLayout view;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this(context, posId, listener, 0, null);
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelayMs) {
        this(context, posId, listener, fetchDelayMs, null);
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelayMs, String token) {
        this.posId = posId;
        this.listener = listener;
        this.fetchDelayMs = fetchDelayMs;
        this.token = token;
    }

    public void fetchAdOnly() {
        final boolean ok = StandIn.load("splash", posId);
        StandIn.post(() -> {
            loaded = ok;
            if (ok) {
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                requestId = UUID.randomUUID().toString();
                eCPM = getECPM();
            }
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onADLoaded(expireTimestamp);
            } else {
                listener.onNoAD(StandIn.noIdError());
            }
        });
    }

    public boolean isValid() {
        return loaded && !shown && SystemClock.elapsedRealtime() < expireTimestamp;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || shown || container == null) {
            final String message = container == null ? "container is null" : "ad is not loaded or already shown";
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onNoAD(new AdError(StandIn.NO_SHOW_CODE, message));
                }
            });
            return;
        }
        shown = true;
        Context context = container.getContext();
        view = new FrameLayout(context);
        StandIn.fill(view, StandIn.adView(context, posId, this::click), StandIn.control(context, "skip", this::skip));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(() -> {
            if (!ended && listener != null) {
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(SHOW_MS);
            }
        });
        tick(SHOW_MS);
    }

    /** One second later: the next tick, or the end when the time is up. */
    private void tick(final long left) {
        StandIn.postDelayed(() -> {
            if (ended) {
                return;
            }
            long rest = left - TICK_MS;
            if (rest > 0) {
                if (listener != null) {
                    listener.onADTick(rest);
                }
                tick(rest);
            } else if (end() && listener != null) {
                listener.onADTick(0);
                listener.onADDismissed();
            }
        }, TICK_MS);
    }

    private void click() {
        if (!ended && listener != null) {
            listener.onADClicked();
        }
    }

    private void skip() {
        if (end() && listener != null) {
            listener.onADDismissed();
        }
    }

    /** Ends the shown splash once: removes its view; false when it had already ended. */
    private boolean end() {
        if (ended || view == null) {
            return false;
        }
        ended = true;
        StandIn.remove(view);
        return true;
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        if (requestId != null) {
            info.put("request_id", requestId);
        }
        return info;
    }

    public String getECPMLevel() {
        return String.valueOf(getECPM());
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
}
