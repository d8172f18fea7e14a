/*
 * Builds a new ITGSDKAD adapter for a platform name on each call. It checks the adapter with
 * checkParams against TGSDK.getInstance().ad and only then initializes it with the same object;
 * null covers both an unknown name and a failed check. The two static helpers issue a
 * TGSDKUtil.warning and return false when an SGPROMO value is empty or an activity is not
 * declared.
 */
package com.ixderia.sgsdk.adsdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

/**
 * 按平台名创建广告适配器并检查其参数和 Activity。
 */
public class TGSDKADSDKFactory {

	/**
	 * 返回该平台的适配器；未知平台或检查不通过时返回 null。
	 */
	public static ITGSDKAD getADSDK(String name) {
		ITGSDKAD adsdk;
		// Names must match one of the five cases exactly, case included; a null name throws
		// NullPointerException from the string switch.
		switch (name) {
			case "bytedance":
				adsdk = new TGSDKADBytedance();
				break;
			case "guangdiantong":
				adsdk = new TGSDKADGuangdiantong();
				break;
			case "juzhang":
				adsdk = new TGSDKADJuzhang();
				break;
			case "shenqiad":
				adsdk = new TGSDKADShenqiad();
				break;
			case "tgadsdk":
				adsdk = new TGSDKADTgadsdk();
				break;
			default:
				TGSDKUtil.warning("Unknown AD platform " + name);
				return null;
		}
		if (!adsdk.checkParams(TGSDK.getInstance().ad)) {
			return null;
		}
		adsdk.init(TGSDK.getInstance().ad);
		return adsdk;
	}

	public static boolean checkADSDKParams(String name, String key) {
		// isEmpty treats null and "" alike.
		if (TextUtils.isEmpty(TGSDK.getInstance().ad.getFromSGPROMO(key))) {
			TGSDKUtil.warning(name + " needs the SGPROMO parameter " + key);
			return false;
		}
		return true;
	}

	/**
	 * 应用的 AndroidManifest 声明了该 Activity 时返回 true。
	 */
	public static boolean checkADSDKActivity(String name, String activity) {
		Context context = TGSDK.getInstance().context;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			for (ActivityInfo activityInfo : info.activities) {
				// ActivityInfo.name holds the fully qualified class name, so activity must be
				// given in that form.
				if (activity.equals(activityInfo.name)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package falls through to the warning below and returns false.
			TGSDKUtil.warning(e.toString());
		}
		TGSDKUtil.warning(name + " needs " + activity + " declared in AndroidManifest.xml");
		return false;
	}
}
