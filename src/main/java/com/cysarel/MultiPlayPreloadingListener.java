/*
 * Preload results for all units, installed through CysaRel.setPreloadingListener.
 */
package com.cysarel;

/**
 * 所有广告位的预下载回调，第一个参数为广告位（或广告标识）。
 */
public interface MultiPlayPreloadingListener {
    void onLoadFinished(String name);

    void onLoadFailed(String name, int code, String message);
}
