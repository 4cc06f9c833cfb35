/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Shared helpers of this stand-in, not SDK API. */
package com.ubix.ssp.open;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class UBiXStandIn {
    public static final int ERROR_NO_POS_ID = 1001;
    public static final int ERROR_NOT_READY = 1002;
    public static final long SPLASH_MILLIS = 5000L;

    private UBiXStandIn() {
    }

    public static void log(String what) {
        System.out.println("[ubix] " + what);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Bidding price of a position id: system property ubix.price.&lt;id&gt;, else 0. */
    public static double price(String posId) {
        // Bids come from a JVM system property, not from the ad service. For example,
        // -Dubix.price.p1=2.5 makes position p1 bid 2.5, and a blank or unparsable value gives 0.
        String value = System.getProperty("ubix.price." + posId);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String biddingToken(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return "";
        }
        // The token is made locally from the position id and the current nanoTime, not issued by
        // the ad service. An empty id gives an empty token.
        return "ubix:" + posId + ":" + Long.toHexString(System.nanoTime());
    }

    /** A frame holding the "ad" text view; controls are added with {@link #addControl}. */
    public static FrameLayout adFrame(Context context, String posId, View.OnClickListener onAd) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("UBiX ad " + posId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF3F51B5);
        ad.setContentDescription("ad");
        ad.setOnClickListener(onAd);
        frame.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /** Adds a small control (contentDescription "close" or "skip") at the frame's top end. */
    public static View addControl(FrameLayout frame, String description, String text, View.OnClickListener onClick) {
        TextView control = new TextView(frame.getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x99000000);
        control.setPadding(dp(frame.getContext(), 8), dp(frame.getContext(), 4), dp(frame.getContext(), 8), dp(frame.getContext(), 4));
        control.setContentDescription(description);
        control.setOnClickListener(onClick);
        frame.addView(control, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return control;
    }

    /** Adds a full-screen overlay to the activity's content view; null when there is none. */
    public static FrameLayout showOverlay(Activity activity, String posId, View.OnClickListener onAd, View.OnClickListener onClose) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return null;
        }
        FrameLayout overlay = adFrame(activity, posId, onAd);
        addControl(overlay, "close", "\u00d7", onClose);
        ((ViewGroup) content).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static void detach(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
