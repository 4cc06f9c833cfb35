/*
 * Wraps the blocking calls of AdSdkRemoteDataSource in RxJava Observables for the SDK config, an
 * advertisement and a domain lookup, behind one lazily created shared instance. Each Observable is
 * cold: its body runs once per subscription, on the subscribing thread unless a scheduler is
 * applied. Each run builds a fresh data source for that call. A result is emitted once and
 * followed by completion; any Throwable from the call is sent as onError instead.
 */
package com.oblatix.adsdk.biz.manager;

import com.oblatix.adsdk.data.datasource.AdSdkRemoteDataSource;
import com.oblatix.adsdk.data.http.resp.AdvertisementInfoResp;
import com.oblatix.adsdk.data.model.AdSdkConfigInfo;
import com.oblatix.adsdk.exception.AdSDKException;
import com.oblatix.adsdk.http.core.AsyncListener;

import io.reactivex.Observable;

public class AdSdkHttpManager {
    private static AdSdkHttpManager mInstance;

    private AdSdkHttpManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AdSdkHttpManager getInstance() {
        if (mInstance == null) {
            synchronized (AdSdkHttpManager.class) {
                if (mInstance == null) {
                    mInstance = new AdSdkHttpManager();
                }
            }
        }
        return mInstance;
    }

    public Observable<AdSdkConfigInfo> getAdSdkConfig(String key) {
        return Observable.create(observableEmitter -> {
            // A subscriber that is already disposed when the body runs triggers no request and
            // receives no events.
            if (!observableEmitter.isDisposed()) {
                try {
                    observableEmitter.onNext(new AdSdkRemoteDataSource().getAdSdkConfig(key));
                    observableEmitter.onComplete();
                } catch (Throwable th) {
                    observableEmitter.onError(th);
                }
            }
        });
    }

    public Observable<AdvertisementInfoResp> getAdvertisement(String slotId, String bid, int width, int height, String extra) {
        return Observable.create(observableEmitter -> {
            if (!observableEmitter.isDisposed()) {
                try {
                    // The arguments are captured when the Observable is built and reused unchanged
                    // on every subscription.
                    observableEmitter.onNext(new AdSdkRemoteDataSource().getAdvertisement(slotId, bid, width, height, extra));
                    observableEmitter.onComplete();
                } catch (Throwable th) {
                    observableEmitter.onError(th);
                }
            }
        });
    }

    public Observable<String> queryDomain(String key) {
        return Observable.create(observableEmitter -> {
            if (!observableEmitter.isDisposed()) {
                try {
                    observableEmitter.onNext(new AdSdkRemoteDataSource().queryDomain(key));
                    observableEmitter.onComplete();
                } catch (Throwable th) {
                    observableEmitter.onError(th);
                }
            }
        });
    }

    public void recordAdActivity(int i, AsyncListener<Boolean, AdSDKException> asyncListener) {
    }
}
