package com.oblatix.adsdk.base

import com.oblatix.adsdk.biz.core.AdDefaultObserver
import com.oblatix.adsdk.ext.adLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 异步任务管理基类
 *
 * Work subscribed here runs on the io scheduler and its callbacks on the main thread (they touch
 * views). Every subscription is kept until release, which disposes them all; after release the
 * manager is no longer valid and new subscriptions are disposed at once.
 */
open class BaseTaskManager {

    private val disposables = CompositeDisposable()

    /** release 之后为 false */
    @Volatile
    var valid: Boolean = true
        private set

    fun <T> subscribeAsync(
        observable: Observable<T>,
        onNext: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ): Disposable {
        val disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onNext?.invoke(it) }, {
                adLog("${javaClass.simpleName}, subscribeAsync error: ${it.message ?: it.toString()}")
                onError?.invoke(it)
            }, { onComplete?.invoke() })
        return keep(disposable)
    }

    @JvmName("subscribeAsyncSelf")
    fun <T> Observable<T>.subscribeAsync(
        onNext: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ): Disposable = subscribeAsync(this, onNext, onError, onComplete)

    fun <T> Observable<T>.subscribeAsync(observer: AdDefaultObserver<T>): Disposable {
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        return keep(observer)
    }

    private fun keep(disposable: Disposable): Disposable {
        if (valid) {
            disposables.add(disposable)
        } else {
            disposable.dispose()
        }
        return disposable
    }

    /**
     * 释放：取消所有任务
     */
    open fun release() {
        valid = false
        disposables.dispose()
    }
}
