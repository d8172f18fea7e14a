/*
 * Checks the Unity bridge by calling its static methods and then either reading the values they
 * return or waiting for the UnitySendMessage lines that UnityPlayer prints to standard output.
 * Every test after the first begins with ready(), which sets the activity and waits for a
 * successful initSDK answer, so later calls find an initialized SDK. The answers arrive on the
 * main looper, so all waiting goes through SdkTest.until, which keeps that looper running.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import testsupport.SdkTest;

public class TGSDKUnityMethodsTest extends SdkTest {

    /**
     * Builds exactly the text that UnityPlayer.UnitySendMessage prints, with the game object fixed
     * to TGSDK, so only messages aimed at that object match.
     */
    private static void message(String method, String text) throws Exception {
        String line = "UnitySendMessage(TGSDK, " + method + ", " + text + ")";
        // Searches everything printed since the test began, so a matching earlier message also
        // counts, and the order of messages is not checked.
        until(line, () -> printed().contains(line));
    }

    private void ready() throws Exception {
        // Set before initialize, because the bridge's initialize takes no activity argument.
        UnityPlayer.currentActivity = activity;
        TGSDKUnityMethods.initialize("demo-app");
        // An empty text is the success answer; a failure carries its reason, as the next test
        // shows.
        message("initSDK", "");
    }

    @Test
    public void initializeAnswersInitSDK() throws Exception {
        UnityPlayer.currentActivity = activity;
        TGSDKUnityMethods.initialize("no-such-app");
        message("initSDK", "unknown app id no-such-app");
        // The no-argument overload is expected to succeed as well.
        TGSDKUnityMethods.initialize();
        message("initSDK", "");
    }

    @Test
    public void adAndBannerEventsBecomeMessages() throws Exception {
        ready();
        TGSDKUnityMethods.preloadAd();
        message("onVideoADLoaded", "tgadsdk");
        TGSDKUnityMethods.showAd("reward", "tgadsdk");
        // Each message is awaited by name only, so this list shows the expected set of answers,
        // not an enforced order.
        for (String method : new String[] {"onADShowSuccess", "onADClick", "onADComplete", "onADRewardSuccess", "onADClose"}) {
            message(method, "tgadsdk");
        }
        // The expected output is "12 -3" for 12.9 and -3.7, so the coordinates are cut toward
        // zero, not rounded (rounding would give -4). The lower-case "tgbannerlarge" must still
        // map to TGBannerLarge. Width and height are not asserted.
        TGSDKUnityMethods.setBannerConfig("banner", "tgbannerlarge", 12.9f, -3.7f, 600f, 180f, 20);
        TGSDKADConfig config = TGSDK.getInstance().ad.scenes.get("banner");
        assertEquals(TGBannerType.TGBannerLarge + " 12 -3 20", config.bannerType + " " + config.x + " " + config.y + " " + config.bannerInterval);
        TGSDKUnityMethods.showAd("banner");
        // Banner answers join the scene and the network with "|".
        message("onBannerLoaded", "banner|bytedance");
        TGSDKUnityMethods.closeBanner("banner");
        message("onBannerClose", "banner|bytedance");
        assertEquals("TGADIsOK TGADConfigNotFound", TGSDKUnityMethods.getAdStatus("reward") + " " + TGSDKUnityMethods.getAdStatus("none"));
    }

    @Test
    public void sceneParametersAreConvertedOrDefaulted() throws Exception {
        ready();
        assertEquals("50", TGSDKUnityMethods.getStringParameterFromAdScene("coins", "reward"));
        // "lives" is not set for the scene, and a null default comes back as an empty string.
        assertEquals("", TGSDKUnityMethods.getStringParameterFromAdScene("lives", "reward", null));
        assertEquals(50, TGSDKUnityMethods.getIntParameterFromAdScene("coins", "reward"));
        // "ratio" holds 1.5, which is not an int, so the given default 7 is returned; the next
        // line reads the same key as a float.
        assertEquals(7, TGSDKUnityMethods.getIntParameterFromAdScene("ratio", "reward", 7));
        assertEquals(1.5f, TGSDKUnityMethods.getFloatParameterFromAdScene("ratio", "reward"), 0f);
        assertEquals(50f, TGSDKUnityMethods.getFloatParameterFromAdScene("coins", "reward"), 0f);
        // "title" cannot be read as a float, so the default 2.5 is returned.
        assertEquals(2.5f, TGSDKUnityMethods.getFloatParameterFromAdScene("title", "reward", 2.5f), 0f);
    }

    @Test
    public void sendCounterCopiesTheTopLevelOfItsJson() throws Exception {
        ready();
        // Only the top level is copied: the number 1 becomes "1", and the nested object stays as
        // its raw JSON text. JSON that fails to parse still sends a counter, with an empty map.
        TGSDKUnityMethods.sendCounter("nested", "{\"a\":1,\"b\":{\"c\":2}}");
        TGSDKUnityMethods.sendCounter("broken", "{\"a\":");
        until("counters", () -> printed().contains("counter nested {\"a\":\"1\",\"b\":\"{\\\"c\\\":2}\"}")
                && printed().contains("counter broken {}"));
    }

    @Test
    public void payingUserLevelsAreMatchedWithoutCase() throws Exception {
        ready();
        TGSDKUnityMethods.tagPayingUser("vip", "store", 1f, 1f);
        TGSDKUnityMethods.tagPayingUser("Medium", "store", 1f, 1f);
        until("tag", () -> printed().contains("\"level\":\"TGMediumPaymentUser\""));
        // "vip" matches no level, so nothing is tagged for it.
        assertFalse(printed().contains("vip"));
    }

    @Test
    public void accountAnswersCarryTheIdOrTheReason() throws Exception {
        ready();
        TGSDKUnityMethods.userPlatformRegister("una", "pw");
        TGSDKUnityMethods.userPlatformRegister("una", "pw");
        // The first registration returns id 1; the second, with the same name, fails with a reason
        // that names the user.
        until("answers", () -> printed().contains("userPlatformRegisterSuccess, 1"));
        message("userPlatformRegisterFailed", "Fail:user una exists");
    }
}
