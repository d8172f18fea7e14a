// Stand-in for the Shenqi ad SDK (an ad network is not rebuilt here): a load answers on the main
// looper (an error when the key is empty or there is no network); a show plays the whole session:
// shown, clicked, closed.
package com.shenqi.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import standin.Network;

public class InterstitialAd {
    private final Activity activity;
    private final String key;
    private InterstitialAdListener listener;
    private boolean ready = false;

    public InterstitialAd(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Network.online(activity)) {
                    listener.onInterstitialAdFailed("no network");
                } else if (TextUtils.isEmpty(key)) {
                    listener.onInterstitialAdFailed("empty key");
                } else {
                    ready = true;
                    listener.onInterstitialAdReady();
                }
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    public void showInterstitialAd(Activity activity) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShow();
                listener.onInterstitialAdClick();
                listener.onInterstitialAdClose();
            }
        });
    }
}
