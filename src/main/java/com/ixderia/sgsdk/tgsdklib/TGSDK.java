/*
 * Acts as a process-wide singleton holding the app's ad configuration, the created adapters and
 * the game's listeners. initialize must run first: it stores the activity and context, loads or
 * creates the device id, then posts to the init endpoint, and ad is filled in only when that
 * succeeds, which the preload, status and show methods check. preloadAd creates one adapter per
 * platform name across the scenes and starts their loads, after which showAd picks the first ready
 * adapter of a scene in configured order. Adapters and the CP image path report through the
 * private Relay, which forwards to whichever game listeners are set. Network work runs on one
 * background thread and results come back on the main thread.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TGSDK 入口：初始化取应用配置，经各广告平台适配器预加载和展示广告，账户与打点上报到 TGSDK 服务。
 * 服务地址、应用 id 和渠道取自 AndroidManifest 的 meta-data。
 */
public class TGSDK {
	/**
	 * Compared exactly by checkSDKVersion; any other string fails the check.
	 */
	private static final String SDK_VERSION = "1.8.1";

	/**
	 * Created lazily by getInstance; every static entry point acts on this one object.
	 */
	private static TGSDK instance;

	/**
	 * 设备标识，首次初始化时生成并保存。
	 */
	public String tgid;
	/**
	 * Application context set by initialize; post refuses to send while it is null.
	 */
	public Context context;
	/**
	 * 初始化成功后的广告配置；之前为 null。
	 */
	public TGSDKAD ad;

	/**
	 * Last activity passed to initialize or preloadAd; the CP dialog and target links are opened
	 * from it.
	 */
	private Activity activity;
	private String appId;
	private String channel;
	/**
	 * Chooses the TGSDK_TEST_SERVER meta-data key instead of TGSDK_SERVER; read on every post, so
	 * it affects only requests made after it is set.
	 */
	private boolean testServer = false;
	/**
	 * Set only by a preloadAd call that found the SDK initialized; until then readyAdapter and
	 * getAdStatus report no ad.
	 */
	private boolean preloaded = false;
	/**
	 * Sent as the optional custom field in every service request body; left out while null.
	 */
	private String customUserData;
	private String gdprConsentStatus;
	private String ageRestrictedUser;
	/**
	 * String copy of the init response's config object merged with values from setSDKConfig;
	 * initialize hands this same map to its callback.
	 */
	private final Map<String, String> sdkConfig = new HashMap<>();
	/**
	 * Platform name to adapter, filled by adapter(); a name whose factory returned null stays
	 * mapped to null, so the factory is asked only once per name.
	 */
	private final Map<String, ITGSDKAD> adapters = new HashMap<>();
	/**
	 * Scene to the adapter that last showed it, so closeBanner can reach the right adapter.
	 */
	private final Map<String, ITGSDKAD> shownAdapters = new HashMap<>();
	/**
	 * A single thread, so service requests and CP image downloads run one at a time in the order
	 * queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ITGPreloadListener preloadListener;
	private ITGADListener adListener;
	private ITGRewardVideoADListener rewardVideoADListener;
	private ITGBannerADListener bannerADListener;

	/**
	 * 交给适配器的监听：记录展示次数，再把每个事件转给游戏设置的监听。
	 */
	private final Relay relay = new Relay();

	/**
	 * Synchronized so two threads calling first at the same moment still get the same instance.
	 */
	public static synchronized TGSDK getInstance() {
		if (instance == null) {
			instance = new TGSDK();
		}
		return instance;
	}

