/*
 * Drives PlayableADActivity from a loaded CysaRel ad. Tests then call the WebView client, the
 * JavaScript bridge and the download listener directly. Bridge calls only take effect after
 * pageStarts has reported one of the ad's own file pages, so each bridge test first fakes that
 * page start. Trackers and automatic reloads are checked through printed log lines.
 */
package com.cysarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.cysarel.CysaRel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import testsupport.Events;
import testsupport.SdkTest;

public class PlayableADActivityTest extends SdkTest {
    private PlayableADActivity ad;
    private ShadowWebView web;

    /**
     * Chains load and show the way an app would: the listener records loadFinished and then calls
     * showAd, so the recorded events always begin with loadFinished. The ad activity is built from
     * the intent that showAd started, and its WebView must already hold the landing file before
     * the activity is started and resumed.
     */
    private void show(String unit) throws Exception {
        CysaRel cysaRel = CysaRel.getInstance();
        cysaRel.init(RuntimeEnvironment.getApplication());
        // Like an app, show the ad as soon as it is ready.
        cysaRel.requestAd(unit, new Events() {
            @Override
            public void onLoadFinished() {
                events.onLoadFinished();
                cysaRel.showAd(activity, unit, events);
            }
        }, "app");
        until("show", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<PlayableADActivity> controller = Robolectric.buildActivity(PlayableADActivity.class, intent).create();
        ad = controller.get();
        web = shadowOf(ad.webView);
        assertEquals("file://" + ad.adConfig.getLandingPath(), web.getLastLoadedUrl());
        controller.start().resume().visible();
    }

    private void pageStarts(String url) {
        web.getWebViewClient().onPageStarted(ad.webView, url, null);
    }

    /**
     * Looks up the object registered under the script name CysaRel and calls one of its public
     * no-argument methods by reflection, as page script would. setAccessible lets the call through
     * even if the bridge class itself is not public.
     */
    private void bridge(String method) throws Exception {
        Object bridge = web.getJavascriptInterface("CysaRel");
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    private void trackerHit(String tracker) throws Exception {
        until(tracker, () -> printed().contains("tracker " + tracker));
    }

    @Test
    public void aShownAdPlaysThroughItsPageAndCloses() throws Exception {
        show("unit-a");
        trackerHit("unit-a/impression");
        pageStarts("file://" + ad.adConfig.getLandingPath());
        bridge("mediationStart");
        until("start", () -> events.has("videoStart"));
        bridge("mediationEnd");
        until("end", () -> events.has("videoFinished"));
        assertEquals("file://" + ad.adConfig.getEndCardPath(), web.getLastLoadedUrl());
        trackerHit("unit-a/video-end");
        trackerHit("unit-a/end-card");
        // The end card is now the loaded page, so its start is reported for the close call to be
        // accepted.
        pageStarts(web.getLastLoadedUrl());
        bridge("closeWebView");
        until("close", () -> events.has("adClosed"));
        assertFalse(events.has("incentive"));
        assertTrue(ad.isFinishing());
        trackerHit("unit-a/close");
        // The unit is requested again with source sdk after the close, without another requestAd
        // from the test.
        until("auto-load", () -> printed().contains("ad request {unit=unit-a, source=sdk}"));
    }

    @Test
    public void anAdWithACloseButtonDelayGivesTheIncentive() throws Exception {
        show("unit-b");
        CysaRel.getInstance().setLoadingListener(events);
        pageStarts("file://" + ad.adConfig.getLandingPath());
        bridge("closeWebView");
        until("close", () -> events.has("adClosed"));
        // Events was made the loading listener only after the show, so all-unit events appear from
        // then on. For unit-b the incentive comes before the close, and each per-unit event is
        // followed by its all-unit twin.
        assertEquals("[loadFinished, incentive, allIncentive:unit-b, adClosed, allAdClosed:unit-b]", events.list.toString());
    }

    @Test
    public void bridgeCallsFromAnotherPageAreIgnored() throws Exception {
        show("unit-a");
        // A start on any other page, here an http one, makes the following bridge calls be
        // ignored. Nothing beyond loadFinished is recorded and the activity stays open.
        pageStarts("http://localhost:18231/files/target.html");
        bridge("mediationStart");
        bridge("closeWebView");
        // The sleep and an always-true until give any stray callback time to arrive before the
        // list is checked.
        Thread.sleep(200);
        until("idle", () -> true);
        assertEquals("[loadFinished]", events.list.toString());
        assertFalse(ad.isFinishing());
    }

    @Test
    public void anInstallClickHitsTheTrackersAndOpensTheMarket() throws Exception {
        show("unit-a");
        CysaRel.getInstance().setLoadingListener(events);
        pageStarts("file://" + ad.adConfig.getLandingPath());
        bridge("goInstallApp");
        until("click", () -> events.has("allInstallClicked"));
        assertEquals("market://details?id=com.example.game", shadowOf(ad).getNextStartedActivity().getDataString());
        trackerHit("unit-a/click");
        trackerHit("unit-a/click-through?channel=nil");
    }

    @Test
    public void aRedirectToTheMarketOpensTheMarket() throws Exception {
        show("unit-a");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(ad.webView, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(ad).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPageWithABadCertificateIsNotLoaded() throws Exception {
        show("unit-a");
        final StringBuilder answer = new StringBuilder();
        // Passes in a handler whose answers append to a buffer, then presses whichever dialog
        // buttons exist. The only answer allowed is a single cancel.
        web.getWebViewClient().onReceivedSslError(ad.webView, new SslErrorHandler() {
            public void proceed() { answer.append("proceed "); }
            public void cancel() { answer.append("cancel "); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://localhost/landing.html"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (dialog.getButton(button) != null) {
                dialog.getButton(button).performClick();
            }
        }
        until("answer", () -> answer.length() > 0);
        assertEquals("cancel ", answer.toString());
    }

    @Test
    public void aPageForAnAdNoLongerCachedCloses() {
        // An intent whose extra names no cached ad makes the activity finish during create.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayableADActivity.class).putExtra("extra_parc", "gone");
        assertTrue(Robolectric.buildActivity(PlayableADActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void aDownloadNeedsStoragePermission() throws Exception {
        show("unit-a");
        // Without the storage permission the download reports error 401, at index 1 after
        // loadFinished. Once the permission is granted, the same call queues exactly one
        // DownloadManager request and hits the download tracker.
        web.getDownloadListener().onDownloadStart("http://localhost:18231/files/game.apk", "", "", "application/octet-stream", 1);
        until("error", () -> events.has("adsError"));
        assertEquals("adsError:401,REQUIRE_STORAGE_PERMISSION", events.list.get(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.getDownloadListener().onDownloadStart("http://localhost:18231/files/game.apk", "", "", "application/octet-stream", 1);
        DownloadManager dm = (DownloadManager) ad.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        trackerHit("unit-a/download");
    }
}
