/*
 * Receives an async request's outcome: its result, or a typed exception.
 */
package com.oblatix.adsdk.http.core

/**
 * 异步请求回调
 */
interface AsyncListener<T, E : Exception> {

    fun onResult(result: T)

    fun onError(error: E)
}
