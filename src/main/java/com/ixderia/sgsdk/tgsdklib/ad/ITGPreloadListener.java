/*
 * Preload outcomes; TGSDK reports overall results with an empty type and CP images per scene.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
	void onPreloadSuccess(String type);

	void onPreloadFailed(String type, String reason);

	void onCPADLoaded(String scene);

	void onVideoADLoaded(String scene);
}
