/*
 * Lazily created singleton over the private "cysarel" SharedPreferences file. It keeps the
 * application context of the first call that passes a non-null Context. Later calls may pass null,
 * but preferences() needs that context to have been set.
 */
package com.cysarel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 设置，保存在 SharedPreferences 中；第一个非空的 Context 被保留。
 */
public class AppSettings {
    private static AppSettings instance;

    /**
     * Package-private so PreloadTask can read the context directly.
     */
    Context context;

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("cysarel", Context.MODE_PRIVATE);
    }

    /**
     * 自动加载的延时（秒）。
     */
    public int getAutoLoadDelay() {
        // Returns 5 when no value has been stored.
        return preferences().getInt("auto_load_delay", 5);
    }

    public String getChannel(String defaultChannel) {
        return preferences().getString("channel", defaultChannel);
    }

    public void setUserAgent(String userAgent) {
        preferences().edit().putString("user_agent", userAgent).apply();
    }

    public void setDownloadId(long downloadId) {
        preferences().edit().putLong("download_id", downloadId).apply();
    }
}
