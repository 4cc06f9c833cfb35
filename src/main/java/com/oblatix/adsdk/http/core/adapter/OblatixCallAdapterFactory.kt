/*
 * Plugs into Retrofit as a call adapter. For an OblatixCall<T> return type, Retrofit is asked only
 * for the raw ResponseBody, and T is kept for OblatixCallImpl to parse with the shared Gson.
 */
package com.oblatix.adsdk.http.core.adapter

import com.google.gson.Gson
import com.oblatix.adsdk.http.core.adapter.call.OblatixCall
import com.oblatix.adsdk.http.core.adapter.call.OblatixCallImpl
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets API methods return OblatixCall<T>: Retrofit fetches the raw body, OblatixCallImpl parses it.
 */
class OblatixCallAdapterFactory(private val gson: Gson) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other adapters for any other return type.
        if (getRawType(returnType) != OblatixCall::class.java) {
            return null
        }
        require(returnType is ParameterizedType) { "OblatixCall must be parameterized, as OblatixCall<Foo>" }
        // For OblatixCall<out Foo> or a wildcard, the upper bound Foo is the type parsed.
        val responseType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<ResponseBody, OblatixCall<Any>> {
            override fun responseType(): Type = ResponseBody::class.java

            override fun adapt(call: Call<ResponseBody>): OblatixCall<Any> =
                OblatixCallImpl(call, responseType, gson)
        }
    }
}
