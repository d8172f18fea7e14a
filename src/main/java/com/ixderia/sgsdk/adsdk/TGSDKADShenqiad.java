/*
 * Adapts the ShenQi video library to the ITGSDKAD ad interface for rewarded video and interstitial
 * (pop/CP) ads. preload either initializes the shared ShenQiVideo singleton or creates an
 * InterstitialAd. Two anonymous listeners then turn the library's callbacks into calls on the
 * ITGADListener, ITGPreloadListener, ITGRewardVideoADListener and ITGADMonitorListener last handed
 * in through the setters and preload. couldShow asks the library whether an ad is ready, and show
 * uses it as its gate before playing. Both ad kinds start loading the next ad when the current one
 * closes, so after the first preload the caller mostly just calls couldShow and show.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.shenqi.video.InterstitialAd;
import com.shenqi.video.InterstitialAdListener;
import com.shenqi.video.ShenQiVideo;
import com.shenqi.video.VideoAdListener;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADShenqiad extends TGSDKADShenqiadVersion {


    /**
     * Listener fields start null and are only ever replaced by non-null values, so every callback
     * checks for null before reporting.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Created lazily by preload and set back to null when a load fails, so the next preload builds
     * a fresh one; while it is null, couldShow reports false for pop and CP types.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Checks run in order and the first failure returns false: the factory's check of the
        // ShenqiKey parameter first, then the two activity checks in checkADSDK.
        if (!TGSDKADSDKFactory.checkADSDKParams(name(), "ShenqiKey")) {
            return false;
        }

        if (!checkADSDK(tgsdkad)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        // Fails if the factory's activity check rejects either of the two ShenQi activity class
        // names.
        if (!TGSDKADSDKFactory.checkADSDKActivity(name(), "com.shenqi.video.VideoAdActivity") ||
                !TGSDKADSDKFactory.checkADSDKActivity(name(), "com.shenqi.video.AdActivity")) {
            return false;
        }

        return true;
    }

    @Override
    public String name() {
        // Every callback and failure report below identifies this adapter by this name.
        return "shenqiad";
    }

    @Override
    public String platformId() {
        return "41";
    }

    /**
     * Keeps a non-null preload listener so loaded callbacks reach it, reads ShenqiKey from the
     * promo config, then starts loading for the ad type. For rewarded video every call
     * re-initializes the singleton with rewardListener and fetches again; for pop/CP nothing
     * happens while an InterstitialAd already exists.
     */
    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        if (listener != null) {
            preloadListener = listener;
        }

        String shenqiKey = tgsdkad.getFromSGPROMO("ShenqiKey");
        switch (adConfig.type) {
            case TGAdType3rdAward:
                //1.初始化SDK
                ShenQiVideo.getInstance().init(activity, shenqiKey, rewardListener);
                //2.加载广告
                ShenQiVideo.getInstance().fetchedVideoAd();
                break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                // The interstitial is created and loaded on the first preload, and again on the next
                // preload after a failure. Otherwise reloading happens in onInterstitialAdClose.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(activity, shenqiKey);
                    interstitialAd.setInterstitialAdListener(interstitialListener);
                    interstitialAd.loadInterstitialAd();
                }
            default:
                break;
        }
    }

    /**
     * Bridges ShenQi video events: ready goes to the preload listener, fetch failures go to the
     * monitor, play failures and close go to the ad listener, and completion goes to the award,
     * monitor and ad listeners.
     */
    private VideoAdListener rewardListener = new VideoAdListener() {
        @Override
        public void onVideoAdReady() {
            TGSDKUtil.debug("Shenqiad onVideoAdReady: ");
            if (preloadListener != null) {
                preloadListener.onVideoADLoaded(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onVideoAdFailed(String msg) {
            // Null messages become empty strings, so neither the log nor the listeners receive
            // null from the video path.
            if (msg == null) {
                msg = "";
            }
            TGSDKUtil.debug("Shenqiad   onVideoAdFailed: " + msg);
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(TGSDKADShenqiad.this.name(), msg);
            }
        }

        @Override
        public void onVideoAdPlayProgress(int current, int total) {
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayProgress: ");
        }

        @Override
        public void onVideoAdPlayFailed(String msg) {
            if (msg == null) {
                msg = "";
            }
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayFailed: " + msg);
            if (listener != null) {
                listener.onShowFailed(TGSDKADShenqiad.this.name(), msg);
            }
        }

        @Override
        public void onVideoAdPlayComplete() {
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayComplete: ");
            // Completion is the only reward signal: the award listener hears first, then the
            // monitor records a successful award, then the ad listener gets onADComplete.
            if (rewardAdListener != null) {
                rewardAdListener.onADAwardSuccess(TGSDKADShenqiad.this.name());
            }
            if (monitorListener != null) {
                monitorListener.onADAward(true, TGSDKADShenqiad.this.name());
            }
            if (listener != null) {
                listener.onADComplete(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onVideoAdClose() {
            TGSDKUtil.debug("Shenqiad  onVideoAdClose: ");
            if (listener != null) {
                listener.onADClose(TGSDKADShenqiad.this.name());
            }
            //视频播放关闭时主动加载下一个
            ShenQiVideo.getInstance().fetchedVideoAd();
        }
    };


    /**
     * Bridges interstitial events; unlike the video path, show success is reported from
     * onInterstitialAdShow here rather than from show().
     */
    private InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialAdReady() {

            TGSDKUtil.debug("Shenqiad onInterstitialAdReady: ");
            if (preloadListener != null) {
                preloadListener.onCPADLoaded(TGSDKADShenqiad.this.name());
            }
        }


        @Override
        public void onInterstitialAdShow() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdShow: ");
            if (listener != null) {
                listener.onShowSuccess(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdClick() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClick: ");
            if (listener != null) {
                listener.onADClick(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdFailed(String msg) {
            TGSDKUtil.debug("Shenqiad onInterstitialAdFailed: ");
            // Dropping the instance makes couldShow return false and lets the next preload create
            // and load a new one; the failure then reaches the ad listener as a show failure, with
            // msg passed on without the empty-string replacement used for video.
            interstitialAd = null;

            if (listener != null) {
                listener.onShowFailed(TGSDKADShenqiad.this.name(), msg);
            }

        }

        @Override
        public void onInterstitialAdClose() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClose: ");

            if (listener != null) {
                // A closed interstitial counts as completed, so onADComplete is reported before
                // onADClose.
                listener.onADComplete(TGSDKADShenqiad.this.name());
                listener.onADClose(TGSDKADShenqiad.this.name());
            }
            // Reloads the same instance for the next show; the field is null only after a failure,
            // and in that case the next preload rebuilds it.
            if (interstitialAd != null) {
                interstitialAd.loadInterstitialAd();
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
     * Readiness comes from the library: the ShenQiVideo singleton for rewarded video, or the
     * current InterstitialAd for pop/CP, which is false while none exists. Other types log a
     * warning naming the scene and return false.
     */
    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        boolean check = false;

        switch (adConfig.type) {
            case TGAdType3rdAward:
                check = ShenQiVideo.getInstance().isVideoReady();
                break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                if (interstitialAd != null && interstitialAd.isInterstitialAdReady()) {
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
     * Null is ignored, so a listener once set cannot be cleared through this setter; the two
     * setters below behave the same way.
     */
    @Override
    public void setADListener(ITGADListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (listener != null) {
            this.rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            this.monitorListener = listener;
        }
    }

    /**
     * Plays the ad and returns when couldShow agrees; otherwise falls through to a single
     * onShowFailed carrying the reason. For rewarded video, onShowSuccess is sent right after
     * playVideoAd is called, while interstitial success waits for the onInterstitialAdShow
     * callback.
     */
    @Override
    public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig) {
        String showFailedMsg = "";
        switch (adConfig.type) {
            case TGAdType3rdAward:
                if (couldShow(adConfig)) {
                    ShenQiVideo.getInstance().playVideoAd();
                    if (listener != null) {
                        listener.onShowSuccess(name());
                    }
                    return;
                } else {
                    showFailedMsg = "couldshow return false";
                }
                break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                if (couldShow(adConfig)) {
                    // couldShow returning true for these types guarantees interstitialAd is
                    // non-null here.
                    interstitialAd.showInterstitialAd(activity);
                    return;

                } else {
                    showFailedMsg = "couldshow return false";
                }
                break;
            case TGAdType3rdNative:
                showFailedMsg = "native not support";
                break;
            default:
                showFailedMsg = "unknow ad type";
                break;
        }


        if (listener != null) {
            listener.onShowFailed(name(), showFailedMsg);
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
