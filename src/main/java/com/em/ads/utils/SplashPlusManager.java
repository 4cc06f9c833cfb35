package com.em.ads.utils;

import android.app.Activity;

public class SplashPlusManager {
    /**
     * Asked to shrink a shown splash into a small window.
     */
    public interface ZoomCall {
        void zoomOut(Activity activity);
    }
}
