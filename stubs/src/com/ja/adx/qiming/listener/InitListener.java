/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.listener;

import com.ja.adx.qiming.ad.error.Error;

public interface InitListener {
    void onInitFailed(Error error);

    void onInitFinished();
}
