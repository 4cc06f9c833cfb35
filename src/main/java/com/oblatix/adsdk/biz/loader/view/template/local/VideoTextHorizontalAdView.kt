package com.oblatix.adsdk.biz.loader.view.template.local

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Native video template (position 5, template 3): video on the left, title on the right.
 */
class VideoTextHorizontalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_video_text_horizontal_ad)
