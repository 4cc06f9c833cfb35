/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. The stand-in's own shared workings (no SDK type). */
package com.qq.e.comm.util;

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

import java.util.Map;

/** Printing, prices, main-thread posting and the plain views every GDT stand-in ad shows. */
public final class StandIn {
    public static final int NO_ID_CODE = 4001;
    public static final String NO_ID_MESSAGE = "posId is empty";
    public static final int NO_SHOW_CODE = 4014;

    private StandIn() {
    }

    public static void print(String what) {
        System.out.println("[gdt] " + what);
    }

    public static boolean isEmpty(String id) {
        return id == null || id.trim().isEmpty();
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** Prints the outcome of a load; true when the id lets the load deliver an ad. */
    public static boolean load(String kind, String posId) {
        if (isEmpty(posId)) {
            print("load " + kind + " " + (posId == null ? "null" : "\"" + posId + "\"") + " error "
                    + NO_ID_CODE + " " + NO_ID_MESSAGE);
            return false;
        }
        print("load " + kind + " " + posId + " ok");
        return true;
    }

    public static AdError noIdError() {
        return new AdError(NO_ID_CODE, NO_ID_MESSAGE);
    }

    /** The price set by "set gdt.price.<id> N" (whole units), else 0. */
    public static int price(String posId) {
        String value = System.getProperty("gdt.price." + posId);
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void win(String posId, Map<String, Object> info) {
        print("win " + posId + " price=" + get(info, "expectCostPrice")
                + " highestLossPrice=" + get(info, "highestLossPrice"));
    }

    public static void loss(String posId, Map<String, Object> info) {
        print("loss " + posId + " winPrice=" + get(info, "winPrice") + " lossReason=" + get(info, "lossReason")
                + " adnId=" + get(info, "adnId"));
    }

    private static Object get(Map<String, Object> info, String key) {
        return info == null ? null : info.get(key);
    }

    /** The ad itself: a coloured text view marked "ad" whose tap runs onClick. */
    public static TextView adView(Context context, String posId, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("GDT ad " + posId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1AAD19);
        view.setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        view.setContentDescription("ad");
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    /** A small control ("close", "skip") on top of the ad. */
    public static TextView control(Context context, String description, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(description);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF333333);
        view.setPadding(12, 6, 12, 6);
        view.setContentDescription(description);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    /** Puts the ad view and, when given, a control (top right corner) into the frame. */
    public static void fill(FrameLayout frame, View ad, View control) {
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (control != null) {
            frame.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    /** Lays a full-screen ad over the activity's content; null when the activity has none. */
    public static FrameLayout overlay(Activity activity, String posId, Runnable onClick, Runnable onClose) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        FrameLayout overlay = new FrameLayout(activity);
        fill(overlay, adView(activity, posId, onClick), control(activity, "close", onClose));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static void remove(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /** Runs report (posted) once the view is in a container or window: now, or when attached. */
    public static void whenShown(View view, final Runnable report) {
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
