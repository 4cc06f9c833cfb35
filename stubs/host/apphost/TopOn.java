/*
 * The host's TopOn (AnyThink) part: what the mediation SDK does with a custom network adapter. It
 * builds the adapter by class name, gives it the server and local extras, loads it (or asks for a
 * bid), shows it, passes on the auction's notices and destroys it, printing every event the
 * adapter reports through the stand-in's listeners as "[topon] KIND EVENT".
 */
package apphost;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.banner.unitgroup.api.CustomBannerEventListener;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.AdError;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeEventListener;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays, one script command at a time, the steps TopOn's mediation SDK takes on its own for a
 * custom adapter: loading, bidding, showing, the auction's notices and destroying each happen only
 * when the script asks for them, with one adapter kept for each kind.
 */
public class TopOn {
    private final Host host;
    /** One adapter a kind (splash, banner, native, reward), as a placement holds it. */
    private final Map<String, ATBaseAdAdapter> adapters = new HashMap<>();
    private final Map<String, BaseAd> nativeAds = new HashMap<>();
    private final Map<String, ATBiddingNotice> notices = new HashMap<>();
    private final Map<String, Double> prices = new HashMap<>();

    public TopOn(Host host) {
        this.host = host;
    }

    /**
     * topon load KIND CLASS SERVER-JSON [LOCAL-JSON] | topon bid KIND CLASS SERVER-JSON [LOCAL-JSON]
     * | topon show KIND | topon win KIND | topon loss KIND CODE | topon display KIND | topon destroy KIND
     */
    public void play(String rest) throws Exception {
        String[] part = rest.split("\\s+", 5);
        String action = part[0];
        String kind = part[1];
        if (action.matches("win|loss|display") && !notices.containsKey(kind)) {
            host.print("[topon] " + kind + " no bid to notify");
            return;
        }
        switch (action) {
            case "load":
            case "bid": {
                ATBaseAdAdapter adapter = (ATBaseAdAdapter) Class.forName(part[2]).getDeclaredConstructor().newInstance();
                adapters.put(kind, adapter);
                adapter.mLoadListener = new ATCustomLoadListener() {
                    @Override
                    public void onAdCacheLoaded(BaseAd... baseAds) {
                        host.print("[topon] " + kind + " onAdLoaded");
                        if (baseAds != null && baseAds.length > 0) {
                            nativeAds.put(kind, baseAds[0]);
                        }
                    }

                    @Override
                    public void onAdLoadError(String errorCode, String errorMsg) {
                        host.print("[topon] " + kind + " onAdLoadError " + errorCode + " " + errorMsg);
                    }
                };
                Map<String, Object> server = map(part.length > 3 ? part[3] : "{}");
                Map<String, Object> local = map(part.length > 4 ? part[4] : "{}");
                Activity activity = host.topActivity();
                if (action.equals("load")) {
                    adapter.loadCustomNetworkAd(activity, server, local);
                } else {
                    ATBiddingListener listener = (ATBiddingResult result, BaseAd baseAd) -> {
                        host.print("[topon] " + kind + " bidding " + (result.isSuccess ? "success" : "fail")
                                + " price " + result.price + " " + result.currency);
                        notices.put(kind, result.biddingNotice);
                        prices.put(kind, result.price);
                        if (baseAd != null) {
                            nativeAds.put(kind, baseAd);
                        }
                    };
                    host.print("[topon] " + kind + " startBiddingRequest " + adapter.startBiddingRequest(activity, server, local, listener));
                }
                break;
            }
            case "show": show(kind, adapters.get(kind)); break;
            // The win notice's second price is always 80% of this adapter's own bid, a fixed value
            // rather than the price of another network in a real auction; for example, a bid of
            // 10.0 gives a second price of 8.0.
            case "win": notices.get(kind).notifyBidWin(prices.get(kind), prices.get(kind) * 0.8, new HashMap<>()); break;
            case "loss": {
                Map<String, Object> extra = new HashMap<>();
                extra.put("adn_id", 1);
                // The loss notice reports a winner bidding 1.5 times this adapter's price, with
                // reason "102" unless the script gives another code, and adn_id 1 in the extras;
                // all of these are fixed values, not the result of an auction.
                notices.get(kind).notifyBidLoss(part.length > 2 ? part[2] : "102", prices.get(kind) * 1.5, extra);
                break;
            }
            case "display": {
                ATBiddingNotice notice = notices.get(kind);
                // The display notice always reports the ad as shown, at this adapter's own bid
                // price.
                notice.notifyBidDisplay(true, prices.get(kind));
                break;
            }
            case "destroy":
                if (nativeAds.get(kind) instanceof CustomNativeAd) {
                    ((CustomNativeAd) nativeAds.remove(kind)).destroy();
                }
                adapters.remove(kind).destory();
                host.print("[topon] " + kind + " destroyed");
                break;
            default:
                host.print("[topon] unknown " + action);
        }
    }

