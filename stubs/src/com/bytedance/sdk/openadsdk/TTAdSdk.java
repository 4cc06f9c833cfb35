/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();
    private static final AtomicInteger REQUESTS = new AtomicInteger();
    private static volatile TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        ready = false;
    }

    /** Reports the outcome of the last init on the main thread: success when it carried an app id. */
    public static void start(final Callback callback) {
        final TTAdConfig current = config;
        post(new Runnable() {
            @Override
            public void run() {
                if (current == null || TextUtils.isEmpty(current.appId)) {
                    String message = current == null ? "init not called" : "appId is empty";
                    ready = false;
                    print("init fail 4000 " + message);
                    if (callback != null) {
                        callback.fail(4000, message);
                    }
                    return;
                }
                ready = true;
                print("init " + current.appId + " ok");
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static boolean isSdkReady() {
        return ready;
    }

    // ---- shared helpers of this stand-in (not SDK API) ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    static void print(String what) {
        System.out.println("[csj] " + what);
    }

    /** The bidding price for a code id: system property csj.price.&lt;id&gt; as a number, else 0. */
    static Number price(String codeId) {
        String value = System.getProperty("csj.price." + codeId);
        if (value == null) {
            return 0;
        }
        try {
            double d = Double.parseDouble(value.trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return 0;
            }
            if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
                return (int) d;
            }
            return d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Media extra info of a loaded ad: its request id and price. */
    static Map<String, Object> mediaExtra(String codeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("request_id", "csj-" + codeId + "-" + REQUESTS.incrementAndGet());
        map.put("price", price(codeId));
        return map;
    }

    static TextView adView(Context context, String codeId) {
        TextView text = new TextView(context);
        text.setText("CSJ ad " + codeId);
        text.setBackgroundColor(Color.rgb(0xE8, 0x45, 0x3C));
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setContentDescription("ad");
        return text;
    }

    /** A small square control (close, skip) for the top right corner of a FrameLayout. */
    static View control(Context context, String description) {
        View view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        view.setContentDescription(description);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return view;
    }

    /** A frame holding the "ad" view (filling it) and one control. */
    static FrameLayout frame(Context context, String codeId, View.OnClickListener onAd,
                             String controlDescription, View.OnClickListener onControl) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = adView(context, codeId);
        ad.setOnClickListener(onAd);
        frame.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View control = control(context, controlDescription);
        control.setOnClickListener(onControl);
        frame.addView(control);
        return frame;
    }

    /**
     * Adds a full-screen overlay (the "ad" view and a "close" control) to the content view of the
     * given Activity, or of the ad's own Context if that is an Activity. Returns null when there is
     * no Activity to show in.
     */
    static FrameLayout overlay(Activity activity, Context adContext, String codeId,
                               View.OnClickListener onAd, View.OnClickListener onClose) {
        Activity host = activity != null ? activity
                : adContext instanceof Activity ? (Activity) adContext : null;
        if (host == null) {
            return null;
        }
        ViewGroup content = host.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        FrameLayout frame = frame(host, codeId, onAd, "close", onClose);
        content.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
