package com.oblatix.adsdk.ext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes outside any task manager: the work runs on the io scheduler and the callbacks on the
 * main thread. An error with no handler is only logged, so it never reaches RxJavaPlugins.
 */
fun <T> rxAsync(
    obs: Observable<T>,
    onNext: ((T) -> Unit)? = null,
    onError: ((Throwable) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
): Disposable {
    return obs.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onNext?.invoke(it) }, {
            adLog("rxAsync error: ${it.message}")
            onError?.invoke(it)
        }, { onComplete?.invoke() })
}
