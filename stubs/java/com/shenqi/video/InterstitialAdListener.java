// Stand-in for the Shenqi ad SDK (an ad network is not rebuilt here).
package com.shenqi.video;

public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String msg);

    void onInterstitialAdClose();
}
