/*
 * Kinds of third-party ad placement, one constant per format.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public enum TGAdType {
	TGAdType3rdCP,
	TGAdType3rdPop,
	TGAdType3rdAward,
	TGAdType3rdBanner,
	TGAdType3rdInteract,
	TGAdType3rdNative
}
