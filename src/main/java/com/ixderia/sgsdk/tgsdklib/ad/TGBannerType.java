/*
 * Banner sizes; setBannerConfig stores the chosen one in the scene's bannerType.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public enum TGBannerType {
	TGBannerNormal,
	TGBannerLarge,
	TGBannerMediumRectangle
}
