/*
 * Bridges a Unity game to the TGSDK Java SDK: static methods called from Unity forward to TGSDK,
 * passing UnityPlayer.currentActivity where an activity is needed. Results come back
 * asynchronously as UnitySendMessage calls to the Unity object "TGSDK", with the event as the
 * method name and a single string payload. Four shared static listener objects turn SDK ad events
 * into such messages. The preload calls pass the preload listener, while showAd and showTestView
 * install the other three before each display. Null strings become empty before sending,
 * multi-field banner events are joined with "|", and ad-scene parameter lookups convert to string,
 * int or float with fallback defaults.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGPayingUser;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUnityMethods {

	/**
	 * Name of the Unity GameObject that receives every message; UnitySendMessage calls the method
	 * of that object named by the event.
	 */
	private static final String UNITY_MESSAGE_TAG = "TGSDK";

	/**
	 * One shared listener handed to both preload calls; each event becomes a message whose method
	 * name matches the callback, with a null payload turned into "".
	 */
	private static final ITGPreloadListener preloadListener = new ITGPreloadListener() {

		public final void onPreloadSuccess(String type) {
			if (type == null) type = "";
			TGSDKUnityMethods.unitySendMessage("onPreloadSuccess", type);
		}

		// Only the reason reaches Unity and the type argument is not sent, so
		// onPreloadFailed(type, "timeout") delivers "timeout".
		public final void onPreloadFailed(String type, String reason) {
			if (reason == null) reason = "";
			TGSDKUnityMethods.unitySendMessage("onPreloadFailed", reason);
		}

		@Override
		public void onCPADLoaded(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onCPADLoaded", scene);
		}

		@Override
		public void onVideoADLoaded(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onVideoADLoaded", scene);
		}
	};

	/**
	 * Installed by showAd and showTestView; the show callbacks gain an "onAD" prefix
	 * (onShowSuccess becomes onADShowSuccess) while the others keep their names.
	 */
	private static final ITGADListener adListener = new ITGADListener() {

		public final void onShowSuccess(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onADShowSuccess", scene);
		}

		// As with preload failures, only the reason is forwarded, not the scene.
		public final void onShowFailed(String scene, String reason) {
			if (reason == null) reason = "";
			TGSDKUnityMethods.unitySendMessage("onADShowFailed", reason);
		}

		public final void onADComplete(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onADComplete", scene);
		}


		@Override
		public void onADClick(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onADClick", scene);
		}

		@Override
		public void onADClose(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onADClose", scene);
		}

	};

	/**
	 * Reward events reach Unity as onADRewardSuccess and onADRewardFailed; the failure sends the
	 * reason only.
	 */
	private static final ITGRewardVideoADListener rewardADListener = new ITGRewardVideoADListener() {

		public final void onADAwardSuccess(String scene) {
			if (scene == null) scene = "";
			TGSDKUnityMethods.unitySendMessage("onADRewardSuccess", scene);
		}

		public final void onADAwardFailed(String scene, String reason) {
			if (reason == null) reason = "";
			TGSDKUnityMethods.unitySendMessage("onADRewardFailed", reason);
		}

	};

	/**
	 * Banner events carry two or three strings, so they are packed into one message separated by
	 * "|". Null parts become empty but keep their position, e.g. onBannerFailed(null, "x", null)
	 * sends "|x|".
	 */
	private static final ITGBannerADListener bannerADListener = new ITGBannerADListener() {

		@Override
		public void onBannerLoaded(String scene, String platform) {
			if (scene == null) scene = "";
			if (platform == null) platform = "";
			String msg = scene + "|" + platform;
			TGSDKUnityMethods.unitySendMessage("onBannerLoaded", msg);
		}

		@Override
		public void onBannerFailed(String scene, String platform, String reason) {
			if (scene == null) scene = "";
			if (platform == null) platform = "";
			if (reason == null) reason = "";
			String msg = scene + "|" + platform + "|" + reason;
			TGSDKUnityMethods.unitySendMessage("onBannerFailed", msg);
		}

		@Override
		public void onBannerClick(String scene, String platform) {
			if (scene == null) scene = "";
			if (platform == null) platform = "";
			String msg = scene + "|" + platform;
			TGSDKUnityMethods.unitySendMessage("onBannerClick", msg);
		}

		@Override
		public void onBannerClose(String scene, String platform) {
			if (scene == null) scene = "";
			if (platform == null) platform = "";
			String msg = scene + "|" + platform;
			TGSDKUnityMethods.unitySendMessage("onBannerClose", msg);
		}

	};

	/**
	 * Common exit for the listener and init messages; coalescing null to "" here means callers may
	 * pass null payloads.
	 */
	private static void unitySendMessage(String methodName, String message) {
		if (message == null) {
			message = "";
		}
		UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, methodName, message);
	}

	/**
	 * 获取 SDK 版本号
	 */
	public static String sdkVersion() {
		// Returns a hard-coded constant rather than a value queried from TGSDK; the comparison in
		// checkSDKVersion is left to TGSDK.
		return "1.8.1";
	}

	/**
	 * 检测 SDK 版本号是否一致
	 */
	public static boolean checkSDKVersion(String version) {
		return TGSDK.checkSDKVersion(version);
	}

	/**
	 * 设置是否调试模式
	 */
	public static void setDebugModel(boolean debugModel) {
		TGSDK.setDebugModel(debugModel);
	}

	public static void enableTestServer() {
		TGSDK.enableTestServer();
	}

	/**
	 * SDK 初始化
	 */
	public static void initialize(String appToken, String packageId) {
		// Relies on UnityPlayer.currentActivity being set. Both outcomes report to the same Unity
		// method "initSDK": success sends an empty string, failure sends errmsg.
		TGSDK.initialize(UnityPlayer.currentActivity, appToken, packageId, new TGSDKServiceResultCallBack() {

			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				TGSDKUnityMethods.unitySendMessage("initSDK", "");
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				TGSDKUnityMethods.unitySendMessage("initSDK", errmsg);
			}
		});
	}

	/**
	 * SDK 初始化
	 */
	public static void initialize(String appToken) {
		// Fills in a fixed packageId and defers to the two-argument overload, so results also
		// arrive at "initSDK".
		initialize(appToken, "10035");
	}

	/**
	 * SDK 初始化
	 */
	public static void initialize() {
		// Overload without token or package id; TGSDK receives only the activity, and results are
		// reported like the other overloads.
		TGSDK.initialize(UnityPlayer.currentActivity, new TGSDKServiceResultCallBack() {

			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				TGSDKUnityMethods.unitySendMessage("initSDK", "");
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				TGSDKUnityMethods.unitySendMessage("initSDK", errmsg);
			}
		});
	}

	/**
	 * 获取 SDK 配置参数
	 */
	public static String getSDKConfig(String key) {
		return TGSDK.getSDKConfig(key);
	}

	/**
	 * 设置 SDK 配置参数
	 */
	public static void setSDKConfig(String key, String value) {
		TGSDK.setSDKConfig(key, value);
	}

	/**
	 * 设置自定义用户数据
	 */
	public static void setCustomUserData(String data) {
		TGSDK.setCustomUserData(data);
	}

	/**
	 * 平台注册
	 */
	public static void userPlatformRegister(String username, String password) {
		// The account methods call UnityPlayer directly instead of the helper, so no null-to-empty
		// step applies, and their third argument is always null. Success sends the "id" entry of
		// the result map; failure sends "Fail:" plus errmsg, e.g. "Fail:timeout".
		TGSDK.userPlatformRegister(username, password, null, new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformRegisterSuccess", values.get("id"));
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformRegisterFailed", "Fail:" + errmsg);
			}
		});
	}

	/**
	 * 合作方注册
	 */
	public static void userPartnerRegister(String username, String password) {
		// Same success and failure pattern, reported as userPartnerRegisterSuccess or
		// userPartnerRegisterFailed.
		TGSDK.userPartnerRegister(username, password, null, new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerRegisterSuccess", values.get("id"));
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerRegisterFailed", "Fail:" + errmsg);
			}
		});
	}

	/**
	 * 平台登录
	 */
	public static void userPlatformLogin(String username, String password) {
		TGSDK.userPlatformLogin(username, password, null, new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformLoginSuccess", values.get("id"));
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPlatformLoginFailed", "Fail:" + errmsg);
			}
		});
	}

	/**
	 * 合作方登录
	 */
	public static void userPartnerLogin(String token, String role) {
		// Same pattern as the other account calls, but token and role are what get passed on.
		TGSDK.userPartnerLogin(token, role, null, new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerLoginSuccess", values.get("id"));
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerLoginFailed", "Fail:" + errmsg);
			}
		});
	}

	/**
	 * 合作方账户绑定
	 */
	public static void userPartnerBind(String username, String password) {
		TGSDK.userPartnerBind(username, password, null, new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerBindSuccess", values.get("id"));
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerBindFailed", "Fail:" + errmsg);
			}
		});
	}

	/**
	 * Passes TGSDK's int result back unchanged.
	 */
	public static int isWIFI() {
		return TGSDK.isWIFI();
	}

	/**
	 * 开始预加载广告
	 */
	public static void preloadAd() {
		// Both preload variants share preloadListener; the ad, banner and reward listeners are not
		// installed here, only when showing.
		TGSDK.preloadAd(UnityPlayer.currentActivity, preloadListener);
	}

	/**
	 * 预加载广告，仅当WIFI网络时提前加载。
	 */
	public static void preloadAdOnlyWIFI() {
		TGSDK.preloadAdOnlyWIFI(UnityPlayer.currentActivity, preloadListener);
	}

	/**
	 * 显示广告，控制权交给 SDK
	 */
	public static void showAd(String adScene, String platform) {
		// Listeners are set before every show so that callbacks raised by this display already
		// reach Unity; repeated calls re-register the same static objects.
		TGSDK.setADListener(adListener);
		TGSDK.setBannerADListener(bannerADListener);
		TGSDK.setRewardVideoADListener(rewardADListener);
		TGSDK.showAd(UnityPlayer.currentActivity, adScene, platform);
	}

	/**
	 * 显示广告，控制权交给 SDK
	 */
	public static void showAd(String adScene) {
		// A null platform is passed straight through to TGSDK.showAd.
		showAd(adScene, null);
	}

	/**
	 * 显示测试视图
	 */
	public static void showTestView(String adScene) {
		// Same listener setup as showAd, so test-view events are forwarded the same way.
		TGSDK.setADListener(adListener);
		TGSDK.setBannerADListener(bannerADListener);
		TGSDK.setRewardVideoADListener(rewardADListener);
		TGSDK.showTestView(UnityPlayer.currentActivity, adScene);
	}

	public static void setBannerConfig(String placement, String sizeType, float x, float y, float width, float height, int timeInterval) {
		// Calling equalsIgnoreCase on the constant copes with a null sizeType and ignores case,
		// e.g. "tgbannerlarge" selects TGBannerLarge; anything unmatched keeps TGBannerNormal.
		TGBannerType type = TGBannerType.TGBannerNormal;
		if ("TGBannerLarge".equalsIgnoreCase(sizeType)) {
			type = TGBannerType.TGBannerLarge;
		} else if ("TGBannerMediumRectangle".equalsIgnoreCase(sizeType)) {
			type = TGBannerType.TGBannerMediumRectangle;
		}
		// The casts truncate toward zero, so 12.9 becomes 12 and -3.7 becomes -3; timeInterval is
		// passed unchanged.
		TGSDK.setBannerConfig(placement, type, (int) x, (int) y, (int) width, (int) height, timeInterval);
	}

	public static void closeBanner(String bannerId) {
		TGSDK.closeBanner(UnityPlayer.currentActivity, bannerId);
	}

	/**
	 * Turns the status enum into its constant's name so Unity can compare strings; any value not
	 * listed leaves the empty string.
	 */
	public static String getAdStatus(String scene) {
		String res = "";
		switch (TGSDK.getAdStatus(scene)) {
			case TGADIsOK:
				res = "TGADIsOK";
				break;
			case TGSDKNotInitialize:
				res = "TGSDKNotInitialize";
				break;
			case TGADNotPreload:
				res = "TGADNotPreload";
				break;
			case TGADConfigNotFound:
				res = "TGADConfigNotFound";
				break;
			case TGADIsABTest:
				res = "TGADIsABTest";
				break;
			case TGADNotReady:
				res = "TGADNotReady";
				break;
			case TGADNoNetwork:
				res = "TGADNoNetwork";
				break;
		}
		return res;
	}

	/**
	 * 获取广告是否已加载
	 */
	public static boolean couldShowAd(String adScene, String network) {
		return TGSDK.couldShowAd(adScene, network);
	}

	/**
	 * 获取广告是否已加载
	 */
	public static boolean couldShowAd(String adScene) {
		// A null network is passed on to TGSDK.couldShowAd.
		return couldShowAd(adScene, null);
	}

	/**
	 * 上报 adScene 对应的广告被拒绝
	 */
	public static void reportAdRejected(String adScene) {
		TGSDK.reportAdRejected(adScene);
	}

	/**
	 * 显示广告，控制权交给 CP
	 */
	public static void showAdScene(String adScene) {
		TGSDK.showAdScene(adScene);
	}

	public static String getCPImagePath(String adScene) {
		return TGSDK.getCPImagePath(adScene);
	}

	/**
	 * 显示全屏广告，控制权交给 CP
	 */
	public static void showCPView(String adScene) {
		TGSDK.showCPView(adScene);
	}

	/**
	 * CP 图片广告被点击了
	 */
	public static void reportCPClick(String adScene) {
		TGSDK.reportCPClick(adScene);
	}

	/**
	 * CP 图片广告点击关闭或跳过了
	 */
	public static void reportCPClose(String adScene) {
		TGSDK.reportCPClose(adScene);
	}

	/**
	 * 获取 adScene 对应的配置的 字符串信息
	 */
	public static String getStringParameterFromAdScene(String parameter, String adScene, String def) {
		// Any non-null value is converted with String.valueOf, so a number 5 returns "5".
		Object obj = TGSDK.parameterFromAdScene(parameter, adScene);
		String ret;
		if (obj != null) {
			ret = String.valueOf(obj);
		} else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + adScene + " not found");
			// A missing value yields def, with a null def turned into "", so this method never
			// returns null.
			if (def == null) {
				def = "";
			}
			ret = def;
		}
		return ret;
	}

	/**
	 * 获取 adScene 对应的配置的 字符串信息
	 */
	public static String getStringParameterFromAdScene(String parameter, String adScene) {
		return getStringParameterFromAdScene(parameter, adScene, "");
	}

	/**
	 * 获取 adScene 对应的配置的 数值信息
	 */
	public static int getIntParameterFromAdScene(String parameter, String adScene, int def) {
		Object obj = TGSDK.parameterFromAdScene(parameter, adScene);
		// Starting from the default means both a missing value and a parse failure return def.
		int ret = def;
		if (obj != null) {
			try {
				// Parses the string form, so an Integer 7 or the text "7" gives 7, but "7.5"
				// throws, logs a warning and returns def.
				ret = Integer.parseInt(String.valueOf(obj));
			} catch (NumberFormatException ignored) {
				TGSDKUtil.warning("Get parameter from AD scene error : " + adScene + " is not number");
			}
		} else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + adScene + " not found");
		}

		return ret;
	}

	/**
	 * 获取 adScene 对应的配置的 数值信息
	 */
	public static int getIntParameterFromAdScene(String parameter, String adScene) {
		return getIntParameterFromAdScene(parameter, adScene, 0);
	}

	/**
	 * 获取 adScene 对应的配置的 数值信息
	 */
	public static float getFloatParameterFromAdScene(String parameter, String adScene, float def) {
		Object obj = TGSDK.parameterFromAdScene(parameter, adScene);
		float ret = def;
		if (obj != null) {
			try {
				// Float.parseFloat also accepts integer text, e.g. "3" gives 3.0, while "abc"
				// falls back to def.
				ret = Float.parseFloat(String.valueOf(obj));
			} catch (NumberFormatException ignored) {
				TGSDKUtil.warning("Get parameter from AD scene error : " + adScene + " is not number");
			}
		} else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + adScene + " not found");
		}
		return ret;
	}

	/**
	 * 获取 adScene 对应的配置的 数值信息
	 */
	public static float getFloatParameterFromAdScene(String parameter, String adScene) {
		return getFloatParameterFromAdScene(parameter, adScene, 0f);
	}

	/**
	 * 发送计数打点，data 为 JSON 对象字符串
	 */
	public static void sendCounter(String funcName, String data) {


		// The map starts empty and is always sent, even when data is null, empty or not valid
		// JSON.
		Map<String, String> map = new HashMap<String, String>();

		if (data != null && data.length() > 0) {
			try {
				// The constructor parses the whole string first, so malformed input throws here
				// before any key is copied, leaving the map empty.
				JSONObject jsonObject = new JSONObject(data);

				Iterator<String> iter = jsonObject.keys();

				while (iter.hasNext()) {
					String key = iter.next();
					// Only top-level keys are copied, each value converted to a string:
					// {"a":1,"b":{"c":2}} gives a="1" and b as the nested object's JSON text.
					map.put(key, String.valueOf(jsonObject.get(key)));
				}
			} catch (JSONException ignored) {
			}
		}

		// The third argument is always true here.
		TGSDK.SendCounter(funcName, map, true);
	}

	public static void paymentCounter(String currencyName, String productID, String payMode, String payPlatform, float payAmount, int payLevel, float productPrice, int productCount) {
		// Every argument is passed through unchanged.
		TGSDK.PaymentCounter(currencyName, productID, payMode, payPlatform, payAmount, payLevel, productPrice, productCount);
	}

	/**
	 * 付费用户标注接口
	 */
	public static void tagPayingUser(String payLevel, String channel, float ltv, float deltaLTV) {
		TGPayingUser level = null;
		// A null or empty payLevel leaves level null.
		if (!TextUtils.isEmpty(payLevel)) {
			// Matching ignores case among "none", "small", "medium" and "large"; e.g. "Medium"
			// maps to TGMediumPaymentUser, while "vip" matches nothing.
			if (payLevel.equalsIgnoreCase("none")) {
				level = TGPayingUser.TGNonPayingUser;
			} else if (payLevel.equalsIgnoreCase("small")) {
				level = TGPayingUser.TGSmallPaymentUser;
			} else if (payLevel.equalsIgnoreCase("medium")) {
				level = TGPayingUser.TGMediumPaymentUser;
			} else if (payLevel.equalsIgnoreCase("large")) {
				level = TGPayingUser.TGLargePaymentUser;
			}
		}

		// Without a recognised level TGSDK is never called and only a warning is logged.
		if (level != null) {
			TGSDK.tagPayingUser(level, channel, ltv, deltaLTV);
		} else {
			TGSDKUtil.warning("Invalid paying user");
		}

	}

	/**
	 *用户隐私条款状态
	 */
	public static String getUserGDPRConsentStatus(){
		// The consent and age getters and setters pass strings to and from TGSDK without
		// conversion.
		return TGSDK.getUserGDPRConsentStatus();
	}

	public static void setUserGDPRConsentStatus(String value){
		TGSDK.setUserGDPRConsentStatus(value);
	}

	/**
	 *用户年龄限制状态
	 */
	public static String getIsAgeRestrictedUser() {
		return TGSDK.getIsAgeRestrictedUser();
	}

	public static void setIsAgeRestrictedUser(String value){
		TGSDK.setIsAgeRestrictedUser(value);
	}
}
