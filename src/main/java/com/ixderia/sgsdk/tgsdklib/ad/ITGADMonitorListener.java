/*
 * Platform-level fetch and award events; TGSDK's relay only writes them to the log.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADMonitorListener {
	void onADFetchFailed(String platform, String reason);

	void onADAward(boolean success, String platform);
}
