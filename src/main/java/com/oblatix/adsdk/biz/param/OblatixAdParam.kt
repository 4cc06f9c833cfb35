/*
 * Holds the settings for one ad load and is created only through the nested Builder, because the
 * constructor is private. Each Builder setter stores one value and returns the same Builder, so
 * calls can be chained in any order before build(). build() copies the Builder's current values
 * into a new instance and gives the slot id a fallback when it was never set. After building,
 * adSlot, adSdkCallBack, rewardAdListener and coldMode can still be reassigned, while the other
 * fields are fixed.
 */
package com.oblatix.adsdk.biz.param

import androidx.annotation.Keep
import com.oblatix.adsdk.biz.NativeAdLoadCallback
import com.oblatix.adsdk.biz.NativeAdType
import com.oblatix.adsdk.biz.loader.RewardAdListener
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.callback.AdSdkCallBack

/**
 * 广告加载配置类。
 *
 * @property adSlot 广告位id。
 * @property splashAdConfig 开屏广告配置项[SplashAdLoadConfig]。
 * @property rewardAdListener 激励视频回调接口[RewardAdListener]。
 * @property displayType 广告展示样式[DisplayType]。
 * @property bannerSize  广告位尺寸[BannerSize]。
 * @property remoteOnly 是否使用远程RTB取单
 * @property areaId 区域ID
 * @property nativeAdType 原生广告类型
 * @property nativeAdLoadCallback 原生广告加载回调接口
 * @property width 广告位宽度
 * @property height 广告位高度
 *
 */
@Keep
class OblatixAdParam private constructor(
	var adSlot: String,
	val splashAdConfig: SplashAdLoadConfig,
	var adSdkCallBack: AdSdkCallBack?,
	var rewardAdListener: RewardAdListener?,
	val displayType: DisplayType,
	val bannerSize: BannerSize,
	val remoteOnly: Boolean,
	var coldMode: Boolean,
	val tolerateTime: Long,
	val parallelTimeout: Long,
	val areaId: String,
	val nativeAdType: NativeAdType,
	val nativeAdLoadCallback: NativeAdLoadCallback?,
	val width: Int,
	val height: Int
) {
	/**
	 * 构造模式(Builder)构造广告加载参数类函数。
	 *
	 */
	@Keep
	class Builder(private val adPos: Int = 0){
		/**
		 * Stays empty unless setSlotId is called, and in that case build() uses adPos in its
		 * place.
		 */
		private var adSlot: String = "" //广告位
		private var splashAdConfig: SplashAdLoadConfig = SplashAdLoadConfig() //开屏广告配置项
		private var adSdkCallBack: AdSdkCallBack? = null //SDK回调相关
		private var rewardAdListener: RewardAdListener? = null
		private var displayType: DisplayType = DisplayType.NORMAL //广告展示样式
		private var bannerSize: BannerSize = BannerSize.BANNER_320x50 //广告位尺寸
		/**
		 * Defaults to true, so a caller must call remoteOnly(false) explicitly to turn it off.
		 */
		private var remoteOnly: Boolean = true //是否使用远程RTB取单
		private var coldMode: Boolean = true
		/**
		 * The defaults of 5000 and 3000 go into the built param unchanged, and neither setter
		 * checks the range, so zero or negative values pass through as given.
		 */
		private var tolerateTime = 5000L
		private var parallelTimeout = 3000L
		private var areaId: String = ""
		private var nativeAdType: NativeAdType = NativeAdType.UNKNOWN
		private var nativeAdLoadCallback: NativeAdLoadCallback? = null
		/**
		 * Width and height stay 0 unless setWidth and setHeight are called, and the Builder never
		 * derives them from bannerSize.
		 */
		private var width: Int = 0
		private var height: Int = 0

		/**
		 * 设置广告位
		 * @param adSlot String 广告位
		 * @return
		 */
		fun setSlotId(adSlot: String): Builder {
			this.adSlot = adSlot
			return this
		}

		/**
		 * Overwrites the previous value with no validation, and a later call to the same setter
		 * wins.
		 */
		fun tolerateTime(tolerateTime: Long): Builder {
			this.tolerateTime = tolerateTime
			return this
		}

		fun splashAdConfig(config: SplashAdLoadConfig): Builder {
			this.splashAdConfig = config
			return this
		}

		/**
		 * 设置广告接口回调。
		 * @param adSdkCallBack AdSdkCallBack 回调
		 * @return
		 */
		fun callBack(adSdkCallBack: AdSdkCallBack?): Builder{
			this.adSdkCallBack = adSdkCallBack
			return this
		}

		/**
		 * 设置激励观接口回调。
		 * @param rewardAdListener RewardAdListener
		 * @return Builder
		 */
		fun setRewardAdListener(rewardAdListener: RewardAdListener?): Builder {
			this.rewardAdListener = rewardAdListener
			return this
		}

		/**
		 *设置广告显示样式。
		 * @param displayType DisplayType 显示样式
		 * @return Builder
		 */
		fun displayType(displayType: DisplayType): Builder {
			this.displayType = displayType
			return this
		}

		/**
		 * 设置广告位尺寸。
		 * @param bannerSize BannerSize  位尺寸
		 * @return
		 */
		fun bannerSize(bannerSize: BannerSize): Builder {
			this.bannerSize = bannerSize
			return this
		}

		/**
		 * 设置是否只远程RTB取单
		 * @param remoteOnly Boolean
		 * @return Builder
		 */
		fun remoteOnly(remoteOnly: Boolean): Builder {
			this.remoteOnly = remoteOnly
			return this
		}

		/**
		 * Defaults to true, and the built param keeps this field mutable.
		 */
		fun coldMode(coldMode: Boolean): Builder {
			this.coldMode = coldMode
			return this
		}

		fun parallelTimeout(parallelTimeout: Long): Builder {
			this.parallelTimeout = parallelTimeout
			return this
		}

		fun areaId(areaId: String): Builder {
			this.areaId = areaId
			return this
		}

		fun setNativeAdType(type: NativeAdType): Builder {
			this.nativeAdType = type
			return this
		}

		/**
		 * Passing null is allowed and clears a callback that was set earlier.
		 */
		fun setNativeAdLoadCallback(nativeAdLoadCallback: NativeAdLoadCallback?): Builder {
			this.nativeAdLoadCallback = nativeAdLoadCallback
			return this
		}

		fun setWidth(width: Int): Builder {
			this.width = width
			return this
		}

		fun setHeight(height: Int): Builder {
			this.height = height
			return this
		}

		/**
		 * 生成广告加载参数类。
		 * @return OblatixAdParam 广告加载参数类
		 */
		fun build(): OblatixAdParam {
			// Each call creates a new instance from the current values, so one Builder can be
			// reused. The config object and the callbacks are shared by reference, not copied.
			// takeIf returns null for an empty slot, so the elvis operator falls back to adPos;
			// for example, Builder(12) without setSlotId builds slot "12", and Builder() builds
			// "0".
			return OblatixAdParam(
				adSlot.takeIf { it.isNotEmpty() }?:adPos.toString(),
				splashAdConfig,
				adSdkCallBack,
				rewardAdListener,
				displayType,
				bannerSize,
				remoteOnly,
				coldMode,
				tolerateTime,
				parallelTimeout,
				areaId,
				nativeAdType,
				nativeAdLoadCallback,
				width,
				height
			)
		}
	}
}
