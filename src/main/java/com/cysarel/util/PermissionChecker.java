/*
 * Singleton keeping the first non-null application context it is given; getStoragePath needs that
 * context set, which CysaRel.init does.
 */
package com.cysarel.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class PermissionChecker {
    private static PermissionChecker instance;

    private Context context;

    public static synchronized PermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 有存储权限时返回公共下载目录，否则返回空串。
     */
    public String getStoragePath() {
        // checkCallingOrSelfPermission checks this app's own grant when it is not serving another
        // process.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
