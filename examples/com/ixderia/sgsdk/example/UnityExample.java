/*
 * Drives the static TGSDKUnityMethods API in one Robolectric test, in the order a game would call
 * it: version checks, initialize, SDK config and consent, preload, showAd for each scene, banner,
 * test view, cross-promotion, user accounts and counters. Getter results are printed with say, and
 * run() follows the steps whose results arrive later. Order matters where later calls read state
 * that earlier ones set, such as getAdStatus before and after preloadAd, and getSDKConfig after
 * setSDKConfig.
 */
package com.ixderia.sgsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityMethods;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The Unity example: plays Unity's part under Robolectric (the game's activity and its calls to
 * TGSDKUnityMethods) against the stand-in server; the UnityPlayer stand-in prints every message
 * that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    private static void say(String line) {
        System.out.println("[unity] " + line);
    }

    /** Runs the main looper, letting the SDK's background requests answer. */
    private static void run() throws InterruptedException {
        // Polls for 600 ms with 20 ms sleeps, about 30 idles. There is no closing idle after the
        // loop, so work posted during the final sleep runs at the next step.
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void play() throws Exception {
        StandInServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Published before the first SDK call, since none of the calls below passes an activity;
        // showAd("interact") and reportCPClick later start activities from it.
        UnityPlayer.currentActivity = game;

        say("sdkVersion -> " + TGSDKUnityMethods.sdkVersion());
        say("checkSDKVersion(1.8.1) -> " + TGSDKUnityMethods.checkSDKVersion("1.8.1"));
        say("checkSDKVersion(1.7.0) -> " + TGSDKUnityMethods.checkSDKVersion("1.7.0"));
        // Status is read before initialize to show the unready answer. initialize then runs first
        // with an unknown app id and then with demo-app, each given time to answer.
        say("getAdStatus(reward) before initialize -> " + TGSDKUnityMethods.getAdStatus("reward"));
        say("initialize(no-such-app)");
        TGSDKUnityMethods.initialize("no-such-app");
        run();
        say("initialize(demo-app)");
        TGSDKUnityMethods.initialize("demo-app");
        run();
        say("isWIFI -> " + TGSDKUnityMethods.isWIFI());

        say("getSDKConfig(ServerName) -> " + TGSDKUnityMethods.getSDKConfig("ServerName"));
        TGSDKUnityMethods.setSDKConfig("Volume", "3");
        say("setSDKConfig(Volume, 3); getSDKConfig(Volume) -> " + TGSDKUnityMethods.getSDKConfig("Volume"));
        say("getStringParameterFromAdScene(title, reward) -> " + TGSDKUnityMethods.getStringParameterFromAdScene("title", "reward"));
        say("getIntParameterFromAdScene(coins, reward) -> " + TGSDKUnityMethods.getIntParameterFromAdScene("coins", "reward"));
        say("getFloatParameterFromAdScene(ratio, reward) -> " + TGSDKUnityMethods.getFloatParameterFromAdScene("ratio", "reward"));
        say("getIntParameterFromAdScene(lives, reward, 3) -> " + TGSDKUnityMethods.getIntParameterFromAdScene("lives", "reward", 3));

        TGSDKUnityMethods.setUserGDPRConsentStatus("yes");
        TGSDKUnityMethods.setIsAgeRestrictedUser("no");
        say("GDPR consent -> " + TGSDKUnityMethods.getUserGDPRConsentStatus() + ", age restricted -> " + TGSDKUnityMethods.getIsAgeRestrictedUser());

        say("getAdStatus(reward) before preload -> " + TGSDKUnityMethods.getAdStatus("reward"));
        say("preloadAd");
        TGSDKUnityMethods.preloadAd();
        run();
        // Status and couldShowAd are printed for each scene after preloading, including a name no
        // scene has.
        for (String scene : new String[] {"reward", "pop", "interact", "abtest", "no-such-scene"}) {
            say("getAdStatus(" + scene + ") -> " + TGSDKUnityMethods.getAdStatus(scene) + ", couldShowAd -> " + TGSDKUnityMethods.couldShowAd(scene));
        }
        // The second argument names one platform, matching the tgadsdk case in TGSDKADSDKFactory.
        say("couldShowAd(reward, tgadsdk) -> " + TGSDKUnityMethods.couldShowAd("reward", "tgadsdk"));

        say("showAd(reward)");
        TGSDKUnityMethods.showAd("reward");
        run();
        say("showAd(reward, tgadsdk)");
        TGSDKUnityMethods.showAd("reward", "tgadsdk");
        run();
        say("showAd(pop)");
        TGSDKUnityMethods.showAd("pop");
        run();
        say("showAd(interact)");
        TGSDKUnityMethods.showAd("interact");
        // The interact scene opens TGInteractActivity through the game Activity. Robolectric only
        // records the intent, so the page is built from it and then taken through pause, stop and
        // destroy as if the player left.
        Intent interact = shadowOf(game).getNextStartedActivity();
        say("opens " + interact.getStringExtra("url"));
        ActivityController<TGInteractActivity> page = Robolectric.buildActivity(TGInteractActivity.class, interact).setup();
        say("the player leaves the page");
        page.pause().stop().destroy();
        run();
        say("showAd(abtest)");
        TGSDKUnityMethods.showAd("abtest");
        run();

        say("setBannerConfig(banner, TGBannerLarge, 0, 100, 600, 180, 30); showAd(banner)");
        TGSDKUnityMethods.setBannerConfig("banner", "TGBannerLarge", 0f, 100f, 600f, 180f, 30);
        TGSDKUnityMethods.showAd("banner");
        run();
        say("closeBanner(banner)");
        TGSDKUnityMethods.closeBanner("banner");
        run();

        say("showTestView(pop)");
        TGSDKUnityMethods.showTestView("pop");
        run();
        // showTestView shows a list dialog; its items are printed and the item at the last index,
        // length - 1, is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            say("  test view lists: " + item);
        }
        say("the tester picks the last one");
        shadowOf(dialog).clickOnItem(shadowOf(dialog).getItems().length - 1);
        run();

        say("getCPImagePath(cp) -> " + TGSDKUnityMethods.getCPImagePath("cp"));
        say("showCPView(cp)");
        TGSDKUnityMethods.showCPView("cp");
        run();
        say("showAdScene(cp)");
        TGSDKUnityMethods.showAdScene("cp");
        say("reportCPClick(cp)");
        TGSDKUnityMethods.reportCPClick("cp");
        // reportCPClick starts an activity from the game Activity, and that activity's data URI is
        // printed.
        say("opens " + shadowOf(game).getNextStartedActivity().getData());
        say("reportCPClose(cp)");
        TGSDKUnityMethods.reportCPClose("cp");
        say("reportAdRejected(reward)");
        TGSDKUnityMethods.reportAdRejected("reward");
        run();

        say("userPlatformRegister(ann, secret) twice, login with a wrong and the right password");
        // Registering the same name twice and logging in with a wrong password before the right
        // one puts the duplicate and failed cases next to the successful ones.
        TGSDKUnityMethods.userPlatformRegister("ann", "secret");
        TGSDKUnityMethods.userPlatformRegister("ann", "secret");
        TGSDKUnityMethods.userPlatformLogin("ann", "wrong");
        TGSDKUnityMethods.userPlatformLogin("ann", "secret");
        run();
        say("userPartnerRegister(pat, pw); userPartnerLogin(pat, warrior); userPartnerLogin(nobody, mage); userPartnerBind(pat-main, pw2)");
        TGSDKUnityMethods.userPartnerRegister("pat", "pw");
        TGSDKUnityMethods.userPartnerLogin("pat", "warrior");
        TGSDKUnityMethods.userPartnerLogin("nobody", "mage");
        TGSDKUnityMethods.userPartnerBind("pat-main", "pw2");
        run();

        say("setCustomUserData(vip=1); sendCounter, paymentCounter, tagPayingUser(Medium), tagPayingUser(vip)");
        TGSDKUnityMethods.setCustomUserData("vip=1");
        // The counter's parameters go as a JSON string, here with a nested object.
        TGSDKUnityMethods.sendCounter("level_up", "{\"level\":3,\"hero\":{\"name\":\"Ann\"}}");
        TGSDKUnityMethods.paymentCounter("CNY", "gem-pack", "iap", "store", 6f, 3, 6f, 1);
        // The same payment figures are tagged under two tier names, Medium and vip, to compare how
        // each is handled.
        TGSDKUnityMethods.tagPayingUser("Medium", "store", 12.5f, 6f);
        TGSDKUnityMethods.tagPayingUser("vip", "store", 12.5f, 6f);
        run();
    }
}
