/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The show of a full-screen kind (full-screen video, reward video): once, on the main thread, as
 * an overlay on the Activity's content view; a second call, or one without an Activity to show in,
 * does nothing. Show is reported after it; its "close" control runs the kind's end reports once and
 * removes it.
 */
final class FullScreenShow {
    private final Context context;
    private final String codeId;
    private FrameLayout overlay;
    private boolean shown;

    FullScreenShow(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    void show(final Activity activity, final Runnable onShow, final Runnable onClick, final Runnable onClose) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TTAdSdk.post(() -> show(activity, onShow, onClick, onClose));
            return;
        }
        if (shown) {
            return;
        }
        overlay = TTAdSdk.overlay(activity, context, codeId, v -> onClick.run(), v -> {
            if (overlay != null) {
                onClose.run();
                TTAdSdk.remove(overlay);
                overlay = null;
            }
        });
        if (overlay == null) {
            return;
        }
        shown = true;
        TTAdSdk.post(onShow);
    }
}
