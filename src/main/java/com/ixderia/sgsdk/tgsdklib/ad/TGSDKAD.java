/*
 * Parses the app response into scenes keyed by scene name plus an SGPROMO parameter object, and
 * tracks one banner view per scene. setBannerView places a view with the scene's position and size
 * and replaces that scene's previous banner; removeBannerView detaches it again.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用配置中广告的部分：SGPROMO 参数和广告场景；适配器通过它取参数、放置横幅。
 */
public class TGSDKAD {
	/**
	 * Order follows the server's scene array; a repeated scene name keeps its first position but
	 * takes the later config.
	 */
	public final Map<String, TGSDKADConfig> scenes = new LinkedHashMap<>();
	private final JSONObject sgpromo;
	private final Map<String, View> bannerViews = new HashMap<>();

	public TGSDKAD(JSONObject app) {
		JSONObject params = app.optJSONObject("sgpromo");
		// A missing sgpromo object becomes empty, so getFromSGPROMO returns null instead of
		// failing.
		sgpromo = params == null ? new JSONObject() : params;
		JSONArray array = app.optJSONArray("scenes");
		// A missing scenes array yields no scenes.
		for (int i = 0; array != null && i < array.length(); i++) {
			TGSDKADConfig config = new TGSDKADConfig(array.optJSONObject(i));
			scenes.put(config.scene, config);
		}
	}

	public String getFromSGPROMO(String key) {
		return sgpromo.optString(key, null);
	}

	/**
	 * 把横幅加到 activity 上，位置和大小取自该场景的 setBannerConfig。
	 */
	public void setBannerView(final Activity activity, final View view, final String scene) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TGSDKADConfig config = scenes.get(scene);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.width, config.height);
				params.leftMargin = config.x;
				params.topMargin = config.y;
				// The previous view for this scene is detached unless it is the same view being
				// placed again.
				View old = bannerViews.put(scene, view);
				if (old != null && old != view) {
					removeView(old);
				}
				// A view that already has a parent stays where it is and does not get the new
				// layout.
				if (view.getParent() == null) {
					activity.addContentView(view, params);
				}
			}
		});
	}

	/**
	 * 从布局中移除该场景的横幅，须在主线程调用。
	 */
	public void removeBannerView(String scene) {
		View view = bannerViews.remove(scene);
		if (view != null) {
			removeView(view);
		}
	}

	private static void removeView(View view) {
		// Views without a ViewGroup parent are left untouched.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
