/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Shared helpers of this stand-in, not SDK API. */
package com.kwad.sdk.api;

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

final class KsStandIn {
    static final int ERROR_CODE = 40003;
    static final String ERROR_MSG = "invalid posId";
    static final long SPLASH_MILLIS = 5000;
    static final int COLOUR = 0xFFFF5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private KsStandIn() {
    }

    static void print(String what) {
        System.out.println("[ks] " + what);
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

    /** Price from the system property ks.price.<posId>, else 0. */
    static int price(long posId) {
        String value = System.getProperty("ks.price." + posId);
        if (value == null) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The given context, else the one the SDK was initialised with. */
    static Context context(Context given) {
        return given != null ? given : KsAdSDK.appContext;
    }

    static TextView adView(Context context, long posId, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("KS ad " + posId);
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

    /** A frame holding the "ad" view and, when given, one small control in its top right corner. */
    static FrameLayout frame(Context context, View ad, View control) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (control != null) {
            frame.addView(control, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /** The content view of the activity, or null when there is none. */
    static ViewGroup content(Activity activity) {
        if (activity == null) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        return content instanceof ViewGroup ? (ViewGroup) content : null;
    }

    /**
     * Adds an overlay with the "ad" view and a "close" control to the activity's content view.
     * Tapping "ad" runs onClick; the first tap on "close" removes the overlay and runs onClose.
     * Returns false when the activity has no content view.
     */
    static boolean overlay(Activity activity, long posId, final Runnable onClick, final Runnable onClose) {
        final ViewGroup content = content(activity);
        if (content == null) {
            return false;
        }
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

    static void bidWin(long posId, int bidEcpm, int highestLossEcpm) {
        print("win " + posId + " price=" + bidEcpm + " lossPrice=" + highestLossEcpm);
    }

    static void bidLoss(long posId, int code, Object reason) {
        print("loss " + posId + " code=" + code + " " + reason);
    }
}
