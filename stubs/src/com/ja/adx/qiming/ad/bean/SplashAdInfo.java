/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad.bean;

import android.content.Context;
import android.view.View;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.listener.SplashAdListener;

public class SplashAdInfo extends BaseAdInfo {
    private final Context context;
    private final SplashAdListener listener;
    private final Runnable timeOver = this::timeOver;
    private View view;
    private boolean rendered;
    private boolean ended;

    /** Made by the stand-in's SplashAd when an ad is received. */
    public SplashAdInfo(Context context, String posId, SplashAdListener listener) {
        super(posId);
        this.context = context;
        this.listener = listener;
    }

    /** The splash view: an "ad" view with a "skip" control. */
    public View getSplashAdView() {
        if (view == null) {
            View ad = QiMingViews.adView(context, posId, v -> {
                if (listener != null) {
                    listener.onAdClick(this);
                }
            });
            View skip = QiMingViews.control(context, "skip", "skip", v -> skip());
            view = QiMingViews.frame(context, ad, skip);
        }
        return view;
    }

    /** Reports the exposure (posted), then the close five seconds later unless skipped first. */
    public void render() {
        if (rendered || released) {
            return;
        }
        rendered = true;
        QiMingViews.post(() -> {
            if (listener != null) {
                listener.onAdExpose(this);
            }
            QiMingViews.postDelayed(timeOver, QiMingViews.SPLASH_MILLIS);
        });
    }

    @Override
    public void release() {
        super.release();
        QiMingViews.cancel(timeOver);
    }

    private void skip() {
        if (ended) {
            return;
        }
        ended = true;
        QiMingViews.cancel(timeOver);
        if (listener != null) {
            listener.onAdSkip(this);
        }
    }

    private void timeOver() {
        if (ended) {
            return;
        }
        ended = true;
        if (listener != null) {
            listener.onAdClose(this);
        }
    }
}
