/*
 * Adapts a full-screen video ad from the openadsdk library to the FullScreenCustomAdapter
 * lifecycle. doLoad initializes the SDK through CsjUtil, and on main-thread success it requests a
 * video whose play orientation follows the activity's current configuration. The loaded ad is
 * stored in fullScreenVideoAd and reported with handleSucceed, and finishing the video file cache
 * reports handleCached. doShow moves to the main thread, attaches the shared showListener and
 * shows the ad. That listener turns SDK events into exposure, click and close reports and forwards
 * video completion or skipping to the setting.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;
import android.content.res.Configuration;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.em.ads.c.FullScreenCustomAdapter;
import com.em.ads.core.full.FullScreenVideoSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.itf.BaseEnsureListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;
import com.em.ads.utils.EmUtil;

import java.lang.ref.SoftReference;

public class CsjFullScreenVideoAdapter extends FullScreenCustomAdapter {

	private static final String TAG = "CsjFullScreenVideoAdapter";
	/**
	 * 全屏视频ad对象
	 */
	private TTFullScreenVideoAd fullScreenVideoAd;

	/**
	 * Kept so the show listener can pass video complete and skip events back through the setting.
	 */
	private FullScreenVideoSetting setting;

	public CsjFullScreenVideoAdapter(SoftReference<Activity> activity, FullScreenVideoSetting setting) {
		super(activity, setting);
		this.setting = setting;
	}

	@Override
	public void doDestroy() {
		if (fullScreenVideoAd != null) {
			// Destroy only drops the reference; no SDK release call is made on the ad.
			fullScreenVideoAd = null;
		}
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
		if (fullScreenVideoAd != null) {
			// The listener is set and the ad shown inside a main-thread switch, so doShow may be
			// called from another thread.
			EmUtil.switchMainThread(new BaseEnsureListener() {
				@Override
				public void ensure() {
					fullScreenVideoAd.setFullScreenVideoAdInteractionListener(showListener);
					fullScreenVideoAd.showFullScreenVideoAd(getActivity());
				}
			});
		} else {
			EmLog.e(TAG, "csj#doShow: fullScreenVideoAd is null");
			// Showing with no loaded ad reports a failure instead of showing.
			handleFailed("csj_show_empty", "fullScreenVideoAd is null", false);
		}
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
		TTAdNative adNative = CsjUtil.getADManger(this).createAdNative(getActivity().getApplicationContext());
		//模板广告 用于全屏视频
		float expressViewWidth = 500;
		float expressViewHeight = 500;
		//判断当前设备的方向
		int deviceOrientation = getActivity().getResources().getConfiguration().orientation;
		// Any orientation other than portrait, landscape included, is treated as horizontal.
		boolean isVertical = deviceOrientation == Configuration.ORIENTATION_PORTRAIT;
		//竖屏 1，横屏 2
		int orientation = isVertical ? 1 : 2;
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(sdkSupplier.getAdspotId())
				//期望view宽高
				.setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
				.setSupportDeepLink(true)
				//设置视频播放方向
				.setOrientation(orientation)
				.build();
		adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int error, String msg) {
				String errorMsg = "code=" + error + ",message=" + msg;
				EmLog.e(TAG, "csj#onError: " + errorMsg);
				handleFailed("csj_load_fail", errorMsg, false);
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				EmLog.i(TAG, "csj#onFullScreenVideoAdLoad");
				fullScreenVideoAd = ad;
				// The SDK may hand back a null ad; that case fails the load instead of succeeding.
				if (fullScreenVideoAd != null) {
					handleSucceed();
				} else {
					handleFailed("csj_load_empty", "fullScreenVideoAd is null", false);
				}
			}

			@Override
			public void onFullScreenVideoCached() {
				// The no-argument cache callback only logs; handleCached is reported from the
				// overload that receives the ad.
				EmLog.d(TAG, "csj#onFullScreenVideoCached ");
			}

			@Override
			public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
				EmLog.d(TAG, "csj#onFullScreenVideoCached");
				handleCached();
			}
		});
	}

	/**
	 * A single listener instance is created with the adapter and reused on every show.
	 */
	private final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener showListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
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
			// Every close is reported as a normal close; this ad type has no dislike path.
			handleClose(CloseType.NORMAL);
		}

		@Override
		public void onVideoComplete() {
			EmLog.d(TAG, "csj#onVideoComplete");
			// Skipped when no setting was supplied, so the event is dropped quietly.
			if (setting != null) {
				setting.adapterVideoComplete(sdkSupplier);
			}
		}

		@Override
		public void onSkippedVideo() {
			EmLog.d(TAG, "csj#onSkippedVideo");
			if (setting != null) {
				setting.adapterVideoSkipped(sdkSupplier);
			}
		}
	};
}
