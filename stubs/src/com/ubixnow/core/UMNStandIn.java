/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Shared helpers of this stand-in, not SDK API. */
package com.ubixnow.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class UMNStandIn {
    public static final String ERROR_NO_SLOT_ID = "1001";
    public static final String ERROR_NOT_READY = "1002";
    public static final long SPLASH_MILLIS = 5000L;

    private UMNStandIn() {
    }

    public static void log(String what) {
        System.out.println("[ubixnow] " + what);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A frame holding the "ad" text view; controls are added with {@link #addControl}. */
    public static FrameLayout adFrame(Context context, String slotId, View.OnClickListener onAd) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("UBiX Now ad " + slotId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF009688);
        ad.setContentDescription("ad");
        ad.setOnClickListener(onAd);
        frame.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /** Adds a small control (contentDescription "close" or "skip") at the frame's top end. */
    public static View addControl(FrameLayout frame, String description, String text, View.OnClickListener onClick) {
        Context context = frame.getContext();
        TextView control = new TextView(context);
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x99000000);
        control.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));
        control.setContentDescription(description);
        control.setOnClickListener(onClick);
        frame.addView(control, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return control;
    }

    /** Adds a full-screen overlay to the activity's content view; null when there is none. */
    public static FrameLayout showOverlay(Activity activity, String slotId, View.OnClickListener onAd, View.OnClickListener onClose) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return null;
        }
        FrameLayout overlay = adFrame(activity, slotId, onAd);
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
