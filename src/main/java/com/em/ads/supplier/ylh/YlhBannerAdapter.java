/*
 * Wraps a UnifiedBannerView as a BannerCustomAdapter. doLoad initialises the SDK through YlhUtil
 * and, on success, creates the banner with showListener, applies the configured refresh interval
 * and loads it. doShow then places that same view into the configured container. Bidding results
 * are forwarded to the view as maps built by YlhUtil, and getECPM reads the view's price. Load
 * success and failure arrive through showListener, which also marks the adapter as refreshing when
 * a positive refresh interval is set.
 */
package com.em.ads.supplier.ylh;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.em.ads.c.BannerCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.banner.BannerSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.Map;

public class YlhBannerAdapter extends BannerCustomAdapter {
    private static final String TAG = "YlhBannerAdapter";
    /**
     * Created in successOnMain and null until SDK init succeeds; before that, the bidding methods
     * and doDestroy do nothing and getECPM returns 0.
     */
    private UnifiedBannerView adInfo;
    /**
     * Read by doLoad, doShow and onADReceive for the refresh interval and the container; each of
     * them checks it for null.
     */
    private BannerSetting setting; //广告配置信息

    public YlhBannerAdapter(SoftReference<Activity> contextRef, BannerSetting setting) {
        super(contextRef, setting);
        this.setting = setting;
    }

    @Override
    public void biddingFail(Integer winPrice, BiddingLoseType type, SdkSupplier supplier) {
        if (adInfo != null) {
            // The loss map is built from the winning price, the lose type and the winning
            // supplier, and is then sent on the view itself.
            Map<String, Object> pkInfoMap = YlhUtil.failInfo(winPrice, type, supplier);
            adInfo.sendLossNotification(pkInfoMap);
        }
    }

    @Override
    public void biddingSuccess(Integer myPrice, Integer maxPrice, SdkSupplier supplier) {
        if (adInfo != null) {
            Map<String, Object> pkInfoMap = YlhUtil.successInfo(myPrice, maxPrice, supplier);
            adInfo.sendWinNotification(pkInfoMap);
        }
    }

    @Override
    public void doDestroy() {
        if (adInfo!=null)
            adInfo.destroy();
    }

    @Override
    protected void doLoad() {
        YlhUtil.initSdk(this, new MainThreadInitListener() {
            @Override
            public void failOnMain(Exception e) {
                String msg = e!=null?e.getMessage():"unknow";
                handleFailed("ylh_init_fail", msg, false);
            }

            @Override
            public void successOnMain() {
                //已运行于主线程中
                EmLog.i(TAG, "ylh#doLoad："+sdkSupplier);
                // The listener is passed in the constructor, so the results of loadAD reach
                // showListener.
                adInfo = new UnifiedBannerView(getActivity(), sdkSupplier.getAdspotId(), showListener);
                // Without a setting, no refresh interval is passed to the SDK.
                if (setting!=null)
                    adInfo.setRefresh(setting.getRefreshInterval());  //这是SDK的刷新时间设置
                adInfo.loadAD(); //调用load方法
            }
        });

    }

    @Override
    protected void doShow() {
        if (adInfo!=null&&setting!=null) {
            ViewGroup vg = setting.getContainer();
            if (vg != null) {
                // Clearing the container first leaves the banner as its only child.
                vg.removeAllViews(); //先移除所有
                // The banner fills the container's width and takes its own height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                vg.addView(adInfo, lp);
            }
        }
        else{
            // Only a missing view or a missing setting is reported as a failure; a null container
            // returns with no view added and no callback.
            EmLog.e(TAG, "ylh#doShow: "+"bannerView or setting is null");
            handleFailed("ylh_show_empty", "bannerView or setting is null", false);
        }
    }

    @Override
    public int getECPM() {
        // The price comes from the view; it is 0 before a view exists.
        return adInfo!=null?adInfo.getECPM():0;
    }


    //广告展示事件监听
    private final UnifiedBannerADListener showListener=new UnifiedBannerADListener(){
        @Override
        public void onADClicked() {
            EmLog.i(TAG, "ylh#onADClicked");
            handleClick();
        }

        @Override
        public void onADClosed() {
            EmLog.d(TAG, "ylh#onADClosed");
            handleClose(CloseType.NORMAL);   //主动关闭广告回调
        }

        @Override
        public void onADExposure() {
            EmLog.i(TAG, "ylh#onADExposure");
            handleExposure();
        }

        @Override
        public void onADLeftApplication() {
            // Leaving the app is only logged; no base-class handler is called.
            EmLog.d(TAG, "ylh#onADLeftApplication");
        }

        @Override
        public void onADReceive() {
            try {
                EmLog.d(TAG, "ylh#onADReceive");
                //============================
                if (setting!=null){
                    // A positive interval, for example 30, sets the inherited refreshing flag; 0
                    // or less leaves the flag unchanged.
                    int refreshValue = setting.getRefreshInterval();
                    EmLog.d("ylh#refreshValue == "+refreshValue);
                    if (refreshValue>0) {
                        refreshing = true;
                    }
                }
                //============================
                handleSucceed(); //通知广告成功回调
            } catch (Throwable e) {
                // Any throwable during success handling, including one from handleSucceed, is
                // turned into a load failure with code ylh_load_fail.
                EmLog.e(TAG, "ylh#onADReceive: " + e.getMessage(), e);
                doBannerFailed(new EmAdError("ylh_load_fail", "Throwable"));
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // With a null AdError the message falls back to "default onNoAD"; otherwise it is
            // built as code=<code> msg=<message>.
            String msg;
            if (adError!=null)
                msg ="code=" + adError.getErrorCode() + " msg=" + adError.getErrorMsg();
            else
                msg = "default onNoAD";
            EmLog.e(TAG, "ylh#onNoAD: "+msg);
            //================================
            doBannerFailed(new EmAdError("ylh_load_empty", msg));  //通知广告失败回调
        }
    };

}
