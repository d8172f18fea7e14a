/*
 * Playback callbacks covering every ad unit at once; CysaRel.setLoadingListener hands one to
 * CysaRelHandler.
 */
package com.cysarel;

/**
 * 所有广告位的展示回调，第一个参数为广告位（或广告标识）。
 */
public interface MultiPlayLoadingListener {
    void onVideoStart(String name);

    void onVideoFinished(String name);

    void onLandingPageInstallBtnClicked(String name);

    void cysaRelIncentive(String name);

    void onAdClosed(String name);

    void onAdsError(String name, int code, String message);
}
