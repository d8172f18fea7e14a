// Stand-in for the Bytedance ad SDK (an ad network is not rebuilt here): keeps the app id that
// every load needs.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setName(String name) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, appId);
    }
}
