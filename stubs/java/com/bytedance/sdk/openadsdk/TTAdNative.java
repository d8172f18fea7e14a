// Stand-in for the Bytedance ad SDK (an ad network is not rebuilt here): a load answers on the
// main looper, with an error when the app id or the slot id is empty or there is no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import standin.Network;

public class TTAdNative {
    private final Context context;
    private final String appId;

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    /**
     * No ad request is made: only connectivity and non-empty ids decide, where the real SDK asks
     * its servers. Every failure reports code 40001.
     */
    private boolean failed(AdSlot slot, final ErrorListener listener) {
        final boolean online = Network.online(context);
        if (online && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(slot.codeId)) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(40001, online ? "empty app id or slot id" : "no network");
            }
        });
        return true;
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        if (!failed(slot, listener::onError)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    // Here the cached callback follows the load at once; in the real SDK it comes
                    // later, once the video has downloaded.
                    listener.onRewardVideoCached();
                }
            });
        }
    }

    public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
        if (!failed(slot, listener::onError)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                }
            });
        }
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        if (!failed(slot, listener::onError)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBannerAdLoad(new TTBannerAd(context, slot));
                }
            });
        }
    }
}
