// Stand-in for the Shenqi ad SDK (an ad network is not rebuilt here).
package com.shenqi.video;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdFailed(String msg);

    void onVideoAdPlayProgress(int current, int total);

    void onVideoAdPlayFailed(String msg);

    void onVideoAdPlayComplete();

    void onVideoAdClose();
}
