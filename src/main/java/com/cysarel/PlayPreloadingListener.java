/*
 * Preload outcome for one unit, registered per unit by CysaRel.requestAd.
 */
package com.cysarel;

/**
 * 单个广告位的预下载回调。
 */
public interface PlayPreloadingListener {
    void onLoadFinished();

    void onLoadFailed(int code, String message);
}
