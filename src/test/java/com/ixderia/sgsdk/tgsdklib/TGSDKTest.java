/*
 * Covers TGSDK setup. That includes initialize's success and failure answers, the database it
 * opens, SDK config values, version checks and debug logging. It also covers the test server
 * switch, the WIFI check, the kept device id and consent values passed on at preload. setWifi is
 * also used by other tests to fake a connected WIFI or mobile network.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;
import com.yomob.tgsdklib.TGADSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.SdkTest;

public class TGSDKTest extends SdkTest {

    /**
     * Installs a connected WIFI or mobile network as the active one, which isWIFI and the
     * WIFI-only preload then see.
     */
    static void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void initializeTakesTheAppsConfigAndSetsUpTheDatabase() throws Exception {
        initialize("demo-app");
        assertEquals("[success:null]", events.list.toString());
        assertNotNull(TGDatabaseHelper.getInstance());
        assertEquals(TGADStatus.TGADNotPreload, TGSDK.getAdStatus("reward"));
    }

    @Test
    public void withoutAServerInitializeFailsWithTheReason() throws Exception {
        // Points the TGSDK_SERVER meta-data at an address that refuses connections, so initialize
        // answers with the exception's text.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("TGSDK_SERVER", "http://localhost:9");
        initialize("demo-app");
        assertTrue(events.list.get(0), events.list.get(0).startsWith("failure:java.net.ConnectException"));
    }

    @Test
    public void sdkConfigHoldsTheServersValuesAndTheGames() throws Exception {
        initialize("demo-app");
        assertEquals("coins", TGSDK.getSDKConfig("RewardName"));
        TGSDK.setSDKConfig("RewardName", "gems");
        assertEquals("gems", TGSDK.getSDKConfig("RewardName"));
        // A key that neither the server nor the game has set returns null.
        assertNull(TGSDK.getSDKConfig("Volume"));
    }

    @Test
    public void versionDebugTestServerAndWifi() throws Exception {
        assertTrue(TGSDK.checkSDKVersion("1.8.1"));
        assertFalse(TGSDK.checkSDKVersion("1.8.0"));
        // With debug off, initialize leaves the TGSDK log tag empty. With debug on and the test
        // server enabled, it logs, and the init line names the test server.
        TGSDK.setDebugModel(false);
        initialize("demo-app");
        assertTrue(ShadowLog.getLogsForTag("TGSDK").isEmpty());
        TGSDK.setDebugModel(true);
        TGSDK.enableTestServer();
        initialize("demo-app");
        TGSDK.setDebugModel(false);
        assertFalse(ShadowLog.getLogsForTag("TGSDK").isEmpty());
        assertTrue(printed().contains("[stand-in test server] init demo-app"));
        setWifi(false);
        assertEquals(0, TGSDK.isWIFI());
        setWifi(true);
        assertEquals(1, TGSDK.isWIFI());
    }

    @Test
    public void theDeviceIdIsMadeOnceAndKept() throws Exception {
        initialize("demo-app");
        String tgid = TGSDK.getInstance().tgid;
        // Across startAfresh the same tgid comes back, and it is sent with the init request.
        startAfresh();
        initialize("demo-app");
        assertEquals(tgid, TGSDK.getInstance().tgid);
        assertTrue(printed().contains("init demo-app tgid=" + tgid));
    }

    @Test
    public void consentAndAgeReachTheVideoSdk() throws Exception {
        initialize("demo-app");
        // Values set after initialize but before preload are the ones the video SDK reports
        // afterwards.
        TGSDK.setUserGDPRConsentStatus("yes");
        TGSDK.setIsAgeRestrictedUser("no");
        preload();
        assertEquals("yes", TGADSDK.sharedInstance().getUserGDPRConsentStatus());
        assertEquals("no", TGADSDK.sharedInstance().getIsAgeRestrictedUser());
    }
}
