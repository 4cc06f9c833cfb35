/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

/** Loads one ad per request for a positive position id; any other id gets onError. All results are posted. */
public class KsLoadManager {

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }

    public interface InterstitialAdListener {
        void onInterstitialAdLoad(List<KsInterstitialAd> adList);

        void onError(int code, String msg);

        void onRequestResult(int adNumber);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> adList);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    public interface DrawAdListener {
        void onDrawAdLoad(List<KsDrawAd> adList);

        void onError(int code, String msg);
    }

    KsLoadManager() {
    }

    /**
     * Ignores the scene's adNum, width and splash extra data, and no request leaves the device,
     * unlike the real SDK, which fetches ads from its servers.
     */
    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        final long posId = posId(scene);
        if (!loadable("splash", posId)) {
            KsStandIn.post(() -> listener.onError(KsStandIn.ERROR_CODE, KsStandIn.ERROR_MSG));
            return;
        }
        final KsSplashScreenAd ad = new KsSplashScreenAd(posId);
        KsStandIn.post(() -> {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(ad);
        });
    }

    public void loadInterstitialAd(KsScene scene, final InterstitialAdListener listener) {
        final long posId = posId(scene);
        if (!loadable("interstitial", posId)) {
            KsStandIn.post(() -> listener.onError(KsStandIn.ERROR_CODE, KsStandIn.ERROR_MSG));
            return;
        }
        final List<KsInterstitialAd> ads = Collections.singletonList(new KsInterstitialAd(posId));
        KsStandIn.post(() -> {
            listener.onRequestResult(ads.size());
            listener.onInterstitialAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        final long posId = posId(scene);
        if (!loadable("fullscreen", posId)) {
            KsStandIn.post(() -> listener.onError(KsStandIn.ERROR_CODE, KsStandIn.ERROR_MSG));
            return;
        }
        final List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd(posId));
        KsStandIn.post(() -> {
            listener.onFullScreenVideoResult(ads);
            listener.onFullScreenVideoAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        final long posId = posId(scene);
        if (!loadable("reward", posId)) {
            KsStandIn.post(() -> listener.onError(KsStandIn.ERROR_CODE, KsStandIn.ERROR_MSG));
            return;
        }
        final List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd(posId));
        KsStandIn.post(() -> {
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadConfigFeedAd(KsScene scene, final FeedAdListener listener) {
        final long posId = posId(scene);
        if (!loadable("feed", posId)) {
            KsStandIn.post(() -> listener.onError(KsStandIn.ERROR_CODE, KsStandIn.ERROR_MSG));
            return;
        }
        final List<KsFeedAd> ads = Collections.singletonList(new KsFeedAd(posId));
        KsStandIn.post(() -> listener.onFeedAdLoad(ads));
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        final long posId = posId(scene);
        if (!loadable("draw", posId)) {
            KsStandIn.post(() -> listener.onError(KsStandIn.ERROR_CODE, KsStandIn.ERROR_MSG));
            return;
        }
        final List<KsDrawAd> ads = Collections.singletonList(new KsDrawAd(posId));
        KsStandIn.post(() -> listener.onDrawAdLoad(ads));
    }

    /** A bidding token for the scene's position id, or null when the id is not a valid one. */
    public String getBidRequestTokenV2(KsScene scene) {
        long posId = posId(scene);
        if (posId <= 0) {
            return null;
        }
        // Built locally from the app id and position id, unlike the real SDK, whose token is
        // opaque and produced by its own code.
        return "ks-token-" + KsAdSDK.getAppId() + "-" + posId;
    }

    private static long posId(KsScene scene) {
        return scene == null ? 0 : scene.posId;
    }

    private static boolean loadable(String kind, long posId) {
        boolean ok = posId > 0;
        KsStandIn.print("load " + kind + " " + posId + (ok ? " ok" : " error " + KsStandIn.ERROR_CODE));
        return ok;
    }
}
