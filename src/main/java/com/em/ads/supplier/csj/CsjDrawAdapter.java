/*
 * Adapts a template-rendered draw feed ad from the openadsdk library to the BaseDrawAdapter
 * lifecycle. doLoad initializes the SDK through CsjUtil, and the main-thread success callback
 * builds the slot from mDrawSetting and requests one express draw ad. The first ad of the result
 * is kept in nativeExpressAd and allowed to interrupt video play before handleSucceed is reported.
 * doShow registers the click, exposure, render and dislike listeners and then renders, so
 * addADView runs only after a successful render. doDestroy releases the stored ad.
 */
package com.em.ads.supplier.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.em.ads.c.BaseDrawAdapter;
import com.em.ads.core.draw.DrawSetting;
import com.em.ads.callback.MainThreadInitListener;
import com.em.ads.model.bean.SdkSupplier;
import com.em.ads.model.enums.BiddingLoseType;
import com.em.ads.model.enums.CloseType;
import com.em.ads.utils.EmLog;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 穿山甲模版draw信息流广告
 */

public class CsjDrawAdapter extends BaseDrawAdapter {

	private static final String TAG = "CsjDrawAdapter";
	/**
	 * draw ad(模板渲染draw信息流广告)
	 */
	TTNativeExpressAd nativeExpressAd;

	public CsjDrawAdapter(SoftReference<Activity> act, DrawSetting drawSetting) {
		super(act, drawSetting);
	}

	@Override
	public void doDestroy() {
		// Skips destroy when no ad was ever loaded.
		if (nativeExpressAd != null) {
			nativeExpressAd.destroy();
		}
	}

	@Override
	protected void doLoad() {
		CsjUtil.initSdk(this, new MainThreadInitListener() {
			@Override
			public void failOnMain(Exception e) {
				// A null exception is reported with the message "unknow".
				String s = e == null ? "unknow" : e.getMessage();
				handleFailed("csj_init_fail", s, false);
			}

			@Override
			public void successOnMain() {
				//加载广告
				EmLog.i(TAG, "csj#startLoadAD：" + sdkSupplier);
				// The ad native is created from the application context rather than the activity
				// itself.
				TTAdNative adNative = CsjUtil.getADManger(CsjDrawAdapter.this)
						.createAdNative(getActivity().getApplicationContext());
				AdSlot adSlot = new AdSlot.Builder()
						.setCodeId(sdkSupplier.getAdspotId())
						.setSupportDeepLink(true)
						//模板期望view宽高
						.setExpressViewAcceptedSize(mDrawSetting.getCsjExpressWidth(), mDrawSetting.getCsjExpressHeight())
						.setAdCount(1)
						.setAdLoadType(TTAdLoadType.LOAD)
						.build();
				//调用draw模板广告异步请求接口 加载广告
				adNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
					@Override
					public void onError(int code, String message) {
						String s = "code=" + code + ",message=" + message;
						EmLog.e(TAG, "csj#onError：" + s);
						handleFailed("csj_load_fail", s, false);
					}

					@Override
					public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
						// A null or empty list, or a null first element, is treated as an empty
						// load and stops here.
						if (ads == null || ads.isEmpty() || ads.get(0) == null) {
							EmLog.e(TAG, "csj#onNativeExpressAdLoad：" + "adList is empty");
							handleFailed("csj_load_empty", "adList is empty", false);
							return;
						}
						nativeExpressAd = ads.get(0);
						// Set on the ad before success is reported, so it is in place before any
						// show can run.
						nativeExpressAd.setCanInterruptVideoPlay(true);
						handleSucceed();
					}
				});
			}
		});
	}

	@Override
	protected void doShow() {
		if (nativeExpressAd != null) {
			nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
				@Override
				public void onAdClicked(View view, int type) {
					EmLog.i(TAG, "csj#onAdClicked：type=" + type);
					handleClick();
				}

				@Override
				public void onAdShow(View view, int type) {
					EmLog.i(TAG, "csj#onAdShow, type=" + type);
					handleExposure();
				}

				@Override
				public void onRenderFail(View view, String msg, int code) {
					String s = "code=" + code + ",message=" + msg;
					EmLog.e(TAG, "csj#onRenderFail：" + s);
					// Unlike the other failure paths, a render failure reports the code "9915" and
					// then removes any ad view.
					handleFailed("9915", s, false);
					removeADView();
				}

				@Override
				public void onRenderSuccess(View view, float width, float height) {
					EmLog.d(TAG, "csj#onRenderSuccess：width=" + width + ",height=" + height);
					// Only a rendered view is added to the container.
					addADView(view);
				}
			});

			nativeExpressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
				@Override
				public void onShow() {
					EmLog.d(TAG, "csj#onShow");
				}

				@Override
				public void onSelected(int position, String value, boolean enforce) {
					EmLog.i(TAG, "csj#onSelected：index=" + position + ",reason=" + value + ",isClicked=" + enforce);
					// The view is removed first, then the close is reported as a dislike close.
					removeADView();
					handleClose(CloseType.DISLIKE);
				}

				@Override
				public void onCancel() {
					EmLog.d(TAG, "csj#onCancel");
				}
			});
			// Rendering is asynchronous; onRenderSuccess or onRenderFail above reports the
			// outcome.
			nativeExpressAd.render();
		} else {
			EmLog.e(TAG, "csj#doShow: nativeExpressAd is null");
			// Showing before a successful load reports a failure instead of rendering.
			handleFailed("csj_show_empty", "nativeExpressAd is null", false);
		}
	}

	@Override
	public int getECPM() {
		// The returned price is the supplier's configured default eCPM via CsjUtil.defaultInt, not
		// a value from the ad.
		return CsjUtil.defaultInt(sdkSupplier.getDefaultEcpm());
	}

	@Override
	public void biddingSuccess(Integer ownEffectiveFloorPrice, Integer maxLossBid, SdkSupplier maxLossSupplier) {
	}

	@Override
	public void biddingFail(Integer winBid, BiddingLoseType type, SdkSupplier winSupplier) {
	}
}
