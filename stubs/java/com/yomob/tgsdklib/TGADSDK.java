// Stand-in for the TGADSDK video ad SDK (an ad network is not rebuilt here): a preload answers on
// the main looper (a data error when the app id is empty or there is no network); a show plays
// the whole video, and the next one is loaded after the close. It keeps the consent and age values
// it is given.
package com.yomob.tgsdklib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import standin.Network;

public class TGADSDK {
    private static TGADSDK instance;

    private final String appId;
    private TGADSDKListener listener;
    private Activity activity;
    private boolean ready = false;
    private String gdprConsentStatus;
    private String ageRestrictedUser;

    private TGADSDK(String appId) {
        this.appId = appId;
    }

    public static void initialize(Activity activity, String appId, String adxUrl, String tgid) {
        instance = new TGADSDK(appId);
    }

    public static TGADSDK sharedInstance() {
        return instance;
    }

    public void setUserGDPRConsentStatus(String status) {
        gdprConsentStatus = status;
    }

    public String getUserGDPRConsentStatus() {
        return gdprConsentStatus;
    }

    public void setIsAgeRestrictedUser(String value) {
        ageRestrictedUser = value;
    }

    public String getIsAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Network.online(activity)) {
                    listener.dataError("no network");
                    return;
                }
                if (TextUtils.isEmpty(appId)) {
                    listener.dataError("empty app id");
                    return;
                }
                listener.preloadSuccess();
                listener.adWillLoad();
                listener.adIsLoading(1.0);
                ready = true;
                listener.adDidLoad();
            }
        });
    }

    public void preloadVideoAD(Activity activity, TGADSDKListener listener) {
        this.listener = listener;
        this.activity = activity;
        load();
    }

    public boolean couldShowVideoAD(Activity activity) {
        return ready;
    }

    public void showVideoAD(Activity activity) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adWillShow();
                listener.videoDidClick();
                listener.adVideoCompleted();
                listener.adDidClosed();
                load();
            }
        });
    }
}
