/*
 * Wraps an RxJava observer so subclasses handle only values, through onSingleNext; errors are
 * logged with the logger's bid and otherwise dropped, and completion does nothing.
 */
package com.oblatix.adsdk.biz.core

import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.ext.adLog
import io.reactivex.observers.DisposableObserver

/**
 * 默认观察者：只关心数据，错误记入调试日志（带请求 bid）
 */
abstract class AdDefaultObserver<T>(private val logTracker: OblatixAdLogger?) : DisposableObserver<T>() {

    abstract fun onSingleNext(t: T)

    override fun onNext(t: T & Any) {
        onSingleNext(t)
    }

    override fun onError(e: Throwable) {
        adLog("AdDefaultObserver, bid:${logTracker?.bid}, error: ${e.message ?: e.toString()}")
    }

    override fun onComplete() {
    }
}
