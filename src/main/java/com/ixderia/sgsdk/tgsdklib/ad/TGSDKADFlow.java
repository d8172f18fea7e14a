package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 广告流量；checkPrice 返回 null 时不参与比价。
 */
public class TGSDKADFlow {
	public static class AdFlow {
	}
}
