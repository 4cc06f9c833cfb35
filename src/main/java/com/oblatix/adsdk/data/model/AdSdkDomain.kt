/*
 * Holds one nullable domain string, which stays null until assigned.
 */
package com.oblatix.adsdk.data.model

import androidx.annotation.Keep

@Keep
class AdSdkDomain {

    var domain: String? = null
}
