/*
 * Adapts the com.qq.e interstitial and banner ads to the ITGSDKAD interface. For interstitials,
 * preload reads the ids once through getFromSGPROMO and fetchAD loads a single InterstitialAD;
 * interstitialListener then sets adReady and forwards events to the preload, monitor and AD
 * listeners, and after each close it loads the next ad. For banners, preload records the ids and
 * makes a time-out Handler on its own HandlerThread. show then posts a 5-second time-out message
 * and builds a BannerView, bannerListener cancels the time-out when a result arrives, and
 * closeBanner destroys the view on the UI thread. couldShow decides for both kinds whether show
 * may go ahead.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

/**
 * 广点通插屏及横幅广告接口
 */
public class TGSDKADGuangdiantong extends TGSDKADGuangdiantongVersion {

	/**
	 * Gets show, click and close events from interstitialListener, and onShowFailed from show; the
	 * setter ignores null, so once set it stays set.
	 */
	private ITGADListener listener = null;
	private ITGPreloadListener preloadListener = null;
	private ITGADMonitorListener monitorListener = null;
	/**
	 * Gets banner loaded, failed, click and close events, including the "Time out" failure raised
	 * on bannerTimeoutHandler's thread.
	 */
	private ITGBannerADListener bannerADListener;
	/**
	 * Non-null while a banner is live, and couldShow refuses a banner then; onADClosed and
	 * closeBanner set it back to null.
	 */
	private BannerView bannerView;

	private String appid = null;
	private String bannerPosId;
	private String interstitialId = null;
	/**
	 * True only from onADReceive until the next show or fetchAD, which both clear it.
	 */
	private boolean adReady = false;
	/**
	 * At most one instance at a time: fetchAD returns early while this is set, and onNoAD and
	 * onADClosed null it so the next fetch builds a new one.
	 */
	private InterstitialAD interstitialAD;
	private Activity activity = null;
	/**
	 * Makes the interstitial branch of preload run once per object; banner preloads never set it.
	 */
	private boolean hasInited = false;
	/**
	 * Reset only in closeBanner.
	 */
	private boolean hasCallLoad = false;
	/**
	 * Set by show for banner configs and passed as the scene to every banner callback.
	 */
	private String bannerScene = null;
	/**
	 * Created once, by the first banner preload; message 1 on it reports the banner as failed with
	 * "Time out".
	 */
	private Handler bannerTimeoutHandler;

	/**
	 * Both result callbacks first drop any pending time-out message, so the 5-second failure
	 * cannot also fire after a result.
	 */
	private BannerADListener bannerListener = new BannerADListener() {
		@Override
		public void onNoAD(AdError adError) {
			// 释放掉发送延时超时的handlermsg
			if (bannerTimeoutHandler != null) {
				bannerTimeoutHandler.removeCallbacksAndMessages(null);
			}
			TGSDKUtil.debug("Guangdiantong onNoAD: " + adError.getErrorMsg());
			if (bannerADListener != null) {
				bannerADListener.onBannerFailed(bannerScene, name(),
						adError.getErrorMsg());
			}
		}

		@Override
		public void onADReceiv() {
			// 释放掉发送延时超时的handlermsg
			if (bannerTimeoutHandler != null) {
				bannerTimeoutHandler.removeCallbacksAndMessages(null);
			}
			TGSDKUtil.debug("Guangdiantong   onADReceiv: ");
			// 给了一个额外的回调标志位置，避免回调多次
			if (bannerADListener != null && !hasCallLoad) {
				hasCallLoad = true;
				bannerADListener.onBannerLoaded(bannerScene, name());
			}
		}

		@Override
		public void onADExposure() {
			TGSDKUtil.debug("Guangdiantong   onADExposure: ");
		}

		@Override
		public void onADClosed() {
			TGSDKUtil.debug("Guangdiantong   onADClosed: ");
			if (bannerADListener != null) {
				bannerADListener.onBannerClose(bannerScene, name());
			}
			// With the view cleared, couldShow accepts a banner again on the next show.
			bannerView = null;
		}

		@Override
		public void onADClicked() {
			TGSDKUtil.debug("Guangdiantong   onADClicked: ");
			if (bannerADListener != null) {
				bannerADListener.onBannerClick(bannerScene, name());
			}
		}

		@Override
		public void onADLeftApplication() {
			TGSDKUtil.debug("Guangdiantong   onADLeftApplication: ");
		}

		@Override
		public void onADOpenOverlay() {
			TGSDKUtil.debug("Guangdiantong   onADOpenOverlay: ");
		}

		@Override
		public void onADCloseOverlay() {
			TGSDKUtil.debug("Guangdiantong   onADCloseOverlay: ");
		}
	};

