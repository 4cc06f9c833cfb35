package com.em.ads.core.splash;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.AdType;
import com.em.ads.model.enums.CloseType;

/**
 * A splash ad shown in the given container. Its end, skipped or timed out, closes it.
 */
public class EmSplash extends BaseAdspot implements SplashSetting {
    private final ViewGroup adContainer;

    public EmSplash(Activity activity, ViewGroup adContainer, EmSplashListener listener) {
        super(activity, listener);
        this.adContainer = adContainer;
        this.adType = AdType.SPLASH;
    }

    @Override
    protected void initSupplier() {
        // the suppliers come from the config (initSupplierConfig)
    }

    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public void adapterDidSkip(SdkSupplier supplier) {
        adapterDidClose(supplier, CloseType.SKIP);
    }

    @Override
    public void adapterDidTimeOver(SdkSupplier supplier) {
        adapterDidClose(supplier, CloseType.NORMAL);
    }

    /** The container's width in px, or the screen's before it is laid out. */
    @Override
    public int getCsjAcceptedSizeWidth() {
        return adContainer.getWidth() > 0 ? adContainer.getWidth() : metrics().widthPixels;
    }

    @Override
    public int getCsjAcceptedSizeHeight() {
        return adContainer.getHeight() > 0 ? adContainer.getHeight() : metrics().heightPixels;
    }

    /** The same size in dp. */
    @Override
    public float getCsjExpressViewWidth() {
        return getCsjAcceptedSizeWidth() / metrics().density;
    }

    @Override
    public float getCsjExpressViewHeight() {
        return getCsjAcceptedSizeHeight() / metrics().density;
    }

    private DisplayMetrics metrics() {
        return adContainer.getResources().getDisplayMetrics();
    }
}
