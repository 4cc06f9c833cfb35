/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Shared helpers of this stand-in, not SDK API. */
package com.ja.adx.qiming.ad;

import android.os.Handler;
import android.os.Looper;

import com.ja.adx.qiming.ad.error.Error;

final class QiMingLoads {
    static final int ERROR_CODE = 20001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private QiMingLoads() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Prints the load line; an empty or null position id (or a missing activity where one is needed) fails. */
    static Error check(String kind, String posId, boolean hasActivity) {
        String problem = posId == null || posId.isEmpty() ? "empty posId" : hasActivity ? null : "no activity";
        System.out.println("[qiming] load " + kind + " " + posId + (problem == null ? " ok" : " error " + ERROR_CODE + " " + problem));
        return problem == null ? null : new Error(ERROR_CODE, problem);
    }
}
