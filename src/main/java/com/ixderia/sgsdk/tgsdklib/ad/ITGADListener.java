/*
 * Show lifecycle events per scene, forwarded by TGSDK's relay to the game's listener.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADListener {
	void onShowSuccess(String scene);

	void onShowFailed(String scene, String reason);

	void onADComplete(String scene);

	void onADClick(String scene);

	void onADClose(String scene);
}
