/*
 * Runs the splash "click eye" transition: as the splash ad ends, the ad fades out while a
 * separately loaded image shrinks and moves toward a bottom tab icon. loadSplashClickEyeImg
 * fetches that image into a hidden ImageView and sets loadRhImageFlag. loadSplashClickEyeAdView
 * builds the image splash view for cold starts. setSplashClickEyeInfo records the splash root
 * view, container height, target tab and screen size. Both start methods then move the two views
 * into a full-screen transparent dialog and run animator, whose end calls clear. All state sits in
 * this singleton, with views held through soft references, so the load and info steps must run
 * before a start call.
 */
package com.oblatix.adsdk.biz.core

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.template.splash.ImageSplashAdView
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.OblatixAdResourceLoader
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import java.lang.ref.SoftReference

/**
 *  开屏入画动画（开屏广告缩小、渐隐）逻辑的管理类。
 */
object SplashClickEyeManager {

    private const val TAG = "SplashClickEyeManager"

    // clickEyeView 在屏幕上的位置
    private val clickEyeViewPos = intArrayOf(0, 0)

    // 广告容器高度
    private var adSdkContainerHeight = 0
    // 入画目标Tab的索引
    private var rhTabIndex = 0
    // The tab icon size, 30 * screendensity
    private var tabIconSize = 0
    // The tab text height,  default 18 * screendensity
    private const val TAB_TEXT_HEIGHT = 18.0f
    // The tab icon height,  default 30 * screendensity
    private const val TAB_ICON_HEIGHT = 30.0f

    /**
     * Soft references let these views be reclaimed under memory pressure; once that happens
     * isSupportSplashClickEye returns false and the start methods bail out.
     */
    private var splashViewRef: SoftReference<View>? = null
    private var clickEyeViewRef: SoftReference<ImageView>? = null
    /**
     * Set only by loadSplashClickEyeAdView and read only when setSplashClickEyeInfo runs for a
     * cold start.
     */
    private var splashClickEyeAdViewRef: SoftReference<SplashAdView>? = null

    // 是否已经加载了开屏入画图片
    internal var loadRhImageFlag = false
    private var rhImgUrl: String? = null

    // screen
    private var decorViewWidth = 0
    /**
     * Despite the name, both sizes come from LocalInfo's screen metrics in setSplashClickEyeInfo,
     * not from a measured decor view.
     */
    private var decorViewHeight = 0


    // 清空相关的变量
    internal fun clear() {
        // Clears the view references and the loaded flag only; tab index, container height and
        // screen sizes stay until the next setSplashClickEyeInfo overwrites them.
        splashViewRef?.clear()
        splashViewRef = null

        clickEyeViewRef?.clear()
        clickEyeViewRef = null
        loadRhImageFlag = false

        // The held ad view is stopped and its image request cancelled before the reference is
        // dropped, so no tick or load keeps running against a discarded view.
        splashClickEyeAdViewRef?.get()?.let {
            it.stopTick()
            OblatixAdResourceLoader.clearTask(it.getAdImageView())
        }
        splashClickEyeAdViewRef?.clear()
        splashClickEyeAdViewRef = null
    }

    /**
     * 开屏广告显示时，是否支持开屏入画。
     */
    fun isSupportSplashClickEye(): Boolean {
        // Checks only that both views are still reachable; it does not check loadRhImageFlag, so
        // true does not mean the image is ready.
        return splashViewRef?.get() != null && clickEyeViewRef?.get() != null
    }


