/*
 * Contract each ad platform adapter fulfils: TGSDK sets all four listeners once at creation,
 * preloads it per scene, then shows whichever adapter first passes couldShow in the scene's
 * platform order.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

/**
 * 广告平台适配器接口。
 */
public interface ITGSDKAD {
	String version();

	String name();

	String platformId();

	boolean checkParams(TGSDKAD tgsdkad);

	boolean checkADSDK(TGSDKAD tgsdkad);

	void init(TGSDKAD tgsdkad);

	void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adconfig, ITGPreloadListener listener);

	void reloadAd(Activity activity, TGSDKAD tgsdkad);

	TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig);

	/**
	 * Decides readiness for showAd, getAdStatus and the test dialog.
	 */
	boolean couldShow(TGSDKADConfig adconfig);

	void setADListener(ITGADListener listener);

	void setRewardVideoADListener(ITGRewardVideoADListener listener);

	void setADMonitorListener(ITGADMonitorListener listener);

	void setBannerADListener(ITGBannerADListener listener);

	/**
	 * TGSDK calls this on the main thread with the scene's config.
	 */
	void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adconfig);

	/**
	 * Called on the UI thread after TGSDKAD has removed the scene's banner view.
	 */
	void closeBanner();

	void back(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	void cleanCache();
}