	private InterstitialADListener interstitialListener = new InterstitialADListener() {
		@Override
		public void onADReceive() {
			TGSDKUtil.debug("Guangdiantong onADReceive");
			// Together with a non-null interstitialAD this makes couldShow true for CP and Pop.
			adReady = true;
			if (preloadListener != null)
				preloadListener.onCPADLoaded(name());
		}

		@Override
		public void onNoAD(AdError adError) {
			TGSDKUtil.debug("Guangdiantong onNoAD: " + adError.getErrorMsg());
			// A failed load reaches only monitorListener, not preloadListener; clearing the
			// instance lets the next fetchAD retry.
			interstitialAD = null;
			if (monitorListener != null)
				monitorListener.onADFetchFailed(name(), adError.getErrorMsg());
		}

		@Override
		public void onADOpened() {
			TGSDKUtil.debug("Guangdiantong onADOpened: ");
		}

		@Override
		public void onADExposure() {
			TGSDKUtil.debug("Guangdiantong onADExposure: ");
			if (listener != null)
				listener.onShowSuccess(name());
		}

		@Override
		public void onADClicked() {
			TGSDKUtil.debug("Guangdiantong onADClicked: ");
			if (listener != null)
				listener.onADClick(name());
		}

		@Override
		public void onADLeftApplication() {
			TGSDKUtil.debug("Guangdiantong onADLeftApplication: ");
		}

		@Override
		public void onADClosed() {
			TGSDKUtil.debug("Guangdiantong onADClosed: ");
			if (listener != null)
				listener.onADClose(name());
			// The shown instance is dropped and a new load starts at once, using the activity
			// stored by the last preload or show.
			interstitialAD = null;
			fetchAD();
		}
	};

	@Override
	public void init(final TGSDKAD tgsdkad) {
		// unsupported
	}

	@Override
	public boolean checkParams(TGSDKAD tgsdkad) {
		// Checks the app id parameter first, then that ADActivity is declared, through checkADSDK.
		if (!TGSDKADSDKFactory.checkADSDKParams(name(), "GuangdiantongAppId"))
			return false;
		else
			return checkADSDK(tgsdkad);
	}

	@Override
	public boolean checkADSDK(TGSDKAD tgsdkad) {
		if (!TGSDKADSDKFactory.checkADSDKActivity(name(),
				"com.qq.e.ads.ADActivity"))
			return false;

		return true;
	}

	/**
	 * 返回AD平台名称
	 *
	 * @return AD平台名称
	 */
	@Override
	public String name() {
		return "guangdiantong";
	}

	/**
	 * 返回AD平台Id 对应的渠道Id
	 *
	 * @return AD平台Id
	 */
	@Override
	public String platformId() {
		return "38";
	}

