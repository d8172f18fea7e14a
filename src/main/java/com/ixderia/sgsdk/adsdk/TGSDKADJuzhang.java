/*
 * Opens a web page ad of the TGAdType3rdInteract type in TGInteractActivity. The first preload
 * reads the app key and an optional URL pattern. show formats the pattern with the key and starts
 * the activity with the AD listener and a refresh flag taken from JuzhangRefresh. Nothing is
 * loaded in advance, so couldShow only checks that both strings are set.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

/**
 * 巨掌互动广告接口
 */
class TGSDKADJuzhang extends TGSDKADJuzhangVersion {
	/**
	 * AD回调
	 */
	private ITGADListener listener;
	/**
	 * PreloadListener
	 */
	private ITGPreloadListener preloadListener;
	/**
	 * ADMonitorListener
	 */
	private ITGADMonitorListener monitorListener;
	/**
	 * 激励视频Listener
	 */
	private ITGRewardVideoADListener rewardAdListener;
	/**
	 * A String.format pattern whose %s is filled with appKey in show; a non-empty
	 * JuzhangAndroidURL replaces it, and extra format arguments are ignored if that value has no
	 * placeholder.
	 */
	private String url = "http://iad.api.adjuz.net/index.html?appkey=%s";


	private String appKey;
	private boolean hasInited = false;

	@Override
	public void init(final TGSDKAD tgsdkad) {
		// unsupported
	}

	@Override
	public boolean checkParams(TGSDKAD tgsdkad) {
		if (!TGSDKADSDKFactory.checkADSDKParams(name(), "JuzhangAppKey"))
			return false;
		else
			return checkADSDK(tgsdkad);
	}

	@Override
	public boolean checkADSDK(TGSDKAD tgsdkad) {
		if (!TGSDKADSDKFactory.checkADSDKActivity(name(),
				"com.ixderia.sgsdk.tgsdklib.TGInteractActivity"))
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
		return "juzhang";
	}

	/**
	 * 返回AD平台Id 对应的渠道Id
	 *
	 * @return AD平台Id
	 */
	@Override
	public String platformId() {
		return "60";
	}

	/**
	 * 预加载巨掌互动广告配置（appKey及URL）
	 */
	@Override
	public void preload(Activity activity, final TGSDKAD tgsdkad,
			TGSDKADConfig adConfig, ITGPreloadListener preloadListener) {
		// Replaced on every call, with null too, unlike the setters, which ignore null.
		this.preloadListener = preloadListener;

		// Only the first preload reads the config; later calls change nothing but the preload
		// listener.
		if (hasInited) {
			return;
		} else {
			hasInited = true;
		}
		appKey = tgsdkad.getFromSGPROMO("JuzhangAppKey");
		String jzURL = tgsdkad.getFromSGPROMO("JuzhangAndroidURL");
		// A missing or empty override keeps the default pattern.
		if(!TextUtils.isEmpty(jzURL)) {
			this.url = jzURL;
		}
	}

	/**
	 * Nothing is fetched ahead, so there is nothing to reload.
	 */
	@Override
	public void reloadAd(Activity activity, TGSDKAD tgsdkad) {
	}

	@Override
	public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
		return null;
	}

	/**
	 * 如果url或appKey为空，返回false
	 */
	@Override
	public boolean couldShow(TGSDKADConfig adConfig) {
		switch (adConfig.type) {
			case TGAdType3rdInteract:
				// Both the pattern and the key must be non-empty; any other ad type is refused
				// with a warning.
				if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)) {
					return false;
				} else {
					return true;
				}
			default:
				TGSDKUtil.warning(name() + " not support [" + adConfig.scene
						+ "] AD type");
				break;
		}
		return false;
	}

	@Override
	public void setADListener(ITGADListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		if (listener != null) {
			this.rewardAdListener = listener;
		}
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

		if(!couldShow(adConfig)) {
			if(listener != null) {
				listener.onShowFailed(name(), "show ad error");
			}
			return;
		}
		// Only "yes" in any case turns refresh on; a missing or other value turns it off.
		String juzhangRefresh = tgsdkad.getFromSGPROMO("JuzhangRefresh");
		switch (adConfig.type) {
			case TGAdType3rdInteract: {
				// For example, with appKey "k1" the %s in the pattern becomes "k1".
				String openURL = String.format(url, appKey);
				// The listener goes to the activity, which reports the ad's later events.
				TGInteractActivity.start(activity, openURL, name(), "yes".equalsIgnoreCase(juzhangRefresh), listener);
				break;
			}
			default:
				break;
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
		// unsupported
	}

	@Override
	public void setBannerADListener(ITGBannerADListener listener) {
		//不支持

	}

	@Override
	public void closeBanner() {
		//不支持
	}
}
