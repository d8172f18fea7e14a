/*
 * Adapts one third-party ad network to the host SDK's ITGSDKAD contract for three ad types:
 * interstitial, rewarded video and banner. preload() stores the activity, config source and
 * listener, sets up the network's ad manager once, then starts a fetch for the configured type.
 * Each fetch is gated by a loader field that stays non-null until show() uses the ad or the load
 * reports an error. Network callbacks set the ad objects and ready flags that couldShow() checks,
 * and pass show, click, close and reward events to the host listeners. Banners are requested at
 * show() time, and a background handler reports failure after five seconds unless a banner
 * callback cancels it first.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public final class TGSDKADBytedance extends TGSDKADBytedanceVersion {

    //common
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Guards the one-time app ID and name setup in preload(). It is never reset, so later preloads
     * with different values do not apply them again.
     */
    private boolean hasInit = false;


    private TTAdNative interstitialAdLoader = null;
    private TTAdNative rewardAdLoader = null;
    private TTRewardVideoAd rewardVideoAd = null;
    private TTInteractionAd interstitialAd = null;
    /**
     * An interstitial is marked ready as soon as it loads, but a reward video only once its media
     * is cached. So rewardVideoAd can be non-null while couldShow() still refuses it.
     */
    private boolean interstitialIsReady = false;
    private boolean rewardVideoIsReady = false;


    private Activity activity = null;
    private TGSDKAD tgsdkad = null;
    /**
     * Makes onBannerLoaded fire only for the first banner load after closeBanner(). Later loads
     * still attach the view but send no loaded notice.
     */
    private boolean hasCallLoad = false;

    @Override
    public String name() {
        return "bytedance";
    }

    @Override
    public String platformId() {
        return "43";
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Requires the app ID to be configured and, through checkADSDK, the reward video activity
        // to be declared.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "BytedanceAppID")
                && checkADSDK(tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        // Only the reward video activity is checked, so this passes or fails for all three ad
        // types alike.
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
    }

    @Override
    public void init(TGSDKAD tgsdkad) {
    }

    /**
     * A non-null loader means a request is pending or an ad is held, so repeated calls do nothing.
     * show() or a failed load clears it so the next fetch can run. An empty slot ID skips the
     * request.
     */
    private void fetchRewardVideoAd() {
        String codeId = tgsdkad.getFromSGPROMO("BytedanceRewardSlotID");
        if (rewardAdLoader == null && !TextUtils.isEmpty(codeId)) {
            // Assigning the loader before the request marks it as in flight, so repeated fetches
            // return early until show() or onError clears it.
            rewardAdLoader = TTAdManagerFactory.getInstance(activity).createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(2)
                    .setImageAcceptedSize(1080, 1920)
                    // 激励视频参数设置
                    .setRewardName("yomob")
                    .setRewardAmount(3)
                    .build();

            rewardAdLoader.loadRewardVideoAd(adSlot, rewardVideoAdListener);
        }
    }

    private void fetchInterstitialAd() {
        String codeId = tgsdkad.getFromSGPROMO("BytedanceInterstitialSlotID");
        // Same gate as the reward fetch: a held loader or an empty slot ID skips the request.
        if (interstitialAdLoader == null && !TextUtils.isEmpty(codeId)) {
            interstitialAdLoader = TTAdManagerFactory.getInstance(activity).createAdNative(activity);

            // Width and height default to 600x900. A missing or non-numeric config value keeps the
            // default: "720" gives 720, while "720px" throws, is ignored and leaves 600.
            int width = 600;

            String widthStr = tgsdkad.getFromSGPROMO("BytedanceInterstitialWidth");
            if (!TextUtils.isEmpty(widthStr)) {
                try {
                    width = Integer.parseInt(widthStr);
                } catch (NumberFormatException e) {
                }
            }
            int height = 900;
            String heightStr = tgsdkad.getFromSGPROMO("BytedanceInterstitialHeight");
            if (!TextUtils.isEmpty(heightStr)) {
                try {
                    height = Integer.parseInt(heightStr);
                } catch (NumberFormatException e) {
                }
            }
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setImageAcceptedSize(width, height)
                    .build();
            interstitialAdLoader.loadInteractionAd(adSlot, interactionAdListener);
        }
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // The latest activity and config source are kept because refetches started from close
        // callbacks reuse them.
        preloadListener = listener;
        this.activity = activity;
        this.tgsdkad = tgsdkad;
        if (!hasInit) {
            hasInit = true;
            TTAdManager ttAdManager = TTAdManagerFactory.getInstance(activity);
            ttAdManager.setAppId(tgsdkad.getFromSGPROMO("BytedanceAppID"));
            String appName = tgsdkad.getFromSGPROMO("BytedanceAppName");
            // An empty or missing app name falls back to a fixed default.
            if (TextUtils.isEmpty(appName)) {
                appName = "YoMob";

            }
            ttAdManager.setName(appName);
        }
        // Refreshed on every preload whatever the type, so couldShow() and show() always use the
        // most recently configured banner slot.
        bannerSlotID = tgsdkad.getFromSGPROMO("BytedanceBannerSlotID");
        switch (adconfig.type) {
            case TGAdType3rdPop:
                fetchInterstitialAd();
                break;
            case TGAdType3rdAward:
                fetchRewardVideoAd();
                break;
            case TGAdType3rdBanner:
                // Created once. Its looper runs on a dedicated background thread, so the timeout
                // message is handled off the UI thread.
                if (bannerTimeoutHandler == null) {
                    HandlerThread backHandlerThread = new HandlerThread("bytedanceRefresh");
                    backHandlerThread.start();
                    bannerTimeoutHandler = new Handler(backHandlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                // Message 1 is posted with a 5000 ms delay when a banner request
                                // starts and is removed by either banner load callback. Reaching
                                // this case means neither callback arrived in time.
                                case 1:
                                    // banner load timed out
                                    if (bannerADListener != null) {
                                        bannerADListener.onBannerFailed(bannerScene, name(), "Time out");
                                    }
                                    break;
                            }
                        }
                    };
                }
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        // No price-based flow is offered for this network.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {

        switch (adconfig.type) {
            case TGAdType3rdPop:
                return interstitialAd != null && interstitialIsReady;
            case TGAdType3rdAward:
                return rewardVideoAd != null && rewardVideoIsReady;
            case TGAdType3rdBanner:
                // A banner can be requested only when a slot ID is set and no banner view is held.
                // closeBanner() clears the view so the next request can go through.
                return !TextUtils.isEmpty(bannerSlotID) && bannerView == null;
        }
        // Reached for any other ad type, which this adapter does not serve.
        TGSDKUtil.warning(name() + " not support [" + adconfig.scene + "] AD type");
        return false;
    }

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
        monitorListener = listener;
    }


    @Override
    public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adconfig) {
        if (adconfig.type == TGAdType.TGAdType3rdBanner) {
            // The scene is recorded before the readiness check, so later banner callbacks and the
            // timeout report this scene.
            bannerScene = adconfig.scene;
        }
        if (couldShow(adconfig)) {
            switch (adconfig.type) {
                case TGAdType3rdPop:
                    // The ad, loader and flag are cleared right after showing. The refetch started
                    // from the close callback then finds no loader and can issue a new request.
                    interstitialAd.showInteractionAd(activity);
                    interstitialAd = null;
                    interstitialAdLoader = null;
                    interstitialIsReady = false;
                    break;
                case TGAdType3rdAward:
                    rewardVideoAd.showRewardVideoAd(activity);
                    rewardVideoAd = null;
                    rewardAdLoader = null;
                    rewardVideoIsReady = false;
                    break;
                case TGAdType3rdBanner:
                    bannerInterval = adconfig.bannerInterval;
                    // Fills in the activity and config source if preload() never ran, because the
                    // load callback needs both to attach the view.
                    if (this.tgsdkad == null) {
                        this.tgsdkad = tgsdkad;
                    }
                    if (this.activity == null) {
                        this.activity = activity;
                    }
                    if (bannerTimeoutHandler != null) {
                        // Starts the five-second timeout. If no banner preload created the
                        // handler, no timeout applies.
                        bannerTimeoutHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    AdSlot.Builder builder = new AdSlot.Builder()
                            //广告位id
                            .setCodeId(bannerSlotID)
                            .setSupportDeepLink(true);
                    // The requested size depends on banner type: large is 600x180, medium
                    // rectangle is 600x500, and anything else is 600x100.
                    switch (adconfig.bannerType) {
                        case TGBannerLarge:
                            builder.setImageAcceptedSize(600, 180);
                            break;
                        case TGBannerMediumRectangle:
                            builder.setImageAcceptedSize(600, 500);
                            break;
                        default:
                            builder.setImageAcceptedSize(600, 100);
                            break;
                    }
                    AdSlot adSlot = builder.build();
                    try {
                        // A new loader is created for each banner show and not kept. Any exception
                        // here is logged and swallowed, so no failure callback comes from this
                        // block; the timeout, if armed, reports it instead.
                        TTAdNative bannerAdLoader = TTAdManagerFactory.getInstance(activity).createAdNative(activity);
                        bannerAdLoader.loadBannerAd(adSlot, bannerAdListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TGSDKUtil.warning("Bytedance   show: " + e.getLocalizedMessage());
                    }
                    break;
            }
        } else {
            if (listener != null) {
                // Not-ready results go to the general ad listener, banners included.
                listener.onShowFailed(name(), "Bytedance not ready");
            }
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
    }


    private TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {

        @Override
        public void onError(int code, String message) {
            String errInfo = "Bytedance reward video ad onError (" + code + ") " + message;
            TGSDKUtil.warning(errInfo);
            // Clearing the loader lets a later fetch retry. The failure goes to the monitor
            // listener, not the preload listener.
            rewardAdLoader = null;
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), errInfo);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            TGSDKUtil.debug("Bytedance onRewardVideoAdLoad");
            // The ad is held but not yet showable. rewardVideoIsReady stays false until the cached
            // callback arrives.
            rewardVideoAd = ttRewardVideoAd;
            rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
        }

        @Override
        public void onRewardVideoCached() {
            TGSDKUtil.debug("Bytedance onRewardVideoCached");
            // From here on, couldShow() accepts the reward video and the host gets its loaded
            // notice.
            rewardVideoIsReady = true;
            if (preloadListener != null) {
                preloadListener.onVideoADLoaded(name());
            }
        }
    };

    private TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            //广告 Activity 展示时调用
            TGSDKUtil.debug("Bytedance onAdShow");
            if (listener != null) {
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdVideoBarClick() {
            //广告在被用户点击操作的时候回调
            TGSDKUtil.debug("Bytedance onAdVideoBarClick");
            if (listener != null) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onAdClose() {
            //广告被用户关闭时回调
            TGSDKUtil.debug("Bytedance onAdClose");
            // Starts the next fetch before reporting the close. show() already cleared the loader,
            // so this request is not skipped.
            fetchRewardVideoAd();
            if (listener != null) {
                listener.onADClose(name());
            }
        }

        @Override
        public void onVideoComplete() {
            //视频播放完毕回调
            TGSDKUtil.debug("Bytedance onVideoComplete");
            if (listener != null) {
                listener.onADComplete(name());
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            //发出应用内奖励
            TGSDKUtil.debug("Bytedance onRewardVerify(" + rewardVerify + ", "+ rewardAmount + "," +rewardName+")");
            if (rewardAdListener != null) {
                // A false verification reports an award failure, not a success. Without a reward
                // listener the result is dropped.
                if (rewardVerify) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "onRewardVerify return false");
                }
            }
        }
    };

    private TTAdNative.InteractionAdListener interactionAdListener = new TTAdNative.InteractionAdListener() {

        @Override
        public void onError(int code, String message) {
            String errInfo = "Bytedance onError (" + code + ") " + message;
            TGSDKUtil.warning(errInfo);
            // Clearing the loader lets the next fetch request again after an error.
            interstitialAdLoader = null;
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), errInfo);
            }
        }

        @Override
        public void onInteractionAdLoad(TTInteractionAd ad) {
            TGSDKUtil.debug("Bytedance onInteractionAdLoad");
            interstitialAd = ad;
            interstitialAd.setAdInteractionListener(adInteractionListener);
            // Interstitials are showable as soon as they load, with no separate caching step.
            interstitialIsReady = true;
            if (preloadListener != null) {
                preloadListener.onCPADLoaded(name());
            }
        }
    };

    private TTInteractionAd.AdInteractionListener adInteractionListener = new TTInteractionAd.AdInteractionListener() {

        @Override
        public void onAdClicked() {
            //广告被点击时回调
            TGSDKUtil.debug("Bytedance onAdClicked");
            if (listener != null) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onAdShow() {
            //广告展示时回调
            TGSDKUtil.debug("Bytedance onAdShow");
            if (listener != null) {
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdDismiss() {
            //广告关闭时回调
            TGSDKUtil.debug("Bytedance onAdDismiss");
            // Refetches on dismiss, the same way onAdClose does for reward video. show() has
            // already cleared the loader.
            fetchInterstitialAd();
            if (listener != null) {
                listener.onADClose(name());
            }
        }
    };


    private String bannerScene = null;
    private ITGBannerADListener bannerADListener;
    private int bannerInterval;

    /**
     * Non-null while a banner is held, which makes couldShow() refuse banners until closeBanner()
     * clears it.
     */
    private View bannerView;
    private String bannerSlotID;
    private Handler bannerTimeoutHandler;

    private TTAdNative.BannerAdListener bannerAdListener = new TTAdNative.BannerAdListener() {

        @Override
        public void onError(int code, String message) {
            TGSDKUtil.debug("ByteDance  onError: " + message);
            if (bannerTimeoutHandler != null) {
                // Removes every pending message, including the timeout, so the failure is reported
                // once here and not again by the handler.
                bannerTimeoutHandler.removeCallbacksAndMessages(null);
            }
            if (bannerADListener != null) {
                bannerADListener.onBannerFailed(bannerScene, name(), message);
            }
        }

        @Override
        public void onBannerAdLoad(TTBannerAd ad) {
            TGSDKUtil.debug("Bytedance  onBannerAdLoad: ");
            if (bannerTimeoutHandler != null) {
                bannerTimeoutHandler.removeCallbacksAndMessages(null);
            }
            ad.setBannerInteractionListener(bannerInteractionListener);
            // The interval taken from the config in show() becomes the ad's slide interval.
            ad.setSlideIntervalTime(bannerInterval);
            bannerView = ad.getBannerView();

            // Attaching needs the view plus the stored config source and activity. If any is
            // missing, the load counts as a failure on both the monitor and banner listeners.
            if (bannerView != null && tgsdkad != null && activity != null) {

                if (bannerADListener != null && !hasCallLoad) {
                    hasCallLoad = true;
                    bannerADListener.onBannerLoaded(bannerScene, name());
                }

                // The view is attached on every successful load, even when the loaded notice was
                // already sent earlier.
                tgsdkad.setBannerView(activity, bannerView, bannerScene);
            } else {
                TGSDKUtil.debug("ByteDance  onError: bannerview is null");
                if (monitorListener != null) {
                    monitorListener.onADFetchFailed(name(), "Banner load failed");

                }
                if (bannerADListener != null) {
                    bannerADListener.onBannerFailed(bannerScene, name(), "bannerview is null");
                }
            }
        }
    };

    private TTBannerAd.AdInteractionListener bannerInteractionListener = new TTBannerAd.AdInteractionListener() {

        @Override
        public void onAdClicked(View view, int type) {
            if (bannerADListener != null) {
                bannerADListener.onBannerClick(bannerScene, name());
            }
        }

        @Override
        public void onAdShow(View view, int type) {

        }
    };

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {
        bannerADListener = listener;
    }

    @Override
    public void closeBanner() {
        // State is reset on the UI thread. Clearing bannerView and hasCallLoad lets the next
        // show() request a banner and report its load again, and any pending timeout is cancelled.
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                hasCallLoad = false;
                bannerView = null;
                if (bannerADListener != null) {
                    bannerADListener.onBannerClose(bannerScene, name());
                }
                if (bannerTimeoutHandler != null) {
                    bannerTimeoutHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }
}