	/**
	 * 预加载广点通， 如果appid为空或者插屏Id为空，则不加载广点通
	 */
	@Override
	public void preload(Activity activity, final TGSDKAD tgsdkad,
			TGSDKADConfig adconfig, ITGPreloadListener preloadListener) {
		if (preloadListener != null) {
			this.preloadListener = preloadListener;
		}
		// A banner preload records the app id and position id and makes the time-out handler; it
		// does not set hasInited.
		if (adconfig.type == TGAdType.TGAdType3rdBanner) {
			// The interstitial branch reads the same app id key, so whichever preload ran last
			// sets appid.
			appid = tgsdkad.getFromSGPROMO("GuangdiantongAppId");
			bannerPosId = tgsdkad.getFromSGPROMO("GuangdiantongBannerId");
			if (bannerTimeoutHandler == null) {
				// The handler runs on this thread, so the time-out callback does not run on the UI
				// thread.
				HandlerThread ht = new HandlerThread("guangdiantongRefresh");
				ht.start();
				bannerTimeoutHandler = new Handler(ht.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Matches the message number posted by show for a banner.
						if (msg.what == 1) {
							if (bannerADListener != null) {
								bannerADListener.onBannerFailed(bannerScene, name(), "Time out");
							}
						}
					}
				};
			}
		} else {
			if (hasInited) {
				return;
			} else {
				hasInited = true;
			}
			// Kept for fetchAD, which also runs later from reloadAd and after each interstitial
			// closes.
			this.activity = activity;
			switch (adconfig.type) {
				case TGAdType3rdCP:
				case TGAdType3rdPop:
					appid = tgsdkad.getFromSGPROMO("GuangdiantongAppId");
					interstitialId = tgsdkad
							.getFromSGPROMO("GuangdiantongInterstitialId");
					fetchAD();
					break;
				// Other types only mark the object as inited.
				default:
					break;
			}

		}
	}

	/**
	 * Loads only if no instance is held and activity, appid and interstitialId are all set;
	 * otherwise nothing is loading and adReady stays false.
	 */
	private void fetchAD() {
		// An instance that is still held keeps its state; a new load clears adReady.
		if (interstitialAD != null) {
			return;
		}
		adReady = false;
		if (activity == null || TextUtils.isEmpty(appid)
				|| TextUtils.isEmpty(interstitialId)) {
			return;
		}
		interstitialAD = new InterstitialAD(activity, appid, interstitialId);
		interstitialAD.setADListener(interstitialListener);
		// The load is asynchronous; the result arrives through interstitialListener.
		interstitialAD.loadAD();
	}

	@Override
	public void reloadAd(Activity activity, TGSDKAD tgsdkad) {
		// Ignores its arguments and uses the stored activity and ids.
		fetchAD();
	}

	@Override
	public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
		return null;
	}

	/**
	 * 广点通支持插屏(CP/Pop)及横幅广告类型。
	 */
	@Override
	public boolean couldShow(TGSDKADConfig adConfig) {
		switch (adConfig.type) {
			case TGAdType3rdCP:
			case TGAdType3rdPop:
				// Both are needed: an instance exists and its onADReceive has arrived since the
				// last show.
				if (interstitialAD == null || !adReady) {
					return false;
				} else {
					return true;
				}
			case TGAdType3rdBanner:
				// A banner needs a position id from preload and no banner already live.
				if (TextUtils.isEmpty(bannerPosId) || bannerView != null) {
					return false;
				} else {
					return true;
				}
			default:
				TGSDKUtil.warning(name() + " not support [" + adConfig.scene
						+ "] AD type");
				return false;
		}
	}

	@Override
	public void setADListener(ITGADListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		// unsupported
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener listener) {
		if (listener != null) {
			this.monitorListener = listener;
		}
	}

	@Override
	public void show(Activity activity, final TGSDKAD tgsdkad,
			TGSDKADConfig adConfig) {
		// Replaces the activity that later fetchAD calls will use.
		this.activity = activity;
		if (adConfig.type == TGAdType.TGAdType3rdBanner) {
			// Set before the view is made, so every callback of this banner carries this scene.
			bannerScene = adConfig.scene;
		}
		if (couldShow(adConfig)) {
			switch (adConfig.type) {
				case TGAdType3rdCP:
				case TGAdType3rdPop:
					// Cleared before showing, so couldShow stays false until a fresh ad is
					// received.
					adReady = false;
					if (interstitialAD != null)
						interstitialAD.show();
					break;
				case TGAdType3rdBanner:
					// The time-out is cancelled by either bannerListener result or by closeBanner.
					if (bannerTimeoutHandler != null) {
						// 发送延迟5秒消息，5秒后broadcast ErrorMsg
						bannerTimeoutHandler.sendEmptyMessageDelayed(1, 5000);
					}
					if (bannerView == null) {
						bannerView = new BannerView(activity, ADSize.BANNER, appid, bannerPosId);
					} else {
						return;
					}
					// bannerInterval from the config is the view's refresh interval.
					bannerView.setRefresh(adConfig.bannerInterval);
					bannerView.setADListener(bannerListener);
					bannerView.loadAD();
					// tgsdkad is given the view to place in the activity for this scene.
					tgsdkad.setBannerView(activity, bannerView, bannerScene);
				default:
					break;
			}
		} else {
			// A refused banner is reported here through the general listener, not
			// bannerADListener.
			if (listener != null) {
				listener.onShowFailed(name(), "Guangdiantong not ready");
			}
		}
	}

	@Override
	public void back(Activity activity) {
		// unsupported
	}

	@Override
	public void onStart(Activity activity) {
		// unsupported
	}

	@Override
	public void onStop(Activity activity) {
		// unsupported
	}

	@Override
	public void onPause(Activity activity) {
		// unsupported
	}

	@Override
	public void onResume(Activity activity) {
		// unsupported
	}

	@Override
	public void onDestroy(Activity activity) {
		// unsupported
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// unsupported
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		// unsupported
	}

	@Override
	public void cleanCache() {
		TGSDKUtil.debug(name() + " not support cleanCache");
		// unsupported
	}

	@Override
	public void setBannerADListener(ITGBannerADListener listener) {
		if (listener != null) {
			this.bannerADListener = listener;
		}
	}

	@Override
	public void closeBanner() {
		TGSDK.getInstance().runAtUIThread(new Runnable() {
			@Override
			public void run() {
				// Lets the first receive of the next banner report onBannerLoaded again.
				hasCallLoad = false;
				try {
					if (bannerView != null) {
						bannerView.destroy();
						bannerView = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bannerADListener != null) {
						// Sent in finally, so the close is reported even when no banner was live
						// or destroy threw.
						bannerADListener.onBannerClose(bannerScene, name());
					}
					// 释放掉发送延时超时的handlermsg
					if (bannerTimeoutHandler != null) {
						bannerTimeoutHandler.removeCallbacksAndMessages(null);
					}
				}
			}
		});
	}
}
