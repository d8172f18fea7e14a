/*
 * Reasons a scene can or cannot show; names double as failure strings.
 */
package com.ixderia.sgsdk.tgsdklib;

/**
 * TGSDK.getAdStatus 的结果。
 */
public enum TGADStatus {
	TGADIsOK,
	TGSDKNotInitialize,
	TGADNotPreload,
	TGADConfigNotFound,
	TGADIsABTest,
	TGADNotReady,
	TGADNoNetwork
}
