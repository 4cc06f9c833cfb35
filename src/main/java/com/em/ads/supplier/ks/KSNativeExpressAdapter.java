/*
 * Wraps a kwad SDK feed ad as a native express adapter. doLoad runs KSUtil.initSdk and, in its
 * success callback, requests one config feed ad; loadListener stores the first ad in adInfo and
 * reports success or failure. doShow needs that stored ad: it attaches showListener, builds the
 * feed view, hands it to setting and adds it to the container. The bidding methods report prices
 * back to the stored ad, and doDestroy drops it, after which getECPM returns 0 and the bidding
 * calls do nothing.
 */
package com.em.ads.supplier.ks;

import android.app.Activity;
import android.view.View;

import com.em.ads.c.NativeExpressAdapter;
import com.em.ads.core.nati.NativeExpressSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.lang.ref.SoftReference;
import java.util.List;

public class KSNativeExpressAdapter extends NativeExpressAdapter {
    private static final String TAG = "KSNativeExpressAdapter";
    private KsFeedAd adInfo;
    /**
     * Kept as its own public field alongside the copy passed to the superclass; doShow reads it to
     * register the view and report render success.
     */
    public NativeExpressSetting setting;

    public KSNativeExpressAdapter(SoftReference<Activity> soft, NativeExpressSetting setting) {
        super(soft, setting);
        this.setting = setting;
    }

    @Override
    protected void doLoad() {
        KSUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void successOnMain() {
                int containerWidthPx = setting.getContainerWidthPx();
                EmLog.d(TAG, "ks#doLoad：sdkSupplier=" + sdkSupplier + ",containerWidthPx=" + containerWidthPx);
                // adNum(1) asks for a single ad, and onFeedAdLoad only ever uses element 0 of the
                // returned list.
                KsScene scene = new KsScene.Builder(KSUtil.getAppId(sdkSupplier)).adNum(1).build();
                // Width is applied only when positive; 0 or a negative value leaves the scene
                // without a width, so the SDK's default applies.
                if (setting.getContainerWidthPx() > 0) {  //设置本次请求时返回广告所需要的宽度
                    scene.setWidth(containerWidthPx);
                }
                KsAdSDK.getLoadManager().loadConfigFeedAd(scene, loadListener);
            }

            @Override
            public void failOnMain(Exception e) {
                // A null exception still produces a failure, with the message "unknow".
                String errorMsg = e != null ? e.getMessage() : "unknow";
                handleFailed("ks_init_fail", errorMsg, false);
            }
        });
    }

    @Override
    protected void doShow() {
        // Read once into a local so the null check and the calls below act on the same ad.
        KsFeedAd data = adInfo;
        if (data == null) {
            EmLog.e(TAG, "ks#doShow：" + "feedAd is null");
            handleFailed("ks_show_empty", "feedAd is null", false);
            return;
        }
        // The listener is set before the view is built so exposure, click and dislike events reach
        // the handle methods.
        data.setAdInteractionListener(showListener);
        View adView = data.getFeedView(getActivity());
        // With a null setting the view is built but never registered, reported as rendered or
        // attached.
        if (setting != null) {
            setNEView(adView);
            setting.adapterRenderSuccess(sdkSupplier);
            // Without a container the view is still registered and render success is still
            // reported; attaching it is then left to whoever reads it back.
            if (setting.getAdContainer() != null) {
                addADView(adView);
            }
        }
    }

    private final KsLoadManager.FeedAdListener loadListener = new KsLoadManager.FeedAdListener() {

        @Override
        public void onError(int code, String msg) {
            String errorMsg = "code=" + code + ",msg=" + msg;
            EmLog.e(TAG, "ks#onError: " + errorMsg);
            handleFailed("ks_load_fail", errorMsg, false);
        }

        @Override
        public void onFeedAdLoad(List<KsFeedAd> adList) {
            EmLog.d(TAG, "ks#onFeedAdLoad：adList=" + EmUtil.getListSize(adList));
            // A null list, an empty list and a null first element all take the ks_load_empty
            // branch, so adInfo is set only to a non-null ad.
            if (adList != null && !adList.isEmpty() && adList.get(0) != null) {
                adInfo = adList.get(0);
                handleSucceed();
            } else {
                String errorMsg = "adList is null";
                EmLog.e(TAG, "ks#onFullScreenVideoAdLoad：" + errorMsg);
                handleFailed("ks_load_empty", errorMsg, false);
            }
        }
    };

    private final KsFeedAd.AdInteractionListener showListener = new KsFeedAd.AdInteractionListener() {
        @Override
        public void onAdShow() {
            EmLog.d(TAG, "ks#onAdShow ");
            handleExposure();
        }

        @Override
        public void onAdClicked() {
            EmLog.d(TAG, "ks#onAdClicked ");
            handleClick();
        }

        @Override
        public void onDislikeClicked() {
            EmLog.d(TAG, "ks#onDislikeClicked");
            // The close is reported as DISLIKE first, then the view is taken out of the container.
            handleClose(CloseType.DISLIKE);
            removeADView();
        }

        @Override
        public void onDownloadTipsDialogShow() {
            EmLog.d(TAG, "ks#onDownloadTipsDialogShow");
        }

        @Override
        public void onDownloadTipsDialogDismiss() {
            EmLog.d(TAG, "ks#onDownloadTipsDialogDismiss");
        }
    };

    @Override
    public void doDestroy() {
        // Only the reference is cleared; afterwards doShow fails with ks_show_empty, getECPM
        // returns 0 and both bidding methods return early.
        if (adInfo != null) {
            adInfo = null;
        }
    }

    @Override
    public int getECPM() {
        return adInfo == null ? 0 : adInfo.getECPM();
    }

    @Override
    public void biddingSuccess(Integer winEcpm, Integer loseBidEcpm, SdkSupplier loseBidSupplier) {
        if (adInfo == null) {
            return;
        }
        KSUtil.successInfo(winEcpm, loseBidEcpm, loseBidSupplier);
        // A missing losing bid falls back to the winning price: winEcpm 500 with loseBidEcpm null
        // sends (500, 500), with 300 it sends (500, 300). winEcpm must be non-null because it is
        // unboxed here.
        int loseBidECPM = loseBidEcpm == null ? winEcpm : loseBidEcpm;
        adInfo.setBidEcpm(winEcpm, loseBidECPM);
    }

    @Override
    public void biddingFail(Integer winEcpm, BiddingLoseType biddingLoseType, SdkSupplier winSupplier) {
        if (adInfo != null) {
            // The failure code passed to the ad comes from the loss type through KsEnums, and the
            // reason object is built by KSUtil.failInfo from the same inputs.
            AdExposureFailedReason adExposureFailedReason = KSUtil.failInfo(winEcpm, biddingLoseType, winSupplier);
            adInfo.reportAdExposureFailed(KsEnums.AdExposureFailureCode.getAdExposureFailureCode(biddingLoseType), adExposureFailedReason);
        }
    }
}
