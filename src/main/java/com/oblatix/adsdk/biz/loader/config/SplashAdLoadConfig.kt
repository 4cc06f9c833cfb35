/*
 * Holds optional drawable resource ids and a weakly held logo view for a splash ad load; each
 * defaults to 0 or null.
 */
package com.oblatix.adsdk.biz.loader.config

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import java.lang.ref.WeakReference

@Keep
data class SplashAdLoadConfig(
    // 广告占位图
    @DrawableRes val placeHolder: Int = 0,
    // logo图
    @DrawableRes val logo: Int = 0,
    // 广告加载失败时的背景
    @DrawableRes val errorDrawable: Int = 0,
    // logo视图（弱引用）
    val logoView: WeakReference<View>? = null
)
