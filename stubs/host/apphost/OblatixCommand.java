/*
 * The host's `oblatix` command: the supplier SDK's public calls that neither the ad SDK nor the
 * TopOn adapters reach, made as an app would make them, each result printed as "[oblatix] TAG ...".
 *   oblatix intl on|off             OblatixAdSdk.isIntl: the SDK's international environment
 *   oblatix init MEDIA-ID           OblatixAdSdk.init with the config the ad SDK's OblatixUtils builds
 *   oblatix loadNativeAd TAG SLOT   OblatixAdEngine.loadNativeAd into a new container
 *   oblatix loadSplash TAG SLOT     OblatixAdEngine.loadSplashAd, load only
 *   oblatix splash TAG SLOT         OblatixAdEngine.loadSplashAd into a new container, shown once loaded
 *   oblatix loadBanner TAG SLOT     OblatixAdEngine.loadBannerAd into a new container
 *   oblatix showAd TAG              OblatixAdEngine.showAd into a new container
 *   oblatix closeAd TAG             OblatixAdSdk.closeAd on the engine's container
 *   oblatix clickEye TAG            SplashClickEyeManager: the ended splash shrinks into the small window
 */
package apphost;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.em.ads.supplier.oblatix.SimplePrivacyConfig;
import com.oblatix.adsdk.app.OblatixAdSdk;
import com.oblatix.adsdk.app.OblatixAdSdkConfig;
import com.oblatix.adsdk.biz.core.OblatixAdEngine;
import com.oblatix.adsdk.biz.core.SplashClickEyeManager;
import com.oblatix.adsdk.callback.AdSdkCallBack;
import com.oblatix.adsdk.biz.param.OblatixAdParam;

import java.util.HashMap;
import java.util.Map;

final class OblatixCommand {
    private static final Map<String, OblatixAdEngine> engines = new HashMap<>();
    private static final Map<String, ViewGroup> containers = new HashMap<>();

    static void run(Host host, String rest) {
        String[] word = rest.split("\\s+");
        String tag = word.length > 1 ? word[1] : "";
        switch (word[0]) {
            case "init":
                host.print("[oblatix] init " + OblatixAdSdk.INSTANCE.init(host.topActivity().getApplication(),
                        new OblatixAdSdkConfig.Builder().setMediaId(tag).setDebug(false)
                                .setPrivacyConfig(new SimplePrivacyConfig()).isTest(false).build()));
                break;
            case "intl":
                OblatixAdSdk.INSTANCE.setIntl(tag.equals("on"));
                break;
            case "loadNativeAd":
                engine(host, tag).loadNativeAd(container(host, tag), param(host, tag, word[2]));
                break;
            case "loadSplash":
                engine(host, tag).loadSplashAd(param(host, tag, word[2]));
                break;
            case "splash":
                engine(host, tag).loadSplashAd(container(host, tag), param(host, tag, word[2]));
                break;
            case "loadBanner":
                engine(host, tag).loadBannerAd(container(host, tag), param(host, tag, word[2]));
                break;
            case "showAd":
                engines.get(tag).showAd(container(host, tag), callBack(host, tag));
                break;
            case "closeAd":
                OblatixAdSdk.INSTANCE.closeAd(containers.get(tag));
                host.print("[oblatix] " + tag + " container holds " + containers.get(tag).getChildCount() + " views");
                break;
            case "clickEye":
                host.print("[oblatix] " + tag + " click-eye supported " + SplashClickEyeManager.INSTANCE.isSupportSplashClickEye());
                SplashClickEyeManager.INSTANCE.startSplashClickEyeAnimation(host.topActivity(), null, new SplashClickEyeManager.ISplashClickEyeListener() {
                    @Override public void onAnimationStart() { host.print("[oblatix] " + tag + " click-eye start"); }
                    @Override public void onAnimationEnd() { host.print("[oblatix] " + tag + " click-eye end"); }
                    @Override public void onError(String msg) { host.print("[oblatix] " + tag + " click-eye error " + msg); }
                });
                break;
            default:
                throw new IllegalArgumentException("unknown oblatix command: " + rest);
        }
    }

    private static OblatixAdEngine engine(Host host, String tag) {
        OblatixAdEngine engine = new OblatixAdEngine(host.topActivity());
        engines.put(tag, engine);
        return engine;
    }

    private static ViewGroup container(Host host, String tag) {
        FrameLayout container = new FrameLayout(host.topActivity());
        ((ViewGroup) host.topActivity().findViewById(android.R.id.content)).addView(container,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containers.put(tag, container);
        return container;
    }

    private static OblatixAdParam param(Host host, String tag, String slot) {
        return new OblatixAdParam.Builder(0).setSlotId(slot).callBack(callBack(host, tag)).coldMode(false).build();
    }

    private static AdSdkCallBack callBack(Host host, String tag) {
        return new AdSdkCallBack() {
            @Override public void onAdLoaded() { host.print("[oblatix] " + tag + " loaded"); }
            @Override public void onAdFail(int code, String message) { host.print("[oblatix] " + tag + " fail " + code + " " + message); }
            @Override public void onAdEmpty() { host.print("[oblatix] " + tag + " empty"); }
            @Override public void onAdExposed() { host.print("[oblatix] " + tag + " exposed"); }
            @Override public void onAdClick() { host.print("[oblatix] " + tag + " click"); }
            @Override public void onAdSkip() { host.print("[oblatix] " + tag + " skip"); }
            @Override public void onAdCountDownFinish() { host.print("[oblatix] " + tag + " countdown finished"); }
            @Override public void onSplashAdClose(boolean finished) { host.print("[oblatix] " + tag + " splash closed " + finished); }
            @Override public boolean onAdClose(View view) { host.print("[oblatix] " + tag + " closed"); return super.onAdClose(view); }
        };
    }
}
