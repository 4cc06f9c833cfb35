/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
