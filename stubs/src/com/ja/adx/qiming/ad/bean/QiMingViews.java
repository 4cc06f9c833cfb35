/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Shared helpers of this stand-in, not SDK API. */
package com.ja.adx.qiming.ad.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class QiMingViews {
    static final long SPLASH_MILLIS = 5000;
    private static final int COLOUR = 0xFF3366CC;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private QiMingViews() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static void postDelayed(Runnable r, long millis) {
        MAIN.postDelayed(r, millis);
    }

    static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    static TextView adView(Context context, String posId, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("QiMing ad " + posId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(COLOUR);
        view.setContentDescription("ad");
        view.setOnClickListener(onClick);
        return view;
    }

    static TextView control(Context context, String text, String description, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setContentDescription(description);
        view.setOnClickListener(onClick);
        return view;
    }

    /** A frame holding the "ad" view and one small control in its top right corner. */
    static FrameLayout frame(Context context, View ad, View control) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(control, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        return frame;
    }

    /**
     * Adds an overlay with the "ad" view and a "close" control to the activity's content view.
     * Tapping "ad" runs onClick; the first tap on "close" removes the overlay and runs onClose.
     * Returns false when the activity has no content view.
     */
    static boolean overlay(Activity activity, String posId, final Runnable onClick, final Runnable onClose) {
        View found = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(found instanceof ViewGroup)) {
            return false;
        }
        final ViewGroup content = (ViewGroup) found;
        final FrameLayout[] holder = new FrameLayout[1];
        TextView ad = adView(activity, posId, v -> onClick.run());
        TextView close = control(activity, "X", "close", v -> {
            if (holder[0].getParent() == content) {
                content.removeView(holder[0]);
                onClose.run();
            }
        });
        holder[0] = frame(activity, ad, close);
        content.addView(holder[0], new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
