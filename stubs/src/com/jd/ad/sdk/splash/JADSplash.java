/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.jd.ad.sdk.dl.model.JADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

/**
 * loadAd renders the splash and hands its view over in onRenderSuccess; the caller puts it into
 * its container. Once the view is attached to a window it reports exposure and counts down
 * 5 seconds (onCountdown every second, in milliseconds left); skip or the end of the countdown
 * reports onClose.
 */
public class JADSplash {
    private static final int ERROR_NO_SLOT_ID = 1001;
    private static final int SPLASH_MILLIS = 5000;
    private static final int TICK_MILLIS = 1000;

    private final Context context;
    private final String slotId;
    private JADSplashListener listener;
    private JADSplashCountDownListener countDownListener;
    private Handler timer;
    private int millisLeft = SPLASH_MILLIS;
    private boolean exposed;
    private boolean ended;
    private boolean destroyed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            millisLeft = Math.max(0, millisLeft - TICK_MILLIS);
            countDown();
            if (millisLeft == 0) {
                end();
            } else {
                timer.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public JADSplash(Context context, JADSlot slot) {
        this.context = context;
        this.slotId = slot == null ? null : slot.getSlotID();
    }

    public void setCountDownListener(JADSplashCountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void loadAd(JADSplashListener splashListener) {
        this.listener = splashListener;
        // The stub makes no network request: on the next main-thread turn, a non-empty slot id
        // always succeeds with a locally built view. The real SDK fetches the ad from its server
        // and can also fail for network or no-fill reasons.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(slotId)) {
                    System.out.println("[jd] load " + slotId + " error " + ERROR_NO_SLOT_ID);
                    listener.onLoadFailure(ERROR_NO_SLOT_ID, "slot id is empty");
                    return;
                }
                System.out.println("[jd] load " + slotId + " ok");
                listener.onLoadSuccess();
                listener.onRenderSuccess(createView());
            }
        });
    }

    /** Bidding price from the system property jd.price.&lt;slot id&gt;, else 0. */
    public JADExtra getJADExtra() {
        // The price here is read from a system property, or 0 when it is unset or not a number,
        // with any fraction cut off. The real SDK reports the bidding price of the loaded ad.
        String value = System.getProperty("jd.price." + slotId);
        double price = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                price = Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                price = 0;
            }
        }
        return new JADExtra((int) price);
    }

    public void destroy() {
        destroyed = true;
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
    }

    private View createView() {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("JD ad " + slotId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFFE53935);
        ad.setContentDescription("ad");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && !ended) {
                    listener.onClick();
                }
            }
        });
        frame.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(context);
        skip.setText("skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x99000000);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        skip.setPadding(pad, pad / 2, pad, pad / 2);
        skip.setContentDescription("skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end();
            }
        });
        frame.addView(skip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        frame.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return frame;
    }

    private void start() {
        if (exposed || destroyed) {
            return;
        }
        exposed = true;
        timer = new Handler(Looper.getMainLooper());
        timer.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                listener.onExposure();
                countDown();
            }
        });
        timer.postDelayed(tick, TICK_MILLIS);
    }

    private void countDown() {
        if (!destroyed && !ended && countDownListener != null) {
            countDownListener.onCountdown(millisLeft);
        }
    }

    private void end() {
        if (ended || destroyed) {
            return;
        }
        ended = true;
        if (timer != null) {
            timer.removeCallbacks(tick);
        }
        listener.onClose();
    }
}
