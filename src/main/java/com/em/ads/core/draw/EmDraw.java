/*
 * Draw ad spot of AdType.DRAW whose Csj size is the full screen in dp and whose container the app
 * sets after construction.
 */
package com.em.ads.core.draw;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.enums.AdType;

/**
 * A draw video ad shown in the container set before loading, at the screen's size, muted.
 */
public class EmDraw extends BaseAdspot implements DrawSetting {
    private ViewGroup adContainer;

    public EmDraw(Activity activity, EmDrawListener listener) {
        super(activity, listener);
        this.adType = AdType.DRAW;
    }

    /**
     * Must be called before loading, since the size getters read this container's resources and
     * the adapter's removeADView reads it too.
     */
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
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
    public float getCsjExpressWidth() {
        // Uses the screen metrics, not the container's size: 1080 x 2340 px at density 3 gives 360
        // x 780 dp.
        DisplayMetrics metrics = adContainer.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    @Override
    public float getCsjExpressHeight() {
        DisplayMetrics metrics = adContainer.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    @Override
    public boolean isAutoPlayMuted() {
        // Autoplay starts muted, while the detail page plays with sound.
        return true;
    }

    @Override
    public boolean isDetailPageMuted() {
        return false;
    }
}
