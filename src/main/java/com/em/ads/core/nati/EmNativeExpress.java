/*
 * Native express ad spot of AdType.NATIV: adapters report render results, which go through
 * updateSupplier and then reach the listener, and they read the container's width for the size to
 * request.
 */
package com.em.ads.core.nati;

import android.app.Activity;
import android.view.ViewGroup;

import com.em.ads.core.BaseAdspot;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.AdType;
import com.em.ads.utils.EmUtil;

/**
 * A template feed ad rendered into the container set before loading, as wide as it.
 */
public class EmNativeExpress extends BaseAdspot implements NativeExpressSetting {
    private final EmNativeExpressListener listener;
    private ViewGroup adContainer;

    public EmNativeExpress(Activity activity, EmNativeExpressListener listener) {
        super(activity, listener);
        this.listener = listener;
        this.adType = AdType.NATIV;
    }

    /**
     * Needed before loading, since getContainerWidthPx dereferences the container.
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
    public void adapterRenderSuccess(SdkSupplier supplier) {
        updateSupplier("adapterRenderSuccess", supplier);
        EmUtil.switchMainThread(listener::onAdRenderSuccess);
    }

    @Override
    public void adapterRenderFailed(SdkSupplier supplier) {
        // Render failure is its own callback; only onAdRenderFailed is posted here, not
        // onAdFailed.
        updateSupplier("adapterRenderFailed", supplier);
        EmUtil.switchMainThread(listener::onAdRenderFailed);
    }

    @Override
    public int getExpressViewWidth() {
        // Truncates to whole dp: 1081 px at density 3 is 360.33, so 360.
        return (int) (getContainerWidthPx() / adContainer.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getExpressViewHeight() {
        return 0;
    }

    @Override
    public int getContainerWidthPx() {
        // A width of zero means the container is not laid out yet, so the screen width is used
        // instead.
        return adContainer.getWidth() > 0 ? adContainer.getWidth() : adContainer.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean isVideoMute() {
        return true;
    }

    @Override
    public int getYlhMaxVideoDuration() {
        return 0;
    }
}
