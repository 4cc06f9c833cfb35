/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads. A slot with a code id gets one ad, an empty code id the error callback; either is
 * posted to the main thread.
 */
public class TTAdNative {

    private static final int ERROR_NO_CODE_ID = 40006;
    private static final String MESSAGE_NO_CODE_ID = "code id is empty";

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress("banner", adSlot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress("draw", adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpress("native", adSlot, listener);
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        final String codeId = codeId(adSlot);
        if (failed("fullscreen", codeId)) {
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_CODE_ID, MESSAGE_NO_CODE_ID);
                }
            });
            return;
        }
        final TTFullScreenVideoAd ad = new TTFullScreenVideoAd(context, codeId);
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(ad);
            }
        });
        // This stub reports the video as cached right after the load, with nothing downloaded. The
        // real SDK reports it once the video file is stored.
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        final String codeId = codeId(adSlot);
        if (failed("reward", codeId)) {
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_CODE_ID, MESSAGE_NO_CODE_ID);
                }
            });
            return;
        }
        final TTRewardVideoAd ad = new TTRewardVideoAd(context, codeId);
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
            }
        });
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }

    /** The timeout is not needed: the answer is always posted at once. */
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
        final String codeId = codeId(adSlot);
        if (failed("splash", codeId)) {
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashLoadFail(new CSJAdError(ERROR_NO_CODE_ID, MESSAGE_NO_CODE_ID));
                }
            });
            return;
        }
        final CSJSplashAd ad = new CSJSplashAd(codeId);
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadSuccess(ad);
            }
        });
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashRenderSuccess(ad);
            }
        });
    }

    private void loadExpress(String kind, AdSlot adSlot, final NativeExpressAdListener listener) {
        String codeId = codeId(adSlot);
        if (failed(kind, codeId)) {
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_CODE_ID, MESSAGE_NO_CODE_ID);
                }
            });
            return;
        }
        float width = adSlot.expressWidth > 0 ? adSlot.expressWidth : adSlot.imageWidth;
        float height = adSlot.expressHeight > 0 ? adSlot.expressHeight : adSlot.imageHeight;
        // This stub always gives exactly one ad, built locally at once, whatever the slot's ad
        // count. The real SDK asks its server and may return none or several.
        final List<TTNativeExpressAd> ads = new ArrayList<>();
        ads.add(new TTNativeExpressAd(context, codeId, width, height));
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    private static String codeId(AdSlot adSlot) {
        return adSlot == null ? null : adSlot.codeId;
    }

    /** Prints the load and tells whether it fails for want of a code id. */
    private static boolean failed(String kind, String codeId) {
        // In this stub only an empty code id fails. The real SDK also fails for reasons such as
        // unknown ids, network errors or no fill.
        if (TextUtils.isEmpty(codeId)) {
            TTAdSdk.print("load " + kind + " " + codeId + " fail " + ERROR_NO_CODE_ID + " " + MESSAGE_NO_CODE_ID);
            return true;
        }
        TTAdSdk.print("load " + kind + " " + codeId + " ok");
        return false;
    }
}
