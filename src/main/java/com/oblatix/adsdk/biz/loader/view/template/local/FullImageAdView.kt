package com.oblatix.adsdk.biz.loader.view.template.local

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Native large-image template (position 5, template 5): a full-width image under the title.
 */
class FullImageAdView(activity: Context) : TemplateAdView(activity, R.layout.template_full_image_ad)
