/*
 * Records calls from the ad-network listeners and the TGSDK callbacks in one ordered list of
 * strings, so a test can wait until an event shows up. Each callback goes through add(), which
 * stores the event name and then any arguments after a colon. has() matches on the event name
 * alone. SdkTest clears the list before each initialize, so an answer from an earlier run cannot
 * end a new wait.
 */
package testsupport;

import com.cysarel.MultiPlayLoadingListener;
import com.cysarel.MultiPlayPreloadingListener;
import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records every listener call as "event:arguments". */
public class Events implements PlayPreloadingListener, PlayLoadingListener, MultiPlayPreloadingListener,
        MultiPlayLoadingListener, TGSDKServiceResultCallBack, ITGPreloadListener, ITGADListener,
        ITGRewardVideoADListener, ITGBannerADListener {
    /**
     * Public, so SdkTest can clear it and tests can inspect the full strings, arguments included.
     */
    public final List<String> list = new ArrayList<>();

    /**
     * The first argument follows a colon and later ones follow commas, e.g. add("allLoadFailed",
     * "v", 3, "x") gives "allLoadFailed:v,3,x". A null argument is written as "null".
     */
    private void add(String event, Object... args) {
        StringBuilder line = new StringBuilder(event);
        for (Object arg : args) {
            // The colon search finds the colon written for the first argument, so a colon inside
            // an argument's own text adds no second separator.
            line.append(line.indexOf(":") < 0 ? ":" : ",").append(arg);
        }
        list.add(line.toString());
    }

    /**
     * A line matches when it is the name alone or the name followed by ":". For example,
     * has("show") does not match "showFailed:reward,x".
     */
    public boolean has(String event) {
        for (String line : list) {
            if (line.equals(event) || line.startsWith(event + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The overloads without a scene or name argument record plain event names. The overloads below
     * that take a name record the same events with an "all" prefix, so the two families stay apart
     * in the list.
     */
    public void onLoadFinished() { add("loadFinished"); }
    public void onLoadFailed(int code, String message) { add("loadFailed", code, message); }
    public void onVideoStart() { add("videoStart"); }
    public void onVideoFinished() { add("videoFinished"); }
    public void onLandingPageInstallBtnClicked() { add("installClicked"); }
    public void cysaRelIncentive() { add("incentive"); }
    public void onAdClosed() { add("adClosed"); }
    public void onAdsError(int code, String message) { add("adsError", code, message); }
    public void onLoadFinished(String name) { add("allLoadFinished", name); }
    public void onLoadFailed(String name, int code, String message) { add("allLoadFailed", name, code, message); }
    public void onVideoStart(String name) { add("allVideoStart", name); }
    public void onVideoFinished(String name) { add("allVideoFinished", name); }
    public void onLandingPageInstallBtnClicked(String name) { add("allInstallClicked", name); }
    public void cysaRelIncentive(String name) { add("allIncentive", name); }
    public void onAdClosed(String name) { add("allAdClosed", name); }
    public void onAdsError(String name, int code, String message) { add("allAdsError", name, code, message); }
    /**
     * Keeps only the "id" entry of the values and ignores the result object. SdkTest.initialize
     * stops waiting on either "success" or "failure".
     */
    public void onSuccess(Object result, Map<String, String> values) { add("success", values.get("id")); }
    public void onFailure(Object result, String errmsg) { add("failure", errmsg); }
    /**
     * The type is dropped, so this event carries no argument; SdkTest.preload waits on this bare
     * name.
     */
    public void onPreloadSuccess(String type) { add("preloadSuccess"); }
    public void onPreloadFailed(String type, String reason) { add("preloadFailed", reason); }
    public void onCPADLoaded(String scene) { add("cpLoaded", scene); }
    public void onVideoADLoaded(String scene) { add("videoLoaded", scene); }
    public void onShowSuccess(String scene) { add("show", scene); }
    public void onShowFailed(String scene, String reason) { add("showFailed", scene, reason); }
    public void onADComplete(String scene) { add("complete", scene); }
    public void onADClick(String scene) { add("click", scene); }
    public void onADClose(String scene) { add("close", scene); }
    /**
     * Award callbacks are recorded as "award" and "awardFailed", not under their method names.
     */
    public void onADAwardSuccess(String scene) { add("award", scene); }
    public void onADAwardFailed(String scene, String reason) { add("awardFailed", scene, reason); }
    public void onBannerLoaded(String scene, String platform) { add("bannerLoaded", scene, platform); }
    public void onBannerFailed(String scene, String platform, String reason) { add("bannerFailed", scene, platform, reason); }
    public void onBannerClick(String scene, String platform) { add("bannerClick", scene, platform); }
    public void onBannerClose(String scene, String platform) { add("bannerClose", scene, platform); }
}