	/**
	 * On the main thread the runnable runs before this returns; from any other thread it is queued
	 * and runs later.
	 */
	public void runAtUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			uiHandler.post(runnable);
		}
	}

	public static boolean checkSDKVersion(String version) {
		return SDK_VERSION.equals(version);
	}

	public static void setDebugModel(boolean debugModel) {
		TGSDKUtil.debugModel = debugModel;
	}

	public static void enableTestServer() {
		getInstance().testServer = true;
	}

	/**
	 * App id and channel come from the TGSDK_APPID and TGSDK_CHANNEL manifest meta-data; either is
	 * null when missing.
	 */
	public static void initialize(Activity activity, TGSDKServiceResultCallBack callback) {
		initialize(activity, metaData(activity, "TGSDK_APPID"), metaData(activity, "TGSDK_CHANNEL"), callback);
	}

	public static void initialize(Activity activity, String appId, String channel, final TGSDKServiceResultCallBack callback) {
		final TGSDK sdk = getInstance();
		sdk.activity = activity;
		sdk.context = activity.getApplicationContext();
		sdk.appId = appId;
		sdk.channel = channel;
		// The device id lives in the tgsdk preferences file, so it survives restarts; a new random
		// UUID is made only when none is stored.
		SharedPreferences preferences = sdk.preferences();
		sdk.tgid = preferences.getString("tgid", null);
		if (sdk.tgid == null) {
			sdk.tgid = UUID.randomUUID().toString();
			preferences.edit().putString("tgid", sdk.tgid).apply();
		}
		// The init body starts empty; post adds appid, channel, tgid and custom data before
		// sending.
		sdk.post("/tgsdk/init", new JSONObject(), new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object result, Map<String, String> values) {
				JSONObject app = (JSONObject) result;
				// Values are stringified by toMap, e.g. {"k":30} becomes k -> "30"; an absent
				// config object adds nothing.
				sdk.sdkConfig.putAll(toMap(app.optJSONObject("config")));
				TGDatabaseHelper.setup(sdk.context);
				// Setting ad marks the SDK initialized for the checks in the preload, status and
				// show methods.
				sdk.ad = new TGSDKAD(app);
				TGSDKUtil.debug("TGSDK initialized: " + appId);
				// The callback gets null as result and the live sdkConfig map rather than a copy.
				callback.onSuccess(null, sdk.sdkConfig);
			}

			@Override
			public void onFailure(Object result, String errmsg) {
				TGSDKUtil.warning("TGSDK initialize failed: " + errmsg);
				callback.onFailure(null, errmsg);
			}
		});
	}

	/**
	 * Returns null when the package is not found or the key is absent from the meta-data.
	 */
	private static String metaData(Context context, String key) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("tgsdk", Context.MODE_PRIVATE);
	}

	public static String getSDKConfig(String key) {
		return getInstance().sdkConfig.get(key);
	}

	public static void setSDKConfig(String key, String value) {
		getInstance().sdkConfig.put(key, value);
	}

	public static void setCustomUserData(String data) {
		getInstance().customUserData = data;
	}

	/**
	 * 场景的配置；未初始化或没有该场景时为 null。
	 */
	private TGSDKADConfig sceneConfig(String scene) {
		return ad == null ? null : ad.scenes.get(scene);
	}

	/**
	 * Returns null when the scene is unknown or lacks the parameter; otherwise the value keeps its
	 * JSON type.
	 */
	public static Object parameterFromAdScene(String parameter, String scene) {
		TGSDKADConfig config = getInstance().sceneConfig(scene);
		return config == null ? null : config.parameters.opt(parameter);
	}

	public static String getUserGDPRConsentStatus() {
		return getInstance().gdprConsentStatus;
	}

	public static void setUserGDPRConsentStatus(String value) {
		getInstance().gdprConsentStatus = value;
	}

	public static String getIsAgeRestrictedUser() {
		return getInstance().ageRestrictedUser;
	}

	public static void setIsAgeRestrictedUser(String value) {
		getInstance().ageRestrictedUser = value;
	}

	/**
	 * Null when the device has no active network.
	 */
	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Returns 1 only for a connected Wi-Fi network, 0 for mobile data or no network.
	 */
	public static int isWIFI() {
		NetworkInfo info = getInstance().activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	// ---- preload and show ----

	public static void setADListener(ITGADListener listener) {
		getInstance().adListener = listener;
	}

	public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		getInstance().rewardVideoADListener = listener;
	}

	public static void setBannerADListener(ITGBannerADListener listener) {
		getInstance().bannerADListener = listener;
	}

	public static void preloadAd(Activity activity, ITGPreloadListener listener) {
		TGSDK sdk = getInstance();
		// Stored before the initialization check so even the not-initialized failure reaches this
		// listener.
		sdk.preloadListener = listener;
		if (sdk.ad == null) {
			// Overall results use an empty type; the reason is the status name TGSDKNotInitialize.
			sdk.relay.onPreloadFailed("", TGADStatus.TGSDKNotInitialize.name());
			return;
		}
		sdk.activity = activity;
		// Scenes run in the order the server listed them; a platform used by several scenes reuses
		// one adapter but is preloaded once per scene.
		for (TGSDKADConfig config : sdk.ad.scenes.values()) {
			for (String name : config.platforms) {
				ITGSDKAD adapter = sdk.adapter(name);
				if (adapter != null) {
					adapter.preload(activity, sdk.ad, config, sdk.relay);
				}
			}
			// Image downloads are only queued here and report later through onCPADLoaded.
			if (!TextUtils.isEmpty(config.image)) {
				sdk.saveCPImage(config);
			}
		}
		// Success is reported once every preload call has been issued, not when the adapters
		// finish loading.
		sdk.preloaded = true;
		sdk.relay.onPreloadSuccess("");
	}

	public static void preloadAdOnlyWIFI(Activity activity, ITGPreloadListener listener) {
		// ad is checked first because isWIFI needs the context set by initialize; when not
		// initialized, preloadAd reports that instead of Not WIFI.
		if (getInstance().ad != null && isWIFI() == 0) {
			getInstance().preloadListener = listener;
			getInstance().relay.onPreloadFailed("", "Not WIFI");
		} else {
			preloadAd(activity, listener);
		}
	}

	/**
	 * 由工厂按名字创建适配器，检查不通过的平台不再创建。
	 */
	private ITGSDKAD adapter(String name) {
		// Each new adapter gets the relay as all four of its listeners, once, at creation.
		if (!adapters.containsKey(name)) {
			ITGSDKAD adapter = TGSDKADSDKFactory.getADSDK(name);
			if (adapter != null) {
				adapter.setADListener(relay);
				adapter.setRewardVideoADListener(relay);
				adapter.setBannerADListener(relay);
				adapter.setADMonitorListener(relay);
			}
			adapters.put(name, adapter);
		}
		return adapters.get(name);
	}

	/**
	 * 场景中第一个可展示的适配器；platform 不为空时只看该平台。
	 */
	private ITGSDKAD readyAdapter(String scene, String platform) {
		TGSDKADConfig config = sceneConfig(scene);
		// A scene under A/B test, or any scene before preloadAd, never returns an adapter.
		if (config == null || config.abTest || !preloaded) {
			return null;
		}
		// Platforms are tried in configured order and the first ready one wins: with [A, B], A not
		// ready and B ready, B is returned.
		for (String name : config.platforms) {
			// Uses adapters.get rather than adapter(), so a platform never preloaded is skipped
			// instead of created.
			ITGSDKAD adapter = adapters.get(name);
			if (adapter != null && (platform == null || platform.equals(name)) && adapter.couldShow(config)) {
				return adapter;
			}
		}
		return null;
	}

	/**
	 * Checks run in a fixed order and the first failing one decides the status: not initialized,
	 * no network, unknown scene, A/B test, not preloaded, then no ready adapter.
	 */
	public static TGADStatus getAdStatus(String scene) {
		TGSDK sdk = getInstance();
		if (sdk.ad == null) {
			return TGADStatus.TGSDKNotInitialize;
		}
		NetworkInfo info = sdk.activeNetwork();
		if (info == null || !info.isConnected()) {
			return TGADStatus.TGADNoNetwork;
		}
		TGSDKADConfig config = sdk.ad.scenes.get(scene);
		if (config == null) {
			return TGADStatus.TGADConfigNotFound;
		}
		if (config.abTest) {
			return TGADStatus.TGADIsABTest;
		}
		if (!sdk.preloaded) {
			return TGADStatus.TGADNotPreload;
		}
		// The scene and preload checks inside readyAdapter have already passed here, so only
		// adapter readiness decides between NotReady and OK.
		return sdk.readyAdapter(scene, null) == null ? TGADStatus.TGADNotReady : TGADStatus.TGADIsOK;
	}

	/**
	 * network is matched against platform names; null accepts any platform.
	 */
	public static boolean couldShowAd(String scene, String network) {
		return getInstance().readyAdapter(scene, network) != null;
	}

	public static void showAd(final Activity activity, final String scene, String platform) {
		final TGSDK sdk = getInstance();
		final ITGSDKAD adapter = sdk.readyAdapter(scene, platform);
		if (adapter == null) {
			// getAdStatus ignores the requested platform, so it can say OK while that platform is
			// not ready, e.g. B asked for while only A is ready; that case is reported as
			// TGADNotReady.
			TGADStatus status = getAdStatus(scene);
			sdk.relay.onShowFailed(scene, (status == TGADStatus.TGADIsOK ? TGADStatus.TGADNotReady : status).name());
			return;
		}
		// Recorded before showing so closeBanner can find the adapter for this scene.
		sdk.shownAdapters.put(scene, adapter);
		// Adapters show on the main thread; when called from the main thread the show happens
		// before showAd returns.
		sdk.runAtUIThread(new Runnable() {
			@Override
			public void run() {
				adapter.show(activity, sdk.ad, sdk.ad.scenes.get(scene));
			}
		});
	}

	/**
	 * 列出场景的各平台及是否可展示，展示选中的一个。
	 */
	public static void showTestView(final Activity activity, final String scene) {
		final TGSDK sdk = getInstance();
		final TGSDKADConfig config = sdk.sceneConfig(scene);
		if (config == null) {
			sdk.relay.onShowFailed(scene, TGADStatus.TGADConfigNotFound.name());
			return;
		}
		// Readiness is computed once when the dialog is built; the labels do not update while it
		// is open.
		final String[] items = new String[config.platforms.size()];
		for (int i = 0; i < items.length; i++) {
			ITGSDKAD adapter = sdk.adapters.get(config.platforms.get(i));
			// A/B testing is not checked here, so a test scene may list a ready platform whose
			// pick showAd then refuses.
			boolean ready = adapter != null && sdk.preloaded && adapter.couldShow(config);
			items[i] = config.platforms.get(i) + (ready ? " : ready" : " : not ready");
		}
		sdk.runAtUIThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("TGSDK test: " + scene)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item index equals platform index because items was built in
								// config.platforms order; the pick goes through showAd, so a
								// platform no longer ready fails with a reason.
								showAd(activity, scene, config.platforms.get(which));
							}
						})
						.show();
			}
		});
	}

	/**
	 * Writes straight into the scene config that TGSDKAD.setBannerView reads, so it must run
	 * before the banner is placed; an unknown scene only logs a warning.
	 */
	public static void setBannerConfig(String scene, TGBannerType type, int x, int y, int width, int height, int interval) {
		TGSDKADConfig config = getInstance().sceneConfig(scene);
		if (config == null) {
			TGSDKUtil.warning("Banner config: " + scene + " not found");
			return;
		}
		config.bannerType = type;
		config.x = x;
		config.y = y;
		config.width = width;
		config.height = height;
		config.bannerInterval = interval;
	}

	public static void closeBanner(Activity activity, final String scene) {
		final TGSDK sdk = getInstance();
		// Removed before the checks, so a second close for the same scene does nothing.
		final ITGSDKAD adapter = sdk.shownAdapters.remove(scene);
		if (sdk.ad == null || adapter == null) {
			return;
		}
		// Runs on the UI thread because removeBannerView must be called there; the view is
		// detached before the adapter closes its banner.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk.ad.removeBannerView(scene);
				adapter.closeBanner();
			}
		});
	}

	// ---- CP image ads ----

	private File cpImage(String scene) {
		// One cache file per scene name, overwritten by each new download.
		return new File(context.getCacheDir(), "tgsdk_cp_" + scene);
	}

	private void saveCPImage(final TGSDKADConfig config) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(config.image).openConnection();
					// Any code other than 200 is logged as a failure and no loaded event is sent.
					if (connection.getResponseCode() != 200) {
						throw new IOException("HTTP " + connection.getResponseCode());
					}
					File file = cpImage(config.scene);
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						copy(in, out);
					}
					// The loaded event goes out only after both streams are closed, and on the
					// main thread.
					runAtUIThread(new Runnable() {
						@Override
						public void run() {
							relay.onCPADLoaded(config.scene);
						}
					});
				} catch (IOException e) {
					// Failures are only logged; the preload listener hears nothing for this scene.
					TGSDKUtil.warning("CP image of " + config.scene + " failed: " + e);
				}
			}
		});
	}

	public static String getCPImagePath(String scene) {
		TGSDK sdk = getInstance();
		// Returns an empty string, not null, when not initialized or not yet downloaded;
		// showCPView treats that as not ready.
		File image = sdk.ad == null ? null : sdk.cpImage(scene);
		return image != null && image.exists() ? image.getAbsolutePath() : "";
	}

	/**
	 * 全屏展示场景的图片广告：点击图片打开跳转地址，关闭按钮关闭。
	 */
	public static void showCPView(final String scene) {
		final TGSDK sdk = getInstance();
		final String path = getCPImagePath(scene);
		if (path.isEmpty()) {
			sdk.relay.onShowFailed(scene, TGADStatus.TGADNotReady.name());
			return;
		}
		sdk.runAtUIThread(new Runnable() {
			@Override
			public void run() {
				// Built on the activity stored by initialize or preloadAd, as a full-screen dialog
				// with a Close button at the top end over the image.
				final Dialog dialog = new Dialog(sdk.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				FrameLayout layout = new FrameLayout(sdk.activity);
				ImageView image = new ImageView(sdk.activity);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(BitmapFactory.decodeFile(path));
				// Tapping the image dismisses and counts a click, which also opens the scene's
				// target; this path does not send onADClose.
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						reportCPClick(scene);
					}
				});
				layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				Button close = new Button(sdk.activity);
				close.setText("Close");
				// The Close button path reports cp_close and forwards onADClose to the game's
				// listener.
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						reportCPClose(scene);
					}
				});
				layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
				dialog.setContentView(layout);
				dialog.show();
				// Counted only after the dialog is on screen; CP shows do not pass through
				// Relay.onShowSuccess.
				showAdScene(scene);
			}
		});
	}

	/**
	 * Sends a cp_show counter and records the show in the local database.
	 */
	public static void showAdScene(String scene) {
		report("cp_show", scene);
		TGDatabaseHelper.getInstance().addNewShowAD(scene);
	}

	public static void reportCPClick(String scene) {
		TGSDK sdk = getInstance();
		TGSDKADConfig config = sdk.ad.scenes.get(scene);
		// The link opens only when the scene has a non-empty target; a failure to open, such as no
		// app for the link, is logged and the click is still reported.
		if (config != null && !TextUtils.isEmpty(config.target)) {
			try {
				sdk.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.target)));
			} catch (Exception e) {
				TGSDKUtil.warning("Open " + config.target + " failed: " + e);
			}
		}
		report("cp_click", scene);
	}

	public static void reportCPClose(String scene) {
		report("cp_close", scene);
		getInstance().relay.onADClose(scene);
	}

	public static void reportAdRejected(String scene) {
		report("ad_rejected", scene);
	}

	/**
	 * Wraps the scene into a one-entry values map, e.g. {scene: "home"}, for SendCounter.
	 */
	private static void report(String event, String scene) {
		Map<String, String> values = new HashMap<>();
		values.put("scene", scene);
		SendCounter(event, values, true);
	}

	// ---- accounts and counters ----

	public static void userPlatformRegister(String username, String password, Map<String, String> params, TGSDKServiceResultCallBack callback) {
		// Register, login and bind calls share user(), differing only in action and the two
		// credential keys.
		user("platformRegister", "username", username, "password", password, params, callback);
	}

	public static void userPartnerRegister(String username, String password, Map<String, String> params, TGSDKServiceResultCallBack callback) {
		user("partnerRegister", "username", username, "password", password, params, callback);
	}

	public static void userPlatformLogin(String username, String password, Map<String, String> params, TGSDKServiceResultCallBack callback) {
		user("platformLogin", "username", username, "password", password, params, callback);
	}

	/**
	 * Sends token and role fields instead of username and password.
	 */
	public static void userPartnerLogin(String token, String role, Map<String, String> params, TGSDKServiceResultCallBack callback) {
		user("partnerLogin", "token", token, "role", role, params, callback);
	}

	public static void userPartnerBind(String username, String password, Map<String, String> params, TGSDKServiceResultCallBack callback) {
		user("partnerBind", "username", username, "password", password, params, callback);
	}

	private static void user(String action, String key1, String value1, String key2, String value2,
			Map<String, String> params, TGSDKServiceResultCallBack callback) {
		// Extra params are copied in first, so action and the two credential fields overwrite any
		// param of the same name.
		JSONObject body = params == null ? new JSONObject() : new JSONObject(params);
		try {
			body.put("action", action).put(key1, value1).put(key2, value2);
		} catch (JSONException e) {
			// Checked JSON errors are rethrown unchecked to the caller.
			throw new IllegalArgumentException(e);
		}
		getInstance().post("/tgsdk/user", body, callback);
	}

	public static void SendCounter(String name, Map<String, String> values, boolean flag) {
		try {
			// Body shape is {name, values:{...}}; post adds appid, channel, tgid and custom data,
			// and the result is only logged.
			JSONObject body = new JSONObject().put("name", name).put("values", new JSONObject(values));
			getInstance().post("/tgsdk/counter", body, new TGSDKServiceResultCallBack() {
				@Override
				public void onSuccess(Object result, Map<String, String> values) {
					TGSDKUtil.debug("Counter sent");
				}

				@Override
				public void onFailure(Object result, String errmsg) {
					TGSDKUtil.warning("Counter failed: " + errmsg);
				}
			});
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void PaymentCounter(String currencyName, String productID, String payMode, String payPlatform,
			float payAmount, int payLevel, float productPrice, int productCount) {
		Map<String, String> values = new HashMap<>();
		values.put("currencyName", currencyName);
		values.put("productID", productID);
		values.put("payMode", payMode);
		values.put("payPlatform", payPlatform);
		// Every number is sent as text from String.valueOf, e.g. payAmount 6.0f becomes "6.0" and
		// productCount 2 becomes "2".
		values.put("payAmount", String.valueOf(payAmount));
		values.put("payLevel", String.valueOf(payLevel));
		values.put("productPrice", String.valueOf(productPrice));
		values.put("productCount", String.valueOf(productCount));
		SendCounter("payment", values, true);
	}

	public static void tagPayingUser(TGPayingUser level, String channel, float ltv, float deltaLTV) {
		Map<String, String> values = new HashMap<>();
		// The tier is sent by constant name, e.g. TGSmallPaymentUser.
		values.put("level", level.name());
		values.put("channel", channel);
		values.put("ltv", String.valueOf(ltv));
		values.put("deltaLTV", String.valueOf(deltaLTV));
		SendCounter("paying_user", values, true);
	}

	// ---- TGSDK service ----

	/**
	 * 在后台把 body 连同 appid、channel、tgid 和自定义用户数据 POST 到服务；成功时回调 onSuccess(响应 JSON, 响应的各值)，
	 * 失败时回调服务给出的原因，都在主线程。
	 */
	private void post(final String path, final JSONObject body, final TGSDKServiceResultCallBack callback) {
		// Before initialize there is no context; the failure then reaches the callback at once on
		// the calling thread.
		if (context == null) {
			callback.onFailure(null, TGADStatus.TGSDKNotInitialize.name());
			return;
		}
		// The server base is read from manifest meta-data when post is called, and path is
		// appended to it as plain text.
		final String server = metaData(context, testServer ? "TGSDK_TEST_SERVER" : "TGSDK_SERVER");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject response = null;
				String error;
				try {
					// Common fields are added on the background thread, overwriting any same-named
					// keys in body; putOpt leaves custom out while it is null.
					body.put("appid", appId).put("channel", channel).put("tgid", tgid).putOpt("custom", customUserData);
					HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
					// Connect and read each time out after 10 seconds, which ends as a failure.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
					int code = connection.getResponseCode();
					// Any 2xx code reads the normal stream; other codes read the error stream,
					// whose JSON may carry an error message.
					InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					copy(in, text);
					JSONObject json = new JSONObject(text.toString("UTF-8"));
					// The message defaults to the HTTP code: a 500 with {"error":"bad"} fails with
					// bad, a 404 with {} fails with HTTP 404; for 2xx it is unused.
					error = json.optString("error", "HTTP " + code);
					if (code / 100 == 2) {
						response = json;
					}
				} catch (IOException | JSONException e) {
					// A network failure or a body that is not JSON ends as onFailure with the
					// exception text.
					error = e.toString();
				}
				final JSONObject result = response;
				final String errmsg = error;
				// Both outcomes are delivered on the main thread.
				runAtUIThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callback.onSuccess(result, toMap(result));
						} else {
							callback.onFailure(null, errmsg);
						}
					}
				});
			}
		});
	}

	/**
	 * Copies until end of stream; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns 0 only for an empty buffer, so stopping at n <= 0 ends exactly at end of
		// stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Null gives an empty map; each value becomes its text, so {"a":1,"b":{"c":2}} maps a to "1"
	 * and b to the JSON text {"c":2}.
	 */
	private static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, String.valueOf(json.opt(key)));
			}
		}
		return map;
	}

	/**
	 * Each event goes to the matching game listener if one is set and is dropped otherwise;
	 * listeners are read at event time, so setting one later affects only later events.
	 */
	private final class Relay implements ITGPreloadListener, ITGADListener, ITGRewardVideoADListener,
			ITGBannerADListener, ITGADMonitorListener {

		@Override
		public void onPreloadSuccess(String type) {
			if (preloadListener != null) preloadListener.onPreloadSuccess(type);
		}

		@Override
		public void onPreloadFailed(String type, String reason) {
			if (preloadListener != null) preloadListener.onPreloadFailed(type, reason);
		}

		@Override
		public void onCPADLoaded(String scene) {
			if (preloadListener != null) preloadListener.onCPADLoaded(scene);
		}

		@Override
		public void onVideoADLoaded(String scene) {
			if (preloadListener != null) preloadListener.onVideoADLoaded(scene);
		}

		@Override
		public void onShowSuccess(String scene) {
			// Each adapter-reported show is stored locally before the game hears of it.
			TGDatabaseHelper.getInstance().addNewShowAD(scene);
			if (adListener != null) adListener.onShowSuccess(scene);
		}

		@Override
		public void onShowFailed(String scene, String reason) {
			if (adListener != null) adListener.onShowFailed(scene, reason);
		}

		@Override
		public void onADComplete(String scene) {
			if (adListener != null) adListener.onADComplete(scene);
		}

		@Override
		public void onADClick(String scene) {
			if (adListener != null) adListener.onADClick(scene);
		}

		@Override
		public void onADClose(String scene) {
			if (adListener != null) adListener.onADClose(scene);
		}

		@Override
		public void onADAwardSuccess(String scene) {
			if (rewardVideoADListener != null) rewardVideoADListener.onADAwardSuccess(scene);
		}

		@Override
		public void onADAwardFailed(String scene, String reason) {
			if (rewardVideoADListener != null) rewardVideoADListener.onADAwardFailed(scene, reason);
		}

		@Override
		public void onBannerLoaded(String scene, String platform) {
			if (bannerADListener != null) bannerADListener.onBannerLoaded(scene, platform);
		}

		@Override
		public void onBannerFailed(String scene, String platform, String reason) {
			if (bannerADListener != null) bannerADListener.onBannerFailed(scene, platform, reason);
		}

		@Override
		public void onBannerClick(String scene, String platform) {
			if (bannerADListener != null) bannerADListener.onBannerClick(scene, platform);
		}

		@Override
		public void onBannerClose(String scene, String platform) {
			if (bannerADListener != null) bannerADListener.onBannerClose(scene, platform);
		}

		/**
		 * Fetch failures and award results from adapters are only logged, not forwarded.
		 */
		@Override
		public void onADFetchFailed(String platform, String reason) {
			TGSDKUtil.warning(platform + " fetch failed: " + reason);
		}

		@Override
		public void onADAward(boolean success, String platform) {
			TGSDKUtil.debug(platform + " award: " + success);
		}
	}
}