    /**
     * 创建开屏入画使用的图片开屏广告View并加载广告
     */
    fun loadSplashClickEyeAdView(context: Context,
                                 adSdkContainer: ViewGroup?,
                                 config: SplashAdLoadConfig,
                                 advertisementInfo: AdvertisementInfo,
                                 isColdSplash: Boolean,
                                 splashType: Int,
                                 displayType: Int,
                                 adFormat: Int,
                                 needCreateView: Boolean,
                                 detectorlistener: AdDetectorListener?) {

        // An rhFlag of 0 disables the feature; any other value continues.
        if (advertisementInfo.rhFlag == 0) {
            adLog("$TAG, loadSplashClickEyeAdView， 未开启开屏入画")
            return
        }

        if (!needCreateView) {
            adLog("$TAG, 热启动不需要创建SplashAdView")
            return
        }

        adLog("$TAG, create ImageSplashAdView")

        // 创建图片开屏广告View
        val splashAdView = ImageSplashAdView(context, detectorlistener, config, advertisementInfo)

        // The new view is kept only through this soft reference, so setSplashClickEyeInfo finds it
        // only if it has not been collected by then.
        splashClickEyeAdViewRef = SoftReference(splashAdView)

        // 展示广告
        val width = AdUtils.getSplashWidth(adSdkContainer)
        val height = AdUtils.getSplashHeight(adSdkContainer)

        // The image is requested at the container's splash size, before onAdLoaded shows the view.
        OblatixAdResourceLoader.loadImage(context, splashAdView.getAdImageView(), advertisementInfo,
            width, height, null)

        splashAdView.onAdLoaded(
            isColdSplash, true,
            advertisementInfo.isOblatixAd, splashType, displayType, adFormat,
            advertisementInfo.contentShowFlag,
            advertisementInfo.clickAreaLimitFlag,
            advertisementInfo.adTip
        )
    }


    /**
     * 加载开屏入画图片资源
     */
    fun loadSplashClickEyeImg(context: Context, advertisementInfo: AdvertisementInfo) {
        if (advertisementInfo.rhFlag == 0) {
            adLog("$TAG, loadSplashClickEyeImg, 未开启开屏入画.")
            return
        }

        rhImgUrl = advertisementInfo.rhImgUrl

        // The view starts invisible with wrap-content size; the Glide callback replaces the size
        // with the bitmap's pixel dimensions.
        val clickEyeImgView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            visibility = View.INVISIBLE
        }

        // Each call replaces the previous image view, whether or not its image had finished
        // loading.
        clickEyeViewRef = SoftReference(clickEyeImgView)

        // 开屏入画图片load
        if (!TextUtils.isEmpty(rhImgUrl)) {
            // submit() has no view target, so the listener below is the only place the result is
            // used. With an empty URL nothing loads and loadRhImageFlag stays false, so the start
            // methods report that the image is not ready.
            Glide.with(context)
                .asBitmap()
                .load(rhImgUrl)
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        adLog("$TAG, 开屏入画图片失败, message: ${e?.message}")
                        // Returning true marks the failure as handled; the flag stays false.
                        return true
                    }

