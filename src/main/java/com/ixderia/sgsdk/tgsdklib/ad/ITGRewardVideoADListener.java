/*
 * Reward results per scene, forwarded to the listener set by setRewardVideoADListener.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
	void onADAwardSuccess(String scene);

	void onADAwardFailed(String scene, String reason);
}
