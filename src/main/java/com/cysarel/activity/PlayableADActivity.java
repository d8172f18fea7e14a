/*
 * Shows a playable ad full screen in a WebView for the tag passed through start(). onCreate looks
 * up the AdConfig in AdCache, reports impressions, loads the landing page from a local file or a
 * remote URL, and installs a JsBridge that page scripts call as "CysaRel". The bridge and the
 * WebView clients turn page actions into StatusCode events sent through CysaRelHandler and into
 * tracker reports through EventReporter. adPageShown is recomputed on each page start and gates
 * every bridge call, so only the landing and end-card pages can trigger them. Timed scripts posted
 * on delayHandler start the ad and reveal its buttons, and onDestroy cancels them.
 */
package com.cysarel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysarel.CysaRelHandler;
import com.cysarel.model.AdConfig;
import com.cysarel.cache.AdCache;
import com.cysarel.constants.StatusCode;
import com.cysarel.util.AppSettings;
import com.cysarel.util.DeviceInfo;
import com.cysarel.util.EventReporter;
import com.cysarel.util.Logger;
import com.cysarel.util.PermissionChecker;

public class PlayableADActivity extends Activity {

    /**
     * Set when the latest described load error contains ERR_ACCESS_DENIED and cleared by any other
     * described error. While true, onKeyDown falls back to default key handling.
     */
    private boolean accessDenied;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while JsBridge methods, which
     * WebView calls on its own background thread, read it.
     */
    private volatile boolean adPageShown;
    String tag;
    WebView webView;
    View loadingView;
    AdConfig adConfig;
    /**
     * Created with the activity on the main thread, so the delayed scripts below run on the UI
     * thread, where WebView calls are allowed.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Page JavaScript calls these methods off the UI thread, which is why any loadUrl in them is
     * posted to the WebView.
     */
    private class JsBridge {
        @JavascriptInterface
        public void mediationStart() {
            if (!adPageShown) {
                return;
            }
            Log.d("PlayableADActivity", "mediationStart: ");
            CysaRelHandler.getInstance().sendPresentEvent(tag, StatusCode.PRESENT_VIDEO_START);
        }

