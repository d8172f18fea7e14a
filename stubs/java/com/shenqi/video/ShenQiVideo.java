// Stand-in for the Shenqi ad SDK (an ad network is not rebuilt here): a fetch answers on the main
// looper (an error when the key is empty); a play runs to the end and closes.
package com.shenqi.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ShenQiVideo {
    private static final ShenQiVideo instance = new ShenQiVideo();

    private String key;
    private VideoAdListener listener;
    private boolean ready = false;

    public static ShenQiVideo getInstance() {
        return instance;
    }

    public void init(Activity activity, String key, VideoAdListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void fetchedVideoAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    listener.onVideoAdFailed("empty key");
                } else {
                    ready = true;
                    listener.onVideoAdReady();
                }
            }
        });
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void playVideoAd() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdPlayProgress(15, 15);
                listener.onVideoAdPlayComplete();
                listener.onVideoAdClose();
            }
        });
    }
}
