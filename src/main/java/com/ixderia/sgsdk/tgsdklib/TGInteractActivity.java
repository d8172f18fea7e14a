/*
 * Shows an interactive ad page in a full-screen WebView and reports its show and close to a
 * listener. start keeps the listener in a static field and passes url, name and refresh through
 * the intent, so a later start replaces the listener an earlier page still uses.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;

/**
 * 互动广告页面：WebView 打开 url，展示时回调 onShowSuccess，离开时回调 onADClose；refresh 时每次回到页面重新加载。
 */
public class TGInteractActivity extends Activity {
	/**
	 * Shared by every instance; read in onCreate and again in onDestroy.
	 */
	private static ITGADListener listener;

	private WebView webView;
	private String name;
	private boolean refresh;
	private boolean shown = false;

	public static void start(Activity activity, String url, String name, boolean refresh, ITGADListener listener) {
		TGInteractActivity.listener = listener;
		Intent intent = new Intent(activity, TGInteractActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		intent.putExtra("refresh", refresh);
		activity.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("name");
		refresh = getIntent().getBooleanExtra("refresh", false);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
		// Show is reported as soon as loading starts, not when the page finishes.
		if (listener != null) {
			listener.onShowSuccess(name);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume follows onCreate, whose load is already running, so shown skips a
		// reload that time; later returns reload only when refresh is true.
		if (refresh && shown) {
			webView.reload();
		}
		shown = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		if (listener != null) {
			listener.onADClose(name);
		}
	}
}
