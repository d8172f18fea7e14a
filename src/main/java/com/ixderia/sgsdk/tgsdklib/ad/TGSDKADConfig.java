/*
 * Parses one ad scene's JSON into a config. The scene, type, platforms, parameters, A/B flag,
 * image and target are fixed at construction, while the banner fields stay public with defaults.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告场景的配置：类型、平台、参数，横幅的样式和位置，以及 TGSDK 自有图片广告的图片和跳转地址。
 */
public class TGSDKADConfig {
	public final String scene;
	public final TGAdType type;
	public final List<String> platforms = new ArrayList<>();
	public final JSONObject parameters;
	public final boolean abTest;
	public final String image;
	public final String target;

	public TGBannerType bannerType = TGBannerType.TGBannerNormal;
	public int bannerInterval = 30;
	public int x = 0;
	public int y = 0;
	public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public TGSDKADConfig(JSONObject json) {
		scene = json.optString("id");
		// valueOf throws IllegalArgumentException when the "type" text names no TGAdType constant,
		// so one bad entry fails the whole constructor.
		type = TGAdType.valueOf(json.optString("type"));
		JSONArray array = json.optJSONArray("platforms");
		for (int i = 0; array != null && i < array.length(); i++) {
			platforms.add(array.optString(i));
		}
		JSONObject params = json.optJSONObject("parameters");
		// A missing parameters object becomes an empty JSONObject, so this field is never null.
		parameters = params == null ? new JSONObject() : params;
		abTest = json.optBoolean("abtest");
		image = json.optString("image");
		target = json.optString("target");
	}
}
