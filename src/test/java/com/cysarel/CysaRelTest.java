/*
 * Exercises CysaRel's request and show paths under Robolectric. A requested unit must be fetched,
 * saved to files and requested once. Failed requests report a code and status, leave no cache
 * entry, and are requested again later only while auto-load stays on. Showing a unit with nothing
 * ready reports an error and starts no activity. Request counts come from the printed log, so
 * these assertions depend on the exact format of the request line.
 */
package com.cysarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysarel.cache.AdCache;
import com.cysarel.model.AdEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import testsupport.Events;
import testsupport.SdkTest;

public class CysaRelTest extends SdkTest {
    private CysaRel cysaRel;

    /**
     * Each test reuses the shared singleton, initialised again with the application. The same
     * Events object serves as both preloading and loading listener, so per-unit and all-unit
     * callbacks land in one list.
     */
    @Before
    public void init() {
        cysaRel = CysaRel.getInstance();
        cysaRel.init(RuntimeEnvironment.getApplication());
        cysaRel.setPreloadingListener(events);
        cysaRel.setLoadingListener(events);
    }

    private static int requests(String unit) {
        // Counts one unit's request lines by splitting on a literal prefix: two matches give three
        // pieces and a result of 2. The -1 limit keeps trailing empty pieces, so a match at the
        // very end still counts. The trailing comma stops unit-a from also matching a longer name
        // such as unit-ab.
        return printed().split("ad request \\{unit=" + unit + ",", -1).length - 1;
    }

    @Test
    public void aRequestedUnitIsFetchedSavedAndReady() throws Exception {
        cysaRel.requestAd("unit-a", events, "app");
        until("load", () -> events.has("loadFinished"));
        assertTrue(events.has("allLoadFinished:unit-a"));
        AdEntry entry = AdCache.getInstance().findReadyEntry("unit-a");
        assertTrue(new String(Files.readAllBytes(new File(entry.getConfig().getLandingPath()).toPath())).contains("Tap to play"));
        assertTrue(new File(entry.getConfig().getEndCardPath()).isFile());
        assertEquals(1, requests("unit-a"));
    }

    @Test
    public void failedRequestsReportTheirStatusDropTheEntryAndLoadAgainLater() throws Exception {
        // Each pair is a unit and the code,status text its failure must report; the bad-payload
        // unit fails even though its status reads as a success.
        String[][] failures = {{"unit-unknown", "200,PRELOAD_PAYLOAD_FAILED"}, {"unit-badpayload", "100,PRELOAD_PAYLOAD_SUCCESS"},
                {"unit-nopage", "201,PRELOAD_PAGE_FAILED"}};
        for (String[] failure : failures) {
            Events unit = new Events();
            cysaRel.requestAd(failure[0], unit, "app");
            until(failure[0], () -> unit.has("loadFailed"));
            assertEquals("loadFailed:" + failure[1], unit.list.get(0));
            assertTrue(events.has("allLoadFailed:" + failure[0] + "," + failure[1]));
            assertEquals(0, AdCache.getInstance().countEntries(failure[0]));
        }
        // There must be no second request after four seconds of main-looper time, and one is
        // expected once another second passes.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, requests("unit-unknown"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        until("a new request", () -> requests("unit-unknown") == 2);
    }

    @Test
    public void withoutAutoLoadAFailedUnitIsNotRequestedAgain() throws Exception {
        cysaRel.setAutoLoad(false);
        cysaRel.requestAd("unit-unknown", events, "app");
        until("failure", () -> events.has("loadFailed"));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(1, requests("unit-unknown"));
    }

    @Test
    public void aUnitThatHoldsAnAdIsNotRequestedTwice() throws Exception {
        cysaRel.requestAd("unit-a", events, "app");
        cysaRel.requestAd("unit-a", events, "app");
        until("load", () -> events.has("loadFinished"));
        Thread.sleep(300);
        assertEquals(1, requests("unit-a"));
        assertEquals(1, AdCache.getInstance().countEntries("unit-a"));
    }

    @Test
    public void showingAUnitWithNothingReadyReportsAnError() throws Exception {
        cysaRel.showAd(activity, "unit-b", events);
        until("error", () -> events.has("adsError"));
        assertEquals("adsError:400,PRESENT_AD_NOT_READY", events.list.get(0));
        assertTrue(events.has("allAdsError:unit-b,400,PRESENT_AD_NOT_READY"));
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(events.has("adClosed"));
    }
}