                    override fun onResourceReady(
                        bitmap: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (bitmap != null) {
                            try {
                                // The flag is set before the view is updated, so it stays true
                                // even if an exception is thrown below.
                                loadRhImageFlag = true
                                // The bitmap size stored here is what getClickEyeTopMargin centres
                                // on and what the scale factors in animator divide by.
                                val params = clickEyeImgView.layoutParams
                                params.width = bitmap.width
                                params.height = bitmap.height
                                adLog("$TAG, 开屏入画图片成功, width: ${bitmap.width}, height: ${bitmap.height}")
                                clickEyeImgView.layoutParams = params
                                clickEyeImgView.setImageBitmap(bitmap)
                            } catch (throwable: Throwable) {
                                throwable.printStackTrace()
                            }
                        }
                        return true
                    }

                }).submit()
        }
    }


    // 计算开屏入画ImageView在广告容器中垂直居中时的顶部边距
    private fun getClickEyeTopMargin(): Int {
        val imageView = clickEyeViewRef?.get()
        var topMargin = 0
        if (imageView != null) {
            val layoutParams = imageView.layoutParams
            // Example: container 1800 px and image 600 px tall give a top margin of 600, so the
            // image is centred vertically. An image taller than the container gives a negative
            // margin.
            topMargin = ((adSdkContainerHeight - layoutParams.height) / 2f).toInt()
        }
        return topMargin
    }


    /**
     * 在广告展示中，收到开屏入画相关配置后，更新ClickEye数据.
     */
    fun setSplashClickEyeInfo(
        context: Context,
        splashAdViewParam: SplashAdView?,
        advertisementInfo: AdvertisementInfo,
        isColdSplash: Boolean
    ) {
        if (advertisementInfo.rhFlag == 0) {
            adLog("$TAG, setSplashClickEyeInfo, 未开启开屏入画")
            return
        }

        var splashAdView = splashAdViewParam
        // For a cold start the passed view is ignored and the one built by
        // loadSplashClickEyeAdView is used instead.
        if (isColdSplash) {
            splashAdView = splashClickEyeAdViewRef?.get()
        }

        if (splashAdView == null) {
            adLog("$TAG, isColdSplash: $isColdSplash, splashAdView: $splashAdView")
            return
        }

        // The skip control is hidden because it is part of the view that will fade out during the
        // transition.
        splashAdView.getAdSkipView().visibility = View.INVISIBLE

        rhTabIndex = advertisementInfo.rhTabIndex
        // The container height is read at this moment; if the container has not been laid out it
        // is 0 and the image is placed off-centre.
        adSdkContainerHeight = splashAdView.getAdSdkContainer().height
        // The target icon size in pixels, 30 dp converted with the screen density, used later as
        // the scale target.
        tabIconSize = Utils.dip2px(context, TAB_ICON_HEIGHT)

        // The topmost view of the ad's hierarchy is what gets moved into the dialog and faded.
        splashViewRef = SoftReference(splashAdView.rootView)

        val metrics = LocalInfo.getInstance()
        decorViewWidth = metrics.screenWidth
        decorViewHeight = metrics.screenHeight

    }


    /**
     * 开始开屏入画动画
     */
    fun startSplashClickEyeAnimation(
        activity: Activity,
        dialog: Dialog? = null,
        listener: ISplashClickEyeListener?
    ) {

        val splashView: View? = splashViewRef?.get()
        val clickEyeView: ImageView? = clickEyeViewRef?.get()

        // Either reference may be null because it was never set, was cleared or was collected; the
        // caller is told through onError.
        if (splashView == null || clickEyeView == null) {
            adLog("$TAG, startSplashClickEyeAnimation, 不支持开屏入画.")
            listener?.onError("不支持开屏入画.")
            return
        }

        if (!loadRhImageFlag) {
            adLog("$TAG, startSplashClickEyeAnimation, 开屏入画图片尚未加载完成.")
            listener?.onError("开屏入画图片尚未加载完成")
            return
        }

        adLog("$TAG, startSplashClickEyeAnimation")

        // A dialog supplied by the caller is reused; otherwise a full-screen, non-cancelable one
        // is created.
        val splashClickEyeDialog : Dialog = dialog ?: SplashClickEyeDialog(activity)

        splashClickEyeDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Both views are taken out of their current parents and stacked in a new full-screen frame
        // inside the dialog.
        val rootView = getSplashClickEyeView(activity, splashView, clickEyeView)
        splashClickEyeDialog.setContentView(rootView)
        splashClickEyeDialog.show()

        // Posting defers the animation until after the dialog's layout pass, so the view's screen
        // position and size used by animator are measured values.
        clickEyeView.post {
            animator(
                activity, splashView, clickEyeView,
                object : ISplashClickEyeListener {
                    override fun onAnimationStart() {
                        listener?.onAnimationStart()
                    }

                    override fun onAnimationEnd() {
                        // The dialog is dismissed before the caller hears the end, so the caller
                        // resumes with the overlay already gone.
                        splashClickEyeDialog.dismiss()
                        listener?.onAnimationEnd()
                    }

                    override fun onError(msg: String) {
                        listener?.onError(msg)
                    }
                }
            )
        }

    }

    /**
     * 开始开屏入画动画（在新的Activity中展示）
     */
    fun startSplashClickEyeAnimationInTwoActivity(activity: Activity) {

        val splashView: View? = splashViewRef?.get()
        val clickEyeView: ImageView? = clickEyeViewRef?.get()

        if (splashView == null || clickEyeView == null) {
            adLog("$TAG, startSplashClickEyeAnimationInTwoActivity, 不支持开屏入画.")
            return
        }

        if (!loadRhImageFlag) {
            adLog("$TAG, startSplashClickEyeAnimationInTwoActivity, 开屏入画图片尚未加载完成")
            return
        }

        adLog("$TAG, startSplashClickEyeAnimationInTwoActivity")

        // This variant always builds its own dialog and reports nothing back to a caller; outcomes
        // are only logged.
        val splashClickEyeDialog =  SplashClickEyeDialog(activity)
        splashClickEyeDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The image is added invisible and shown only when the delayed animation starts.
        val rootView = getSplashClickEyeView(activity, splashView, clickEyeView, View.INVISIBLE)
        splashClickEyeDialog.setContentView(rootView)
        splashClickEyeDialog.show()

        val window = splashClickEyeDialog.window

        val decorView = window?.decorView
        // The animation starts 500 ms after the dialog is shown, and the image becomes visible at
        // that point.
        decorView?.postDelayed({
            clickEyeView.visibility = View.VISIBLE
            animator(activity, splashView, clickEyeView, object : ISplashClickEyeListener {
                override fun onAnimationStart() {
                    adLog("$TAG, startSplashClickEyeAnimationInTwoActivity, onAnimationStart")
                }

                override fun onAnimationEnd() {
                    adLog("$TAG, startSplashClickEyeAnimationInTwoActivity, onAnimationEnd")
                    splashClickEyeDialog.dismiss()
                }

                override fun onError(msg: String) {
                    adLog("$TAG, startSplashClickEyeAnimationInTwoActivity, onError: $msg")
                    splashClickEyeDialog.dismiss()
                }
            })
        }, 500)
    }


    /**
     * 将开屏 View 包装成点睛 View
     */
    private fun getSplashClickEyeView(context: Context, splashView: View, clickEyeView: View, visibility: Int = View.VISIBLE): View {
        // A transparent full-screen frame holds the splash view underneath and the image on top.
        val rootView = FrameLayout(context)
        rootView.setBackgroundResource(android.R.color.transparent)
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // A view can have only one parent, so addView would throw if it were still attached
        // elsewhere.
        removeFromParent(splashView)
        rootView.addView(splashView)

        removeFromParent(clickEyeView)
        clickEyeView.visibility = visibility

        // The cast holds because the image view was created with FrameLayout params and the Glide
        // callback edits that same object.
        val params = clickEyeView.layoutParams as FrameLayout.LayoutParams
        params.topMargin = getClickEyeTopMargin()
        params.gravity = Gravity.CENTER_HORIZONTAL
        clickEyeView.layoutParams = params

        rootView.addView(clickEyeView)
        return rootView
    }


    private fun animator(
        context: Context,
        splashView: View,
        clickEyeView: ImageView,
        listener: ISplashClickEyeListener?
    ) {
        // 计算动画
        val perTabWidth = decorViewWidth / 5.0f
        // The screen width is split into five tabs with index 2 as the centre, and the image
        // starts centred horizontally. Example: width 1080 gives 216 per tab, so index 4 moves the
        // image 432 px right and index 0 moves it 432 px left.
        val translationX = perTabWidth * (rhTabIndex - 2)
        clickEyeView.getLocationOnScreen(clickEyeViewPos)

        val tabTextHeight = Utils.dip2px(context, TAB_TEXT_HEIGHT)
        // Because scaling pivots on the view's centre, this moves the centre to half a tab-text
        // height above the screen bottom. Example: screen 2340, top 870, text 54, height 600 gives
        // 2340 - 870 - 27 - 300 = 1143, so the centre lands at 870 + 300 + 1143 = 2313 = 2340 -
        // 27.
        val translationY = decorViewHeight - clickEyeViewPos[1] - (tabTextHeight / 2f) - (clickEyeView.height / 2f)

        adLog("$TAG, decorViewHeight: $decorViewHeight, clickEyeView Y: ${clickEyeViewPos[1]} height: ${clickEyeView.height}, tabTextHeight: $tabTextHeight, tabIconHeight: $tabIconSize")

        adLog("$TAG, hideTabIcon, width: $tabIconSize, height: $tabIconSize")
        // Example: a 90 px icon over a 600 px wide image gives 0.15; a view measured at 0 gets
        // scale 0.
        val scaleX = getScaleX(tabIconSize, clickEyeView)
        val scaleY = getScaleY(tabIconSize, clickEyeView)

        adLog("$TAG, translationX: $translationX, translationY: $translationY, scaleX: $scaleX, scaleY: $scaleY")

        val animatorSet = AnimatorSet()

        val scaleAnimator =  ObjectAnimator.ofPropertyValuesHolder(
            clickEyeView,
            PropertyValuesHolder.ofFloat("scaleX", 1f, scaleX),
            PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY)
        )

        scaleAnimator.interpolator = AccelerateDecelerateInterpolator()

        val translationAnimator = ObjectAnimator.ofPropertyValuesHolder(
            clickEyeView,
            PropertyValuesHolder.ofFloat("translationX", 0f, translationX),
            PropertyValuesHolder.ofFloat("translationY", 0f, translationY)
        )

        // Only the splash view fades; the image stays opaque while it shrinks and moves.
        val alphaAnimator = ObjectAnimator.ofFloat(splashView, "alpha", 1f, 0f)
        animatorSet.playTogether(translationAnimator, scaleAnimator, alphaAnimator)

        // All three animators share one duration, so the fade, shrink and move finish together.
        animatorSet.duration = DEFAULT_ANIM_TIME.toLong()

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                listener?.onAnimationStart()
            }

            // Both views are detached before the listener runs, and clear comes last so the next
            // splash starts from empty state.
            override fun onAnimationEnd(animation: Animator) {
                adLog("$TAG, 开屏入画动画结束，rhTabIndex: $rhTabIndex")
                removeFromParent(splashView)
                clickEyeView.alpha = 0f
                removeFromParent(clickEyeView)
                listener?.onAnimationEnd()

                clear()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        animatorSet.start()
    }


    // 把View从父View移除
    internal fun removeFromParent(child: View?) {
        // A null child or one without a ViewGroup parent is left as it is.
        if (child != null) {
            val parent = child.parent
            if (parent is ViewGroup) {
                parent.removeView(child)
            }
        }
    }

    /**
     * The returned factor multiplies the view's current width to give the target size; a zero
     * width returns 0.
     */
    private fun getScaleX(size: Int, view: View): Float {
        return if (view.width == 0) 0f else size / (view.width * 1.0f)
    }

    private fun getScaleY(size: Int, view: View): Float {
        return if (view.height == 0) 0f else size / (view.height * 1.0f)
    }


    // 自定义Dialog，做全屏处理, 全屏时，需要绘制到刘海屏处
    private class SplashClickEyeDialog(activity: Activity) : Dialog(activity, R.style.FullscreenTrunslucentDialogStyle) {
        /**
         * The status bar is made translucent, the window fills the screen, and on Android P and
         * later it extends into the display cutout, so the overlay covers the same area as the
         * splash.
         */
        init {
            // 状态栏透明
            val window = window
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            val layoutParams = window?.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
            // 适配刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window?.attributes = layoutParams

            // The dialog cannot be cancelled, so back presses do not close it mid-animation; it is
            // closed only by dismiss calls.
            setCancelable(false)
        }

    }


    /**
     * Callbacks for the start methods; the start variant that takes a listener reports a missing
     * view or an unloaded image through onError.
     */
    interface ISplashClickEyeListener {
        fun onAnimationStart()

        fun isSupportSplashClickEye(result: Boolean): Boolean {
            return true
        }

        fun onAnimationEnd()

        /**
         * 开屏入画失败时回调.
         */
        fun onError(msg: String)
    }

    /**
     * Used in milliseconds as the AnimatorSet duration.
     */
    private const val DEFAULT_ANIM_TIME = 1000
}
