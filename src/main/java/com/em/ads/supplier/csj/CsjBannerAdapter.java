/*
 * Adapts an express banner from the openadsdk library to the BannerCustomAdapter lifecycle. doLoad
 * initializes the SDK through CsjUtil, and its main-thread success callback starts a request for
 * one banner; a non-empty result is stored in bannerExpressAd and reported with handleSucceed.
 * doShow later attaches the interaction and dislike listeners and calls render, and the view
 * reaches addADView only from onRenderSuccess. Failures at init, load, empty result, render and
 * show each go to handleFailed with their own code, and doDestroy releases whatever ad is stored.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.em.ads.c.BannerCustomAdapter;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.core.banner.BannerSetting;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.List;

public class CsjBannerAdapter extends BannerCustomAdapter {

	private static final String TAG = "CsjBannerAdapter";
	/**
	 * Written only by a successful load and read by doShow and doDestroy; null until the first
	 * load returns a usable ad.
	 */
	private TTNativeExpressAd bannerExpressAd;
	/**
	 * Kept as its own reference to read the refresh interval at show time and the accepted express
	 * size at load time.
	 */
	private BannerSetting setting;

	public CsjBannerAdapter(SoftReference<Activity> activity, BannerSetting setting) {
		super(activity, setting);
		this.setting = setting;
	}

	@Override
	public void doDestroy() {
		// The guard lets destroy be called before any load finished or after a failed load without
		// touching a null ad.
		if (bannerExpressAd != null) {
			bannerExpressAd.destroy();
		}
	}

	@Override
	protected void doLoad() {
		CsjUtil.initSdk(this, new MainThreadInitListener() {
			@Override
			public void failOnMain(Exception e) {
				// A null exception still produces a failure report, with "unknow" as its message.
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
		if (bannerExpressAd != null) {
			if (setting != null) {
				// The configured interval is multiplied by 1000 before it reaches the SDK, so a
				// setting of 30 becomes 30000.
				bannerExpressAd.setSlideIntervalTime(setting.getRefreshInterval() * 1000);
			}
			// The listener is set before render is called at the end of this block, so the render
			// result callbacks reach this adapter.
			bannerExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
				@Override
				public void onAdClicked(View view, int type) {
					EmLog.i(TAG, "csj#onAdClicked：type=" + type);
					handleClick();
				}

				@Override
				public void onAdShow(View view, int type) {
					EmLog.i(TAG, "csj#onAdShow：type=" + type);
					handleExposure();
				}

				@Override
				public void onRenderFail(View view, String msg, int code) {
					String s = "code=" + code + ",message=" + msg;
					EmLog.e(TAG, "csj#onRenderFail：" + s);
					handleFailed("csj_render_fail", s, false);
				}

				@Override
				public void onRenderSuccess(View view, float width, float height) {
					EmLog.d(TAG, "csj#onRenderSuccess");
					// The banner view enters the container only after rendering succeeds, so a
					// failed render never leaves an empty view behind.
					addADView(view);
				}
			});
			//dislike设置
			bannerExpressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
				@Override
				public void onShow() {
					EmLog.d(TAG, "csj#onShow");
				}

				@Override
				public void onSelected(int position, String value, boolean enforce) {
					EmLog.i(TAG, "csj#onSelected：index=" + position + ",message=" + value + ",isClicked=" + enforce);
					// The view is removed before the close is reported, so listeners of the close
					// event see the banner already gone.
					removeADView();
					handleClose(CloseType.DISLIKE);
				}

				@Override
				public void onCancel() {
					EmLog.d(TAG, "csj#onCancel");
				}
			});
			// Rendering is asynchronous; its outcome comes back through onRenderSuccess or
			// onRenderFail above.
			bannerExpressAd.render();
		} else {
			EmLog.e(TAG, "csj#doShow: bannerExpressAd is null");
			handleFailed("csj_show_empty", "bannerExpressAd is null", false);
		}
	}

	@Override
	public int getECPM() {
		// The price comes from the supplier's configured default eCPM through CsjUtil.defaultInt;
		// nothing is read from the loaded ad.
		return CsjUtil.defaultInt(sdkSupplier.getDefaultEcpm());
	}

	/**
	 * Bidding results are accepted and ignored; no win or loss notice is passed on to the SDK.
	 */
	@Override
	public void biddingSuccess(Integer ownEffectiveFloorPrice, Integer maxLossBid, SdkSupplier maxLossSupplier) {
	}

	@Override
	public void biddingFail(Integer winBid, BiddingLoseType type, SdkSupplier winSupplier) {
	}

	private void startLoadAD() {
		EmLog.i(TAG, "csj#startLoadAD：" + sdkSupplier);
		TTAdNative adNative = CsjUtil.getADManger(this).createAdNative(getActivity());
		//模板广告 用于banner
		AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
				.setCodeId(sdkSupplier.getAdspotId())
				.setSupportDeepLink(true)
				.setAdCount(1)
				//请求的模板广告的大小
				.setExpressViewAcceptedSize(setting.getCsjExpressViewAcceptedWidth(), setting.getCsjExpressViewAcceptedHeight())
				.setAdLoadType(TTAdLoadType.LOAD);
		// One express banner is requested at the size taken from the banner setting, with LOAD as
		// the load type.
		adNative.loadBannerExpressAd(adSlotBuilder.build(), new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				String s = "code=" + code + ",message=" + message;
				EmLog.e(TAG, "csj#onError: " + s);
				handleFailed("csj_load_fail", s, false);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// Only the first list element is used, and a null or empty list or a null first
				// entry counts as an empty load.
				if (ads == null || ads.isEmpty() || ads.get(0) == null) {
					EmLog.e(TAG, "csj#onNativeExpressAdLoad: " + "adList is null");
					handleFailed("csj_load_empty", "adList is null", false);
					return;
				}
				// An ad left over from an earlier load is destroyed before the reference is
				// replaced, so it is not left unreleased.
				if (bannerExpressAd != null) {
					//释放资源
					bannerExpressAd.destroy();
				}
				bannerExpressAd = ads.get(0);
				handleSucceed();
			}
		});
	}

}
