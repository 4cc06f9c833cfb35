/*
 * Loads an interstitial for the InterstitialCustomAdapter lifecycle through the full-screen video
 * slot of the openadsdk library. doLoad initializes the SDK through CsjUtil, and on main-thread
 * success it requests one ad with the PRELOAD load type. The loaded ad is stored in newVersionAd
 * and reported with handleSucceed. doShow attaches an interaction listener that turns show, bar
 * click and close into exposure, click and normal close reports, then shows the ad on the
 * activity. Cache, completion and skip events are only logged.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.em.ads.c.InterstitialCustomAdapter;
import com.em.ads.core.inter.InterstitialSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;

public class CsjInterstitialAdapter extends InterstitialCustomAdapter {

	private static final String TAG = "CsjInterstitialAdapter";
	/**
	 * 全屏视频ad对象
	 */
	public TTFullScreenVideoAd newVersionAd;
	private InterstitialSetting setting;

	public CsjInterstitialAdapter(SoftReference<Activity> activity, InterstitialSetting setting) {
		super(activity, setting);
		this.setting = setting;
	}

	@Override
	public void doDestroy() {
	}

	@Override
	protected void doLoad() {
		CsjUtil.initSdk(this, new MainThreadInitListener() {
			@Override
			public void failOnMain(Exception e) {
				// A null exception still fails the load, with "unknow" as its message.
				String s = e == null ? "unknow" : e.getMessage();
				handleFailed("csj_init_fail", s, false);
			}

			@Override
			public void successOnMain() {
				startLoadAD();
			}
		});
	}

	@Override
	protected void doShow() {
		// Showing before a successful load reports a show failure and returns without touching the
		// SDK.
		if (newVersionAd == null) {
			EmLog.e(TAG, "csj#doShow：newVersionAd is null");
			handleFailed("csj_show_empty", "newVersionAd is null", false);
			return;
		}
		// A new listener is built on every show, and it is set before showFullScreenVideoAd so the
		// show callbacks reach this adapter.
		newVersionAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
			@Override
			public void onAdShow() {
				EmLog.i(TAG, "csj#onAdShow");
				handleExposure();
			}

			@Override
			public void onAdVideoBarClick() {
				EmLog.d(TAG, "csj#onAdVideoBarClick");
				handleClick();
			}

			@Override
			public void onAdClose() {
				EmLog.d(TAG, "csj#onAdClose");
				// Every close is reported as a normal close.
				handleClose(CloseType.NORMAL);
			}

			@Override
			public void onVideoComplete() {
				// Completion and skip are only logged and not forwarded anywhere.
				EmLog.d(TAG, "csj#onVideoComplete");
			}

			@Override
			public void onSkippedVideo() {
				EmLog.d(TAG, "csj#onSkippedVideo");
			}
		});
		// Called directly on the calling thread, with no main-thread switch.
		newVersionAd.showFullScreenVideoAd(getActivity());
	}

	@Override
	public int getECPM() {
		// The price is the supplier's configured default eCPM through CsjUtil.defaultInt.
		return CsjUtil.defaultInt(sdkSupplier.getDefaultEcpm());
	}

	@Override
	public void biddingSuccess(Integer ownEffectiveFloorPrice, Integer maxLossBid, SdkSupplier maxLossSupplier) {
	}

	@Override
	public void biddingFail(Integer winBid, BiddingLoseType type, SdkSupplier winSupplier) {
	}

	private void startLoadAD() {
		EmLog.i(TAG, "csj#startLoadAD：" + sdkSupplier);
		// The ad native here is created from the activity rather than its application context.
		TTAdNative adNative = CsjUtil.getADManger(this).createAdNative(getActivity());
		//插屏使用全屏视频广告位加载
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(sdkSupplier.getAdspotId())
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setAdLoadType(TTAdLoadType.PRELOAD)
				.build();
		// Unlike the full-screen adapter, no expected size or orientation is set on this slot.
		adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int code, String reason) {
				String errorMsg = "code=" + code + ",reason=" + reason;
				EmLog.e(TAG, "csj#onError: " + errorMsg);
				handleFailed("csj_load_fail", errorMsg, false);
			}

			/**
			 * 广告加载完成的回调
			 */
			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
				EmLog.d(TAG, "csj#onFullScreenVideoAdLoad");
				newVersionAd = ttFullScreenVideoAd;
				// A null ad from the SDK fails the load instead of reporting success.
				if (newVersionAd != null) {
					handleSucceed();
				} else {
					handleFailed("csj_load_empty", "ttFullScreenVideoAd is null", false);
				}
			}

			/**
			 * 视频广告文件缓存完成的回调
			 */
			@Override
			public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
				// Cache completion is only logged, so no cached event reaches the base adapter.
				EmLog.d(TAG, "csj#onFullScreenVideoCached");
			}

			@Override
			public void onFullScreenVideoCached() {
			}
		});
	}

}
