/*
 * Gives the device's Android release string, such as "13".
 */
package com.cysarel.util;

import android.os.Build;

public class DeviceInfo {
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
