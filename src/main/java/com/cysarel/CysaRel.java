/*
 * Public entry point: a lazily created singleton that init binds to the application and to a
 * server base URL. requestAd adds a new AdEntry to AdCache, fetches its payload on a new thread,
 * then reports the outcome to CysaRelHandler under the entry's tag. showAd starts
 * PlayableADActivity with a ready entry's tag or reports PRESENT_AD_NOT_READY under the unit id.
 * The listener setters only forward to CysaRelHandler.
 */
package com.cysarel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cysarel.activity.PlayableADActivity;
import com.cysarel.cache.AdCache;
import com.cysarel.constants.StatusCode;
import com.cysarel.model.AdEntry;
import com.cysarel.util.AppSettings;
import com.cysarel.util.EventReporter;
import com.cysarel.util.Logger;
import com.cysarel.util.PermissionChecker;

import java.io.IOException;

/**
 * SDK 入口：初始化、请求广告、展示广告。广告服务地址取自 AndroidManifest 的 meta-data CYSAREL_SERVER。
 */
public class CysaRel {
    private static CysaRel instance;

    /**
     * Null until init reads it; every payload URL is built from it.
     */
    private String server;

    private CysaRel() {
    }

    public static synchronized CysaRel getInstance() {
        if (instance == null) {
            instance = new CysaRel();
        }
        return instance;
    }

    public void init(Context context) {
        // Priming these singletons with the context lets later code call
        // AppSettings.getInstance(null), as PreloadTask does.
        AppSettings.getInstance(context);
        PermissionChecker.getInstance(context);
        try {
            server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CYSAREL_SERVER");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithCause("CysaRel", "no CYSAREL_SERVER setting", e);
        }
        // 事件 Handler 运行在主线程。
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CysaRelHandler.getInstance();
            }
        });
    }

    /**
     * 请求广告；该广告位已有广告时不再请求。
     */
    public void requestAd(final String adUnitId, PlayPreloadingListener listener, final String source) {
        // The listener is registered before the early return, so a repeated request still hands
        // its listener to CysaRelHandler.
        CysaRelHandler.getInstance().registerPreloadListener(adUnitId, listener);
        // Any entry of the unit, ready or still loading, stops a new request.
        if (AdCache.getInstance().countEntries(adUnitId) > 0) {
            return;
        }
        final AdEntry entry = new AdEntry(adUnitId);
        // The entry goes into the cache before the fetch starts, so a second requestAd for the
        // unit returns early while this one is in flight.
        AdCache.getInstance().addEntry(entry);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatusCode status = StatusCode.PRELOAD_PAYLOAD_SUCCESS;
                try {
                    entry.setPayload(EventReporter.get(Uri.parse(server + "/cysarel/ad").buildUpon()
                            .appendQueryParameter("unit", adUnitId)
                            .appendQueryParameter("source", source).build().toString()));
                } catch (IOException e) {
                    Logger.errorWithCause("CysaRel", "payload request failed: " + adUnitId, e);
                    status = StatusCode.PRELOAD_PAYLOAD_FAILED;
                }
                // The event carries the tag, not the unit id, so this request stays distinct from
                // others of the same unit; AdEntry.getAdUnitId recovers the unit.
                CysaRelHandler.getInstance().sendPreloadEvent(entry.getTag(), status);
            }
        }).start();
    }

    public void showAd(Context context, String adUnitId, PlayLoadingListener listener) {
        // Registered before the ready check, so this listener is in place when the not-ready event
        // is sent.
        CysaRelHandler.getInstance().registerPlayListener(adUnitId, listener);
        AdEntry entry = AdCache.getInstance().findReadyEntry(adUnitId);
        if (entry == null) {
            CysaRelHandler.getInstance().sendPresentEvent(adUnitId, StatusCode.PRESENT_AD_NOT_READY);
        } else {
            PlayableADActivity.start(context, entry.getTag());
        }
    }

    public void setAutoLoad(boolean autoLoad) {
        CysaRelHandler.getInstance().setAutoLoad(autoLoad);
    }

    public void setPreloadingListener(MultiPlayPreloadingListener listener) {
        CysaRelHandler.getInstance().setPreloadingListener(listener);
    }

    public void setLoadingListener(MultiPlayLoadingListener listener) {
        CysaRelHandler.getInstance().setLoadingListener(listener);
    }
}