    /** A container in the top activity's content, as an app gives TopOn one. */
    private ViewGroup container(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.setContentDescription("topon");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    private void show(String kind, ATBaseAdAdapter adapter) {
        Activity activity = host.topActivity();
        if (adapter instanceof CustomSplashAdapter) {
            CustomSplashAdapter splash = (CustomSplashAdapter) adapter;
            splash.mImpressionListener = new CustomSplashEventListener() {
                public void onSplashAdShow() { host.print("[topon] " + kind + " onAdShow"); }
                public void onSplashAdShowFail(AdError error) { host.print("[topon] " + kind + " onAdShowFail"); }
                public void onSplashAdClicked() { host.print("[topon] " + kind + " onAdClick"); }
                public void onSplashAdDismiss() { host.print("[topon] " + kind + " onAdDismiss"); }
                public void onDeeplinkCallback(boolean ok) { host.print("[topon] " + kind + " onDeeplink " + ok); }
            };
            host.print("[topon] " + kind + " isAdReady " + splash.isAdReady());
            splash.show(activity, container(activity));
        } else if (adapter instanceof CustomBannerAdapter) {
            CustomBannerAdapter banner = (CustomBannerAdapter) adapter;
            banner.mImpressionEventListener = new CustomBannerEventListener() {
                public void onBannerAdShow() { host.print("[topon] " + kind + " onAdShow"); }
                public void onBannerAdClicked() { host.print("[topon] " + kind + " onAdClick"); }
                public void onBannerAdClose() { host.print("[topon] " + kind + " onAdClose"); }
                public void onDeeplinkCallback(boolean ok) { host.print("[topon] " + kind + " onDeeplink " + ok); }
            };
            View view = banner.getBannerView();
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // TopOn's banner view spans its container's width
                container(activity).addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else if (adapter instanceof CustomRewardVideoAdapter) {
            CustomRewardVideoAdapter reward = (CustomRewardVideoAdapter) adapter;
            reward.mImpressionListener = new CustomRewardedVideoEventListener() {
                public void onRewardedVideoAdPlayStart() { host.print("[topon] " + kind + " onAdPlayStart"); }
                public void onRewardedVideoAdPlayEnd() { host.print("[topon] " + kind + " onAdPlayEnd"); }
                public void onRewardedVideoAdPlayFailed(String c, String m) { host.print("[topon] " + kind + " onAdPlayFailed " + c + " " + m); }
                public void onRewardedVideoAdClosed() { host.print("[topon] " + kind + " onAdClose"); }
                public void onRewardedVideoAdPlayClicked() { host.print("[topon] " + kind + " onAdClick"); }
                public void onReward() { host.print("[topon] " + kind + " onReward"); }
                public void onDeeplinkCallback(boolean ok) { host.print("[topon] " + kind + " onDeeplink " + ok); }
            };
            host.print("[topon] " + kind + " isAdReady " + reward.isAdReady());
            reward.show(activity);
        } else if (nativeAds.get(kind) instanceof CustomNativeAd) {
            // TopOn's native render: the ad's own container holding its media view, prepared
            CustomNativeAd ad = (CustomNativeAd) nativeAds.get(kind);
            ad.setNativeEventListener(new CustomNativeEventListener() {
                public void onAdImpression() { host.print("[topon] " + kind + " onAdImpression"); }
                public void onAdClicked() { host.print("[topon] " + kind + " onAdClick"); }
                public void onAdDislikeClick() { host.print("[topon] " + kind + " onAdDislike"); }
                public void onDeeplinkCallback(boolean ok) { host.print("[topon] " + kind + " onDeeplink " + ok); }
            });
            ViewGroup adContainer = ad.getCustomAdContainer();
            ad.prepare(adContainer, new ATNativePrepareInfo());
            View media = ad.getAdMediaView();
            if (media != null) {
                if (media.getParent() instanceof ViewGroup) {
                    ((ViewGroup) media.getParent()).removeView(media);
                }
                adContainer.addView(media);
            }
            container(activity).addView(adContainer);
            host.print("[topon] " + kind + " rendered " + (media != null));
        } else {
            host.print("[topon] " + kind + " nothing to show");
        }
    }

    private static Map<String, Object> map(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
