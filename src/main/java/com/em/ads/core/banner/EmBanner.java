/*
 * Banner ad spot that reports itself as AdType.BANNER and derives the Csj size it accepts from the
 * container it was given.
 */
package com.em.ads.core.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.enums.AdType;

/**
 * A banner shown in the given container, as wide as it and 640:100, without refresh.
 */
public class EmBanner extends BaseAdspot implements BannerSetting {
    private final ViewGroup container;

    public EmBanner(Activity activity, ViewGroup container, EmBannerListener listener) {
        super(activity, listener);
        this.container = container;
        this.adType = AdType.BANNER;
    }

    @Override
    protected void initSupplier() {
        // the suppliers come from the config (initSupplierConfig)
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public int getRefreshInterval() {
        return 0;
    }

    /** dp */
    @Override
    public float getCsjExpressViewAcceptedWidth() {
        // Dp is px / density: a 1080 px container at density 3 gives 360; before layout (width 0)
        // the screen width is used.
        float density = container.getResources().getDisplayMetrics().density;
        int width = container.getWidth() > 0 ? container.getWidth() : container.getResources().getDisplayMetrics().widthPixels;
        return width / density;
    }

    @Override
    public float getCsjExpressViewAcceptedHeight() {
        // Keeps the 640:100 ratio, so 360 dp wide gives 56.25 dp high.
        return getCsjExpressViewAcceptedWidth() * 100 / 640;
    }
}
