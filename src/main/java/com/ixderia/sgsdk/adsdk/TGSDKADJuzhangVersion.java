/*
 * Gives version() for the Juzhang adapter as a fixed version string.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

/**
 * 巨掌互动版本信息
 */
public abstract class TGSDKADJuzhangVersion implements ITGSDKAD {
	
	/**
	 * 返回版本号
	 * 
	 * @return 版本号字符串
	 */
	@Override
	public String version() {
		return "1.8.1";
	}
}
