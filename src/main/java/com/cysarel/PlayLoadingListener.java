/*
 * Playback callbacks for one unit, registered per unit by CysaRel.showAd.
 */
package com.cysarel;

/**
 * 单个广告位的展示回调。
 */
public interface PlayLoadingListener {
    void onVideoStart();

    void onVideoFinished();

    void onLandingPageInstallBtnClicked();

    void cysaRelIncentive();

    void onAdClosed();

    void onAdsError(int code, String message);
}
