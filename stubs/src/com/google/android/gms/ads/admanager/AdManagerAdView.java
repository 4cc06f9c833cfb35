/* Stand-in for Google Mobile Ads (play-services-ads): an ad service, not rebuilt here. Called members only. */
package com.google.android.gms.ads.admanager;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import java.util.UUID;

/**
 * The banner view itself. loadAd fills it with the ad and a "close" control (or reports a load
 * error for an empty ad unit id); the impression is reported once the loaded view is attached to a
 * window. Close empties the banner and reports onAdClosed.
 */
public class AdManagerAdView extends FrameLayout {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request argument is ignored and nothing is fetched: after a main-thread post, a
     * placeholder ad for any non-empty unit id is built locally, while the real view requests an
     * ad from the ad server using the request.
     */
    public void loadAd(AdManagerAdRequest request) {
        final String unitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    System.out.println("[google] load " + unitId + " error " + ERROR_CODE_INVALID_REQUEST);
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id"));
                    }
                    return;
                }
                fill(unitId);
                responseInfo = new ResponseInfo(UUID.randomUUID().toString(), unitId);
                loaded = true;
                System.out.println("[google] load " + unitId + " ok");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            }
        });
    }

    private void fill(String unitId) {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Google ad " + unitId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF4285F4);
        ad.setContentDescription("ad");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
        if (adSize != null) {
            ad.setMinimumWidth(dp(adSize.getWidth()));
            ad.setMinimumHeight(dp(adSize.getHeight()));
        }
        addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This close control exists only in this stub, since a real banner has none; here a tap
        // empties the view and reports onAdClosed.
        TextView close = new TextView(getContext());
        close.setText("close");
        close.setContentDescription("close");
        close.setOnClickListener(v -> {
            if (!destroyed && adListener != null) {
                removeAllViews();
                adListener.onAdClosed();
            }
        });
        addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            reportImpression();
        }
    }

    private void reportImpression() {
        if (impressed || destroyed) {
            return;
        }
        impressed = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdImpression();
                }
            }
        });
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
