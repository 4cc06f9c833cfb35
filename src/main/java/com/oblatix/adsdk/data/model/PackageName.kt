/*
 * One entry of the server's app list; an entry with a null packageName is skipped during the
 * install check.
 */
package com.oblatix.adsdk.data.model

import androidx.annotation.Keep

/**
 * 应用列表里的一项
 */
@Keep
class PackageName {

    var packageName: String? = null
}
