/*
 * Turns a Retrofit call for the raw body into a typed result and maps each failure to
 * AdSDKException. A transport error becomes ERROR_NETWORK, an HTTP error status keeps its status
 * code, bad or null JSON becomes ERROR_PARSE, and a BaseResp whose result code is not success
 * carries that code.
 */
package com.oblatix.adsdk.http.core.adapter.call

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.oblatix.adsdk.exception.AdSDKException
import com.oblatix.adsdk.http.bean.BaseResp
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.IOException
import java.lang.reflect.Type

/**
 * Wraps Retrofit's call of the raw body: the text is parsed with Gson into the declared type and,
 * for a BaseResp, kept in its body and its result code checked.
 */
internal class OblatixCallImpl<T>(
    private val call: Call<ResponseBody>,
    private val type: Type,
    private val gson: Gson
) : OblatixCall<T> {

    override fun execute(): T {
        val response = try {
            call.execute()
        } catch (e: IOException) {
            throw AdSDKException(ERROR_NETWORK, e.message, e)
        }
        if (!response.isSuccessful) {
            // The error body is closed so its connection is released before throwing.
            response.errorBody()?.close()
            throw AdSDKException(response.code(), response.message())
        }
        val text = response.body()?.use { it.string() } ?: ""
        val result: T = try {
            // An empty body makes Gson return null, which the elvis below turns into ERROR_PARSE.
            gson.fromJson<T>(text, type)
        } catch (e: JsonParseException) {
            throw AdSDKException(ERROR_PARSE, e.message, e)
        } ?: throw AdSDKException(ERROR_PARSE, "empty body")
        if (result is BaseResp) {
            // body is filled even for a response that then fails the code check.
            result.body = text
            if (result.errorCode() != BaseResp.SUCCESS) {
                throw AdSDKException(result.errorCode(), result.errorMessage())
            }
        }
        return result
    }

    override fun cancel() = call.cancel()

    override fun isCanceled(): Boolean = call.isCanceled

    companion object {
        /** 网络错误 */
        const val ERROR_NETWORK = -1

        /** 响应解析错误 */
        const val ERROR_PARSE = -2
    }
}
