/*
 * Banner events per scene and platform, forwarded by TGSDK's relay to the listener set through
 * setBannerADListener.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGBannerADListener {
	void onBannerLoaded(String scene, String platform);

	void onBannerFailed(String scene, String platform, String reason);

	void onBannerClick(String scene, String platform);

	void onBannerClose(String scene, String platform);
}
