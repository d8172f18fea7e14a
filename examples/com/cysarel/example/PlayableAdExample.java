/*
 * Drives the CysaRel SDK through one Robolectric test and prints every callback, so the printed
 * lines record the run. After StandInServer.start() and init, three units are requested and ads
 * are shown from a plain Activity. For unit-a the test builds the PlayableADActivity from the
 * recorded intent and plays the page's side by calling its WebViewClient, its JavaScript interface
 * object and its download listener directly. Between steps, run and idleFor drain the main looper,
 * where Robolectric holds posted work until told to run it.
 */
package com.cysarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysarel.CysaRel;
import com.cysarel.MultiPlayLoadingListener;
import com.cysarel.MultiPlayPreloadingListener;
import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.activity.PlayableADActivity;
import com.cysarel.cache.AdCache;
import com.cysarel.model.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The playable-ad example: plays an app that uses the SDK (and the ad page's part in the WebView)
 * under Robolectric, against the stand-in ad server, printing every listener call.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableAdExample {

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    /** Runs the main looper (and lets background work finish) for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Polls wall-clock time rather than the looper clock because payload requests run on real
        // threads. Idling every 20 ms lets their posted results run as they arrive, so run(300)
        // idles about 15 times.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * PlayPreloadingListener callbacks carry no unit, so each request gets its own instance whose
     * lines name the unit it was made for.
     */
    private static PlayPreloadingListener preloading(final String unit) {
        return new PlayPreloadingListener() {
            public void onLoadFinished() { say(unit + " onLoadFinished"); }
            public void onLoadFailed(int code, String message) { say(unit + " onLoadFailed " + code + " " + message); }
        };
    }

    private static final PlayLoadingListener playing = new PlayLoadingListener() {
        public void onVideoStart() { say("onVideoStart"); }
        public void onVideoFinished() { say("onVideoFinished"); }
        public void onLandingPageInstallBtnClicked() { say("onLandingPageInstallBtnClicked"); }
        public void cysaRelIncentive() { say("cysaRelIncentive"); }
        public void onAdClosed() { say("onAdClosed"); }
        public void onAdsError(int code, String message) { say("onAdsError " + code + " " + message); }
    };

    /**
     * Acts as the page's script calling a method on the object registered under the JavaScript
     * name CysaRel. The method is looked up by name with no parameter types, so only no-argument
     * methods can be called this way. setAccessible lets the call through even when the object's
     * class is not public, and run(300) then lets the effects reach the main looper.
     */
    private static void bridge(ShadowWebView web, String method) throws Exception {
        say("page calls CysaRel." + method + "()");
        Object bridge = web.getJavascriptInterface("CysaRel");
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        run(300);
    }

    @Test
    public void play() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        CysaRel cysaRel = CysaRel.getInstance();
        // init must come before the listeners and requests: it hands the application context to
        // AppSettings and PermissionChecker, reads the server base and posts creation of
        // CysaRelHandler to the main looper.
        cysaRel.init(app);
        cysaRel.setPreloadingListener(new MultiPlayPreloadingListener() {
            public void onLoadFinished(String name) { say("all units: " + name + " onLoadFinished"); }
            public void onLoadFailed(String name, int code, String message) { say("all units: " + name + " onLoadFailed " + code + " " + message); }
        });
        cysaRel.setLoadingListener(new MultiPlayLoadingListener() {
            public void onVideoStart(String name) { say("all units: " + name + " onVideoStart"); }
            public void onVideoFinished(String name) { say("all units: " + name + " onVideoFinished"); }
            public void onLandingPageInstallBtnClicked(String name) { say("all units: " + name + " onLandingPageInstallBtnClicked"); }
            public void cysaRelIncentive(String name) { say("all units: " + name + " cysaRelIncentive"); }
            public void onAdClosed(String name) { say("all units: " + name + " onAdClosed"); }
            public void onAdsError(String name, int code, String message) { say("all units: " + name + " onAdsError " + code + " " + message); }
        });

        for (String unit : new String[] {"unit-a", "unit-b", "unit-unknown"}) {
            say("requestAd " + unit);
            cysaRel.requestAd(unit, preloading(unit), "app");
        }
        run(1500);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        say("showAd unit-a");
        cysaRel.showAd(game, "unit-a", playing);
        // Robolectric records started activities instead of launching them, so the intent showAd
        // started is taken from the game Activity and the ad activity is built from it by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        PlayableADActivity ad = Robolectric.buildActivity(PlayableADActivity.class, intent).setup().get();
        // Assumes the content view's first child is a ViewGroup holding the WebView as its own
        // first child; a layout change in PlayableADActivity breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) layout.getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        // The intent's extra_parc value is the AdCache key for the config, whose landing path is
        // only set once PreloadTask has saved the page.
        AdConfig config = AdCache.getInstance().getConfig(intent.getStringExtra("extra_parc"));
        String landing = "file://" + config.getLandingPath();
        say("WebView loads " + landing);
        // ShadowWebView loads nothing, so page start and finish are delivered to the activity's
        // WebViewClient by hand.
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(webView, landing, null);
        client.onPageFinished(webView, landing);
        // Advances the paused looper clock by 4 s so tasks posted with a delay get to run.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        say("page is " + (webView.getVisibility() == 0 ? "visible" : "hidden") + ", last script: " + web.getLastLoadedUrl());

        bridge(web, "mediationStart");
        bridge(web, "mediationEnd");
        String endCard = "file://" + config.getEndCardPath();
        say("WebView loads " + endCard);
        client.onPageStarted(webView, endCard, null);
        bridge(web, "goInstallApp");
        say("opens " + shadowOf(ad).getNextStartedActivity().getData());

        say("page starts a download without storage permission");
        // The first download runs without WRITE_EXTERNAL_STORAGE, while
        // PermissionChecker.getStoragePath returns an empty string. The second repeats it after
        // the grant, so both branches show in the output.
        web.getDownloadListener().onDownloadStart("http://localhost:18231/files/game.apk", "", "", "application/vnd.android.package-archive", 1);
        run(300);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        say("page starts a download with storage permission");
        web.getDownloadListener().onDownloadStart("http://localhost:18231/files/game.apk", "", "", "application/vnd.android.package-archive", 1);
        run(300);

        bridge(web, "closeWebView");
        say("ad page finished: " + ad.isFinishing());
        run(1500);

        say("showAd unit-b (its close button shows after a delay)");
        cysaRel.showAd(game, "unit-b", playing);
        intent = shadowOf(game).getNextStartedActivity();
        ad = Robolectric.buildActivity(PlayableADActivity.class, intent).setup().get();
        webView = (WebView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        web = shadowOf(webView);
        landing = "file://" + AdCache.getInstance().getConfig(intent.getStringExtra("extra_parc")).getLandingPath();
        say("WebView loads " + landing);
        // Only page start is delivered, and closeWebView follows at once, before the close
        // button's delay can pass.
        web.getWebViewClient().onPageStarted(webView, landing, null);
        bridge(web, "closeWebView");
        run(500);

        say("showAd unit-unknown");
        cysaRel.showAd(game, "unit-unknown", playing);
        run(500);
        say("5 s later, auto-load asks again for the unit that failed");
        // 5 s matches the default auto-load delay AppSettings returns while no auto_load_delay is
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        run(800);
    }
}
