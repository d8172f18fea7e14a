/*
 * Adapts the TGADSDK video library to the ITGSDKAD ad interface and supports only rewarded video.
 * preload initializes the shared TGADSDK instance once, forwards the user's GDPR and
 * age-restriction settings on each call, and starts a video preload. The anonymous TGADSDKListener
 * then relays load, show, click, completion and error events to the stored listeners. couldShow
 * and show depend on preload having run first, since both need the TGADSDK instance and couldShow
 * uses the Activity saved by the last preload.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;
import com.yomob.tgsdklib.TGADSDK;
import com.yomob.tgsdklib.TGADSDKListener;

class TGSDKADTgadsdk extends TGSDKADTgadsdkVersion{


    private ITGADListener listener;
    private ITGPreloadListener preloadListener;
    private ITGRewardVideoADListener rewardAdListener;
    private ITGADMonitorListener monitorListener;

    /**
     * Set on the first rewarded preload and reset only by a data error, so later preload calls
     * start no new preload unless the last one failed.
     */
    private boolean hasPreloadedVideo = false;
    private boolean hasPreloadedInterstitial = false;

    /**
     * Saved by each preload and passed to couldShowVideoAD, so readiness is checked against the
     * last preloaded Activity rather than the one given to show.
     */
    private Activity activity = null;

    /**
     * Null until the first preload; couldShow treats null as not ready.
     */
    private TGADSDK tgadsdk;

    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Activities are checked before the TGADSDKEnable parameter, and the first failed check
        // returns false.
        if (!checkADSDK(tgsdkad)) {
            return false;
        }

        if (!TGSDKADSDKFactory.checkADSDKParams(name(), "TGADSDKEnable")) {
            return false;
        }

        return true;
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        if (!TGSDKADSDKFactory.checkADSDKActivity(name(), "com.yomob.tgsdklib.TGVideoActivity") ||
                !TGSDKADSDKFactory.checkADSDKActivity(name(), "com.yomob.tgsdklib.TGWebActivity")) {
            return false;
        }

        return true;
    }

    @Override
    public String name() {
        return "tgadsdk";
    }

    @Override
    public String platformId() {
        return "955";
    }

    /**
     * Ad types other than rewarded video only refresh the stored activity, the preload listener
     * and the user settings.
     */
    @Override
    public void preload(final Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        this.activity = activity;
        if (listener != null) {
            preloadListener = listener;
        }

        // Initialized once with the promo appid, the adx URL and the TGSDK tgid; later preloads
        // reuse the shared instance.
        if (tgadsdk == null) {
            String adxurl = tgsdkad.getFromSGPROMO("adxurl");
            // A missing or empty adxurl falls back to the built-in endpoint.
            if (TextUtils.isEmpty(adxurl)) {
                adxurl = "https://adxapi.sample-ads.example/adx/adsense/video";
            }
            TGADSDK.initialize(activity, tgsdkad.getFromSGPROMO("appid"), adxurl, TGSDK.getInstance().tgid);
            tgadsdk = TGADSDK.sharedInstance();
        }
        // 提交GDPR用户选择的参数
        String gdprConsentStatus = TGSDK.getUserGDPRConsentStatus();
        // Each setting is forwarded only when non-empty, and on every preload, so a change made
        // after initialization reaches the library at the next preload.
        if (!TextUtils.isEmpty(gdprConsentStatus)) {
            tgadsdk.setUserGDPRConsentStatus(gdprConsentStatus);
        }
        // 提交是否成年用户的参数
        String ageRestrictedUser = TGSDK.getIsAgeRestrictedUser();
        if (!TextUtils.isEmpty(ageRestrictedUser)) {
            tgadsdk.setIsAgeRestrictedUser(ageRestrictedUser);
        }

        switch (adConfig.type) {
            case TGAdType3rdAward:
                // Setting the flag before the call means that a dataError raised while
                // preloadVideoAD runs still leaves the flag cleared.
                if (!hasPreloadedVideo) {
                    hasPreloadedVideo = true;
                    tgadsdk.preloadVideoAD(activity, tgadsdkListener);
                }
                break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                break;
            case TGAdType3rdNative:
                break;
            default:
                break;
        }
    }

    /**
     * Only adDidLoad reaches the preload listener; preloadSuccess, adWillLoad and adIsLoading just
     * log.
     */
    private TGADSDKListener tgadsdkListener = new TGADSDKListener() {
        @Override
        public void preloadSuccess() {
            TGSDKUtil.debug("TGADSDK preloadSuccess");
        }

        @Override
        public void adWillLoad() {
            TGSDKUtil.debug("TGADSDK adWillLoad");
        }

        @Override
        public void adIsLoading(double progress) {
            TGSDKUtil.debug("TGADSDK adIsLoading : " + progress);
        }

        @Override
        public void adDidLoad() {
            TGSDKUtil.debug("TGADSDK adDidLoad");
            if (preloadListener != null) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        // Show success is reported when the library is about to show, not from show().
        @Override
        public void adWillShow() {
            TGSDKUtil.debug("TGADSDK adWillShow");
            if (listener != null) {
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void adVideoCompleted() {
            // Completion reports onADComplete first, then the award listener, then a successful
            // award to the monitor.
            TGSDKUtil.debug("TGADSDK adVideoCompleted");
            if (listener != null) {
                listener.onADComplete(name());
            }
            if (rewardAdListener != null) {
                rewardAdListener.onADAwardSuccess(name());
            }
            if (monitorListener != null) {
                monitorListener.onADAward(true, name());
            }
        }

        // Video clicks and web clicks both count as an ad click.
        @Override
        public void videoDidClick() {
            TGSDKUtil.debug("TGADSDK videoDidClick");
            if (listener != null) {
                listener.onADClick(name());
            }
        }

        @Override
        public void webDidClick() {
            TGSDKUtil.debug("TGADSDK webDidClick");
            if (listener != null) {
                listener.onADClick(name());
            }
        }

        @Override
        public void adDidClosed() {
            TGSDKUtil.debug("TGADSDK adDidClosed");
            if (listener != null) {
                listener.onADClose(name());
            }
        }

        @Override
        public void dataError(String msg) {
            TGSDKUtil.warning("TGADSDK dataError : " + msg);
            // Clearing the flag lets the next preload retry; the error reaches the monitor as a
            // fetch failure.
            hasPreloadedVideo = false;
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), msg);
            }
        }

        @Override
        public void adError(String msg) {
            // Reported to the ad listener as a show failure, and hasPreloadedVideo stays set.
            TGSDKUtil.warning("TGADSDK adError : " + msg);
            if (listener != null) {
                listener.onShowFailed(name(), msg);
            }
        }
    };

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    /**
     * Only rewarded video can be ready, and only once preload has created tgadsdk; other types log
     * a warning naming the scene and return false.
     */
    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        boolean check = false;

        switch (adConfig.type) {
            case TGAdType3rdAward:
                if (tgadsdk != null && tgadsdk.couldShowVideoAD(activity)) {
                    check = true;
                }
                break;
            default:
                TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
                break;
        }

        return check;
    }

    /**
     * Unlike the monitor setter, this setter and the reward setter accept null, which silences the
     * matching callbacks.
     */
    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        this.rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            this.monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig) {

        // The switch covers only rewarded video, which is also the only type couldShow can
        // approve, so any other type reports "not ready".
        if (couldShow(adConfig)) {
            switch (adConfig.type) {
                case TGAdType3rdAward:
                    tgadsdk.showVideoAD(activity);
                    break;
            }
        } else if (listener != null) {
            listener.onShowFailed(name(), "not ready");
        }
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
    }

    @Override
    public void closeBanner() {
    }
}