        @JavascriptInterface
        public void mediationEnd() {
            if (!adPageShown) {
                return;
            }
            Log.d("PlayableADActivity", "mediationEnd: ");
            CysaRelHandler.getInstance().sendPresentEvent(tag, StatusCode.PRESENT_VIDEO_FINISHED);

            // Hops to the UI thread before touching the WebView. A non-empty local end-card path
            // is preferred over the remote end-card URL.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(adConfig.getEndCardPath())) {
                        webView.loadUrl(adConfig.getEndCardUrl());
                    } else {
                        webView.loadUrl("file://" + adConfig.getEndCardPath());
                    }
                    EventReporter.getInstance().report(adConfig.getEndCardTrackers());
                }
            });
            // Video-end trackers are reported at once, while end-card trackers wait until the
            // posted end-card load runs.
            EventReporter.getInstance().report(adConfig.getVideoEndTrackers());
        }

        @JavascriptInterface
        public void closeWebView() {
            if (!adPageShown) {
                return;
            }
            Log.d("PlayableADActivity", "closeWebView: ");
            // CysaRelHandler turns this code into the reward check followed by the close
            // notification. The event is queued before finish() so listeners hear it even as the
            // activity closes.
            CysaRelHandler.getInstance().sendPresentEvent(tag, StatusCode.PRESENT_SUCCESSFUL);
            finish();

            EventReporter.getInstance().report(adConfig.getCloseTrackers());
        }

        @JavascriptInterface
        public void MediapageClose() {
            // Alternate name for closeWebView; it passes through the same adPageShown gate.
            closeWebView();
        }

        @JavascriptInterface
        public void goInstallApp() {
            if (!adPageShown) {
                return;
            }
            Log.d("PlayableADActivity", "goInstallApp: ");
            openAppStore();
        }

        @JavascriptInterface
        public void MediapageClick() {
            if (!adPageShown) {
                return;
            }
            Log.d("PlayableADActivity", "MediapageClick: ");
            openAppStore();
        }

    }

    private String buildMarketUrl(String location) {
        if (TextUtils.isEmpty(location)) {
            Logger.error("PlayableADActivity", "parse clickTargetUrl error");
            return "";
        }
        return "market://" + location.substring(location.indexOf("details"));
    }

    private void openAppStore() {
        EventReporter.getInstance().report(adConfig.getClickTrackers());
        if (adConfig.isRedirectJump() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            final String url = adConfig.getClickTargetUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        } else {
            EventReporter.getInstance().reportWithChannel(adConfig.getClickThroughTrackers(),
                    AppSettings.getInstance(this).getChannel("nil"));

            try {
                // Any failure to build or start the store intent shows a toast and logs the cause
                // instead of crashing.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(buildMarketUrl(adConfig.getClickTargetUrl()))));
            } catch (Exception e) {
                Toast.makeText(PlayableADActivity.this, "Open App Market failed", Toast.LENGTH_SHORT).show();
                Logger.errorWithCause("PlayableADActivity", "open appsflyer 302 jump with location error", e);
            }
        }
        CysaRelHandler.getInstance().sendPresentEvent(tag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the caller is not an Activity. onCreate reads the
     * tag back from "extra_parc".
     */
    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, PlayableADActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_parc", tag);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    private class ConsoleChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            super.onConsoleMessage(consoleMessage);
            // Returning true marks the message as handled and suppresses WebView's own console
            // logging, so page console output is logged only when Logger.debugEnabled is set.
            return !Logger.debugEnabled;
        }
    }

    private class AdWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recomputed on every navigation, so any page other than the landing or end card
            // disables the bridge.
            adPageShown = isAdPageUrl(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Log.d("PlayableADActivity", "onReceivedError: ");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error.getDescription() != null) {
                    String errorMsg = error.getDescription().toString();
                    if (errorMsg != null && errorMsg.contains("ERR_ACCESS_DENIED")) {
                        accessDenied = true;
                    } else {
                        accessDenied = false;
                    }

                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the landing page reveals the WebView and starts the timers; finishing the
            // end-card load does not repeat them.
            if (isLandingUrl(url)) {
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

                // Waits 500 ms after the landing page finishes before passing the platform version
                // and SDK version to the page and starting the ad.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:setAndroidVersion('" + DeviceInfo.getAndroidVersion() + "')");
                        webView.loadUrl("javascript:setSdkVersionNumber('2.0.4')");
                        webView.loadUrl("javascript:startAd()");
                    }
                }, 500);

                // "原生激励开关"显示关闭按钮
                if (adConfig.getCloseButtonDelay() > 0) {
                    // The delay is in seconds; a value of 3 shows the close button 3000 ms after
                    // the landing page finished.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:showCloseButton()");
                        }
                    }, adConfig.getCloseButtonDelay() * 1000);
                }

                // "web激励开关"显示按钮
                if (adConfig.getInstallButtonDelay() > 0) {
                    // Same conversion as the close button; a value of 2 shows the install button
                    // 2000 ms after the landing page finished.
                    delayHandler.postDelayed(new Runnable() {


                        @Override
                        public void run() {
                            webView.loadUrl("javascript:showInstallButton()");

                        }
                    }, adConfig.getInstallButtonDelay() * 1000);
                }
            }
        }

        // 处理 SSL 的证书错误
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Picks a message for the primary SSL error, falling back to the generic text. The
            // dialog offers only cancel, so the handler is never told to proceed.
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayableADActivity.this);
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("market://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(PlayableADActivity.this, "Open App Market failed", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            webView.loadUrl(url);
            return true;
        }
    }

    private boolean isLandingUrl(String url) {
        // A URL counts as the landing page if it equals either the local file form or the remote
        // URL from the config.
        String localLandingUrl = "file://" + adConfig.getLandingPath();
        String serviceLandingUrl = adConfig.getLandingUrl();

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return TextUtils.equals(url, localLandingUrl) || TextUtils.equals(url, serviceLandingUrl);
    }

    private boolean isAdPageUrl(String url) {
        // Returns false for an empty URL or when no config is loaded.
        if (TextUtils.isEmpty(url) || adConfig == null) {
            return false;
        }
        return isLandingUrl(url)
                || TextUtils.equals(url, "file://" + adConfig.getEndCardPath())
                || TextUtils.equals(url, adConfig.getEndCardUrl());
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.debug("PlayableADActivity", "web contents debugging enable");
            WebView.setWebContentsDebuggingEnabled(Logger.debugEnabled);
        }

        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(vp);
        layout.addView(webView);

        webView.setVisibility(View.INVISIBLE);

        loadingView = new ProgressBar(this);
        // Converts 25 dp to pixels; for example, a density of 2.0 gives a 50 px spinner.
        int wh = (int) (25.0f * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(wh, wh);
        vlp.gravity = Gravity.CENTER;
        layout.addView(loadingView, vlp);

        setContentView(layout, vp);

        Intent intent = getIntent();
        tag = intent.getStringExtra("extra_parc");
        // A tag with no cached config finishes the activity at once and returns before any WebView
        // setup, so no bridge or page is installed.
        adConfig = AdCache.getInstance().getConfig(tag);
        if (adConfig != null) {
            EventReporter.getInstance().report(adConfig.getImpressionTrackers());
        } else {
            finish();
            return;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach JsBridge through the global name "CysaRel".
        webView.addJavascriptInterface(new JsBridge(), "CysaRel");
        webView.setWebViewClient(new AdWebViewClient());
        webView.setWebChromeClient(new ConsoleChromeClient());
        // Stores the WebView's default user agent string in AppSettings for use outside this
        // activity.
        AppSettings.getInstance(PlayableADActivity.this).setUserAgent(webSettings.getUserAgentString());

        String localPath = adConfig.getLandingPath();
        String serviceLandingUrl = adConfig.getLandingUrl();

        // The local landing file is used when its path is non-empty; otherwise the remote landing
        // URL is loaded.
        if (TextUtils.isEmpty(localPath)) {
            webView.loadUrl(serviceLandingUrl);
        } else {
            webView.loadUrl("file://" + localPath);
        }

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // With no storage path, REQUIRE_STORAGE_PERMISSION is sent, which CysaRelHandler
                // delivers as onAdsError, and no download starts.
                if (TextUtils.isEmpty(PermissionChecker.getInstance(null).getStoragePath())) {
                    CysaRelHandler.getInstance().sendPresentEvent(tag, StatusCode.REQUIRE_STORAGE_PERMISSION);
                    return;
                }

                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file is saved in the public Downloads folder under the name from the config.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, adConfig.getDownloadFileName());

                if (dm != null) {
                    // The download id is kept in AppSettings. Download trackers fire only when
                    // enqueue ran, while click-through trackers fire in either case.
                    long downloadId = dm.enqueue(request);
                    AppSettings.getInstance(PlayableADActivity.this).setDownloadId(downloadId);
                    EventReporter.getInstance().report(adConfig.getDownloadTrackers());
                }

                EventReporter.getInstance().reportWithChannel(adConfig.getClickThroughTrackers(),
                        AppSettings.getInstance(PlayableADActivity.this).getChannel("nil"));
                // 开始下载
                Toast.makeText(PlayableADActivity.this, "downloading: " + adConfig.getDownloadFileName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the pending timed scripts so none of them run against the destroyed WebView.
        delayHandler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the spinner shows or after an access-denied error, keys get default handling, so
        // back closes the activity. Otherwise back steps through WebView history except on the end
        // card. With no history, back is consumed and does nothing, and other keys get default
        // handling.
        if (loadingView.getVisibility() == View.VISIBLE || accessDenied) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (shouldNavigateBack()) {
                webView.goBack();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * True only when the current page is not the end card, in either its local or remote form, and
     * the WebView has history to return to.
     */
    private boolean shouldNavigateBack() {
        String url = webView.getUrl();
        String endCardUrl = adConfig.getEndCardUrl();
        if (!TextUtils.equals(url, "file://" + adConfig.getEndCardPath())
                && !TextUtils.equals(url, endCardUrl)
                && webView.canGoBack()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the page to pause its media and pauses the element with id bgMusicPlayer through
        // the page's jQuery; onResume issues the matching resume calls.
        webView.loadUrl("javascript:pauseVideoAudio()");
        webView.loadUrl("javascript:$('#bgMusicPlayer').get(0).pause()");

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.loadUrl("javascript:resumeVideoAudio()");
        webView.loadUrl("javascript:$('#bgMusicPlayer').get(0).play()");
    }
}
