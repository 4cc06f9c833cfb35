/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An express (template) ad: banner, draw or native. Its view is a frame with the "ad" text and a
 * "close" control; render() posts render success, and the show is reported once the view has a
 * parent (or, failing that, once it is attached to a window).
 */
public class TTNativeExpressAd {

    /** Interaction type reported with show and click: a landing page. */
    private static final int INTERACTION_TYPE = 3;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final String codeId;
    private final float width;
    private final float height;
    private final Map<String, Object> mediaExtraInfo;
    private final FilterWord filterWord = new FilterWord("0", "Not interested");
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTDislikeDialogAbstract dislikeDialog;
    private int slideIntervalTime;
    private boolean canInterruptVideoPlay;
    private boolean shown;
    private boolean destroyed;

    TTNativeExpressAd(Context context, String codeId, float width, float height) {
        this.context = context;
        this.codeId = codeId;
        this.width = width;
        this.height = height;
        this.mediaExtraInfo = TTAdSdk.mediaExtra(codeId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public View getExpressAdView() {
        if (view == null) {
            view = TTAdSdk.frame(context, codeId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!destroyed && listener != null) {
                        listener.onAdClicked(view, INTERACTION_TYPE);
                    }
                }
            }, "close", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dislike();
                }
            });
        }
        return view;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo() {
            @Override
            public List<FilterWord> getFilterWords() {
                return Collections.singletonList(filterWord);
            }
        };
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored in this stub; the real SDK shows its built-in dislike dialog in it.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    /**
     * Only stored in this stub, so nothing rotates; in the real SDK it sets the banner carousel
     * interval.
     */
    public void setSlideIntervalTime(int intervalMs) {
        this.slideIntervalTime = intervalMs;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        this.canInterruptVideoPlay = canInterrupt;
    }

    public void render() {
        final View adView = getExpressAdView();
        // Rendering always succeeds here and reports the requested size; the real SDK renders
        // asynchronously and can call onRenderFail.
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (listener != null) {
                    listener.onRenderSuccess(adView, width, height);
                }
                TTAdSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        showWhenPlaced(adView);
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private void showWhenPlaced(View adView) {
        if (adView.getParent() != null) {
            reportShow();
            return;
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                reportShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void reportShow() {
        if (shown || destroyed) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onAdShow(view, INTERACTION_TYPE);
        }
    }

    /** The close control: a custom dislike dialog is shown if set, else the callback gets one choice. */
    private void dislike() {
        if (destroyed) {
            return;
        }
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        // With no custom dialog this stub chooses the single filter word at once, while the real
        // SDK waits for the user to pick in its dialog.
        if (dislikeCallback != null) {
            dislikeCallback.onShow();
            dislikeCallback.onSelected(0, filterWord.getName(), false);
        }
    }
}
