/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. The stand-in's own shared workings (no SDK type). */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** Printing, prices, main-thread posting and the plain views every Baidu stand-in ad shows. */
final class StandIn {
    static final int NO_ID_CODE = 10001;
    static final String NO_ID_MESSAGE = "placeId is empty";
    static final int NO_SHOW_CODE = 10002;

    private StandIn() {
    }

    static void print(String what) {
        System.out.println("[baidu] " + what);
    }

    static boolean isEmpty(String id) {
        return id == null || id.trim().isEmpty();
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** Prints the outcome of a load; true when the id lets the load deliver an ad. */
    static boolean load(String kind, String placeId) {
        if (isEmpty(placeId)) {
            print("load " + kind + " " + (placeId == null ? "null" : "\"" + placeId + "\"") + " error "
                    + NO_ID_CODE + " " + NO_ID_MESSAGE);
            return false;
        }
        print("load " + kind + " " + placeId + " ok");
        return true;
    }

    /** The price set by "set baidu.price.<id> N", written as the SDK writes an ECPM level. */
    static String priceLevel(String placeId) {
        String value = System.getProperty("baidu.price." + placeId);
        double price = 0;
        if (value != null) {
            try {
                price = Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                price = 0;
            }
        }
        return price == Math.rint(price) && !Double.isInfinite(price)
                ? String.valueOf((long) price) : String.valueOf(price);
    }

    static void win(String placeId, Map<String, Object> info, BiddingListener listener) {
        Object price = info == null ? null : info.get("ecpm");
        print("win " + placeId + " price=" + price + " " + info);
        answer(listener);
    }

    static void loss(String placeId, Map<String, Object> info, BiddingListener listener) {
        Object price = info == null ? null : info.get("ecpm");
        Object reason = info == null ? null : info.get("reason");
        print("loss " + placeId + " price=" + price + " reason=" + reason + " " + info);
        answer(listener);
    }

    private static void answer(final BiddingListener listener) {
        if (listener != null) {
            post(() -> listener.onBiddingResult(true, "ok", new HashMap<String, Object>()));
        }
    }

    /** The ad itself: a coloured text view marked "ad" whose tap runs onClick. */
    static TextView adView(Context context, String placeId, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("Baidu ad " + placeId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2B5CE6);
        view.setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        view.setContentDescription("ad");
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    /** A small control ("close", "skip") on top of the ad. */
    static TextView control(Context context, String description, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(description);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF333333);
        view.setPadding(12, 6, 12, 6);
        view.setContentDescription(description);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    /** A plain frame holding the ad view and, when given, a control in its top right corner. */
    static FrameLayout frame(Context context, View ad, View control) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (control != null) {
            frame.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /** Lays a full-screen ad over the activity's content; null when the activity has none. */
    static FrameLayout overlay(Activity activity, String placeId, Runnable onClick, Runnable onClose) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        FrameLayout overlay = frame(activity, adView(activity, placeId, onClick),
                control(activity, "close", onClose));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    static void remove(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /** Runs report (posted) once the view is in a container or window: now, or when attached. */
    static void whenShown(View view, final Runnable report) {
        if (view.getParent() != null || view.isAttachedToWindow()) {
            post(report);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(report);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
