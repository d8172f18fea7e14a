/*
 * Logs under the TGSDK tag: warnings always, debug messages only while debugModel is on.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

public class TGSDKUtil {
	/**
	 * 调试开关，由 TGSDK.setDebugModel 设置。
	 */
	public static boolean debugModel = false;

	public static void debug(String msg) {
		if (debugModel) {
			Log.d("TGSDK", msg);
		}
	}

	public static void warning(String msg) {
		Log.w("TGSDK", msg);
	}
}
