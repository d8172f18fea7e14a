/*
 * Covers TGSDK ad scenes with the app configs served to the tests. This covers initialize, preload
 * creating one adapter per listed platform, status queries, shows that report show, award and
 * close events, the test-view dialog and the daily show count kept in the database. SHOWS pairs
 * each scene with a platform that must be showable after a demo-app preload. It drives both the
 * readiness check and the show loop.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import testsupport.SdkTest;

public class TGSDKAdsTest extends SdkTest {

    private static final String[][] SHOWS = {{"reward", "bytedance"}, {"reward", "shenqiad"}, {"reward", "tgadsdk"},
            {"pop", "guangdiantong"}, {"pop", "bytedance"}, {"pop", "shenqiad"}, {"cp", "guangdiantong"}, {"interact", "juzhang"}};

    @Test
    public void preloadMakesAndLoadsEachListedAdapter() throws Exception {
        initialize("demo-app");
        preload();
        assertTrue(events.list.containsAll(java.util.Arrays.asList("videoLoaded:bytedance", "videoLoaded:shenqiad",
                "videoLoaded:tgadsdk", "cpLoaded:guangdiantong", "cpLoaded:bytedance", "cpLoaded:shenqiad")));
        for (String[] show : SHOWS) {
            assertTrue(show[1], TGSDK.couldShowAd(show[0], show[1]));
        }
    }

    @Test
    public void anAdapterThatFailsItsChecksIsLeftOut() throws Exception {
        // In lean-app the first reward platform lacks a parameter it requires, so that adapter is
        // left out with a log line while the next platform in the scene still loads.
        initialize("lean-app");
        preload();
        assertFalse(TGSDK.couldShowAd("reward", "bytedance"));
        assertTrue(TGSDK.couldShowAd("reward", "shenqiad"));
        assertTrue(ShadowLog.getLogsForTag("TGSDK").toString().contains("bytedance needs the SGPROMO parameter BytedanceAppID"));
    }

    @Test
    public void preloadFailsBeforeInitializeAndOffWifiWhenAsked() throws Exception {
        // Preload before initialize reports TGSDKNotInitialize, and the WIFI-only variant reports
        // Not WIFI on a mobile network. Both failures are checked straight after the call, without
        // waiting.
        TGSDK.preloadAd(activity, events);
        assertEquals("[preloadFailed:TGSDKNotInitialize]", events.list.toString());
        initialize("demo-app");
        TGSDKTest.setWifi(false);
        events.list.clear();
        TGSDK.preloadAdOnlyWIFI(activity, events);
        assertEquals("[preloadFailed:Not WIFI]", events.list.toString());
        TGSDKTest.setWifi(true);
        TGSDK.preloadAdOnlyWIFI(activity, events);
        until("preload", () -> events.has("videoLoaded"));
    }

    @Test
    public void adsThatFailedToLoadOfflineLoadOnTheNextPreload() throws Exception {
        initialize("demo-app");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the first preload leaves the ads unloaded. A second preload once
        // WIFI is back loads them, so a failed load does not stop later loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        preload();
        assertFalse(TGSDK.couldShowAd("reward", "bytedance"));
        TGSDKTest.setWifi(true);
        preload();
        assertTrue(TGSDK.couldShowAd("reward", "bytedance"));
        assertTrue(TGSDK.couldShowAd("reward", "tgadsdk"));
        assertTrue(TGSDK.couldShowAd("pop", "bytedance"));
        assertTrue(TGSDK.couldShowAd("pop", "shenqiad"));
    }

    @Test
    public void adStatusTellsEachState() throws Exception {
        assertEquals(TGADStatus.TGSDKNotInitialize, TGSDK.getAdStatus("reward"));
        initialize("demo-app");
        assertEquals(TGADStatus.TGADNotPreload, TGSDK.getAdStatus("reward"));
        assertEquals(TGADStatus.TGADConfigNotFound, TGSDK.getAdStatus("no-such-scene"));
        assertEquals(TGADStatus.TGADIsABTest, TGSDK.getAdStatus("abtest"));
        TGSDK.preloadAd(activity, events);
        // Straight after preloadAd the pop scene is not ready yet; it reaches TGADIsOK only after
        // loading. Dropping the network then turns even a loaded scene into TGADNoNetwork.
        assertEquals(TGADStatus.TGADNotReady, TGSDK.getAdStatus("pop"));
        until("loaded", () -> TGSDK.getAdStatus("pop") == TGADStatus.TGADIsOK);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(TGADStatus.TGADNoNetwork, TGSDK.getAdStatus("pop"));
    }

    @Test
    public void everyAdaptersAdsShowAndReportToTheGame() throws Exception {
        initialize("demo-app");
        preload();
        for (String[] show : SHOWS) {
            events.list.clear();
            TGSDK.showAd(activity, show[0], show[1]);
            // This platform opens TGInteractActivity with a url that carries the app key. The test
            // runs that activity through its whole lifecycle, after which the close event is
            // expected.
            if (show[1].equals("juzhang")) {
                Intent page = shadowOf(activity).getNextStartedActivity();
                assertEquals("http://localhost:18231/files/juzhang.html?appkey=jz-key", page.getStringExtra("url"));
                Robolectric.buildActivity(TGInteractActivity.class, page).setup().pause().stop().destroy();
            }
            until(show[1] + " close", () -> events.has("close:" + show[1]));
            assertEquals(show[1], "show:" + show[1], events.list.get(0));
            // Only reward scenes grant an award; every other scene must close without one.
            assertEquals(show[0].equals("reward"), events.has("award:" + show[1]));
        }
        // Each show in the loop adds one to the day's count.
        assertEquals(SHOWS.length, TGDatabaseHelper.getInstance().getShowADTimes());
    }

    @Test
    public void showTakesTheScenesFirstReadyAdapterOrFails() throws Exception {
        initialize("demo-app");
        preload();
        // A null platform picks the scene's first ready adapter, here the first reward platform in
        // SHOWS. An A/B test scene and a platform the scene does not list both fail with
        // showFailed and their status.
        TGSDK.showAd(activity, "reward", null);
        until("show", () -> events.has("close"));
        assertTrue(events.has("show:bytedance"));
        TGSDK.showAd(activity, "abtest", null);
        TGSDK.showAd(activity, "reward", "juzhang");
        assertTrue(events.has("showFailed:abtest,TGADIsABTest"));
        assertTrue(events.has("showFailed:reward,TGADNotReady"));
    }

    @Test
    public void theTestViewListsThePlatformsAndShowsThePickedOne() throws Exception {
        initialize("demo-app");
        preload();
        // After pop was shown on one platform, the dialog lists that platform as not ready while
        // the other two stay ready. Clicking item 2 shows the third listed platform.
        TGSDK.showAd(activity, "pop", "bytedance");
        TGSDK.showTestView(activity, "pop");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[guangdiantong : ready, bytedance : not ready, shenqiad : ready]",
                java.util.Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(2);
        until("show", () -> events.has("close:shenqiad"));
    }

    @Test
    public void aRejectedAdIsReported() throws Exception {
        initialize("demo-app");
        TGSDK.reportAdRejected("reward");
        until("report", () -> printed().contains("counter ad_rejected {\"scene\":\"reward\"}"));
    }

    @Test
    public void theShowCountIsTodaysInGmt() throws Exception {
        // The table is seeded with a row dated yesterday, formatted yyyyMMdd in GMT, before the
        // helper opens the database. The count stays 0 because only today's GMT date counts.
        // addNewShowAD returns the new daily total, first 1 and then 2.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        SQLiteDatabase db = activity.openOrCreateDatabase("tgsdk.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS show_ad_times (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, ad VARCHAR(32) NOT NULL);");
        db.execSQL("INSERT INTO show_ad_times (ts, ad) VALUES (?, ?)", new Object[] {day.format(new Date(System.currentTimeMillis() - 86400000L)), "x"});
        db.close();
        TGDatabaseHelper.setup(activity);
        assertEquals(0, TGDatabaseHelper.getInstance().getShowADTimes());
        assertEquals(1, TGDatabaseHelper.getInstance().addNewShowAD("bytedance"));
        assertEquals(2, TGDatabaseHelper.getInstance().addNewShowAD("shenqiad"));
    }
}
