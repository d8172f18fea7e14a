/*
 * Routes ad lifecycle status codes from their producers to the game's listeners on one Handler
 * thread. Callers use sendPreloadEvent or sendPresentEvent, which pack a tag and StatusCode into a
 * Message. handleMessage unpacks it, and dispatchPreloadEvent or dispatchPresentEvent turns each
 * code into a call on one of two internal listeners. Those listeners update AdCache, notify the
 * per-ad-unit listener keyed by AdEntry.getAdUnitId(tag) and then the single global listener, and
 * may re-request an ad through CysaRel when autoLoad is on. loadedTags links the two flows: a tag
 * recorded when its preload finishes triggers a new request when that ad closes.
 */
package com.cysarel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cysarel.model.AdConfig;
import com.cysarel.model.AdEntry;
import com.cysarel.cache.AdCache;
import com.cysarel.constants.StatusCode;
import com.cysarel.util.AppSettings;
import com.cysarel.util.Logger;
import com.cysarel.util.PayloadParser;
import com.cysarel.util.PreloadTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CysaRelHandler extends Handler {
    /**
     * Defaults to true, so failed loads and closed ads are re-requested automatically unless
     * setAutoLoad(false) is called.
     */
    private boolean autoLoad = true;
    /**
     * Delay in seconds, read once when the singleton is constructed; postDelayed multiplies it by
     * 1000, and setAutoLoadDelay can replace it later.
     */
    private int autoLoadDelay = AppSettings.getInstance(null).getAutoLoadDelay();

    private static CysaRelHandler instance;

    private CysaRelHandler() {
    }

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot build
     * two handlers. Handler's no-argument constructor binds to the calling thread's Looper, so the
     * first caller decides which thread runs handleMessage.
     */
    public static synchronized CysaRelHandler getInstance() {
        if (instance == null) {
            instance = new CysaRelHandler();
        }
        return instance;
    }

    /**
     * Drops the cached entry with this exact tag so a failed or consumed ad can no longer be found
     * or shown.
     */
    private void removeAdEntry(String tag) {
        if (AdCache.getInstance().findEntry(tag) != null) {
            AdCache.getInstance().removeEntry(tag);
        }
    }

    // 事件：预下载 -> 广告缓存 -> 广告展示 -> 激励回调。
    private MultiPlayPreloadingListener preloadingListener;
    private MultiPlayLoadingListener loadingListener;

    /**
     * Receives preload results for a full tag and maps it to its ad unit id, so one unit's
     * listeners hear about every tag created under that unit.
     */
    private MultiPlayPreloadingListener internalPreloadListener = new MultiPlayPreloadingListener() {
        @Override
        public void onLoadFailed(final String tag, int code, String message) {
            // Removing the entry first means the retry below starts from a cache without the
            // failed entry.
            removeAdEntry(tag);

            final String name = AdEntry.getAdUnitId(tag);
            PlayPreloadingListener listener = preloadListeners.get(name);
            if (listener != null) {
                listener.onLoadFailed(code, message);
            }

            if (preloadingListener != null) {
                preloadingListener.onLoadFailed(name, code, message);
            }

            if (autoLoad) {
                Logger.debug("EventsCenter", "Auto load ad on 5s later.");

                // With a delay of 5 the retry runs 5000 ms later on this handler's thread.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is looked up when the retry runs, not when it is posted, so
                        // a registration made during the delay is the one used.
                        CysaRel.getInstance().requestAd(name, preloadListeners.get(name), "sdk");
                    }
                }, autoLoadDelay * 1000);
            }
        }

        @Override
        public void onLoadFinished(final String tag) {
            final String name = AdEntry.getAdUnitId(tag);
            // 17 marks the entry as ready to be shown.
            AdEntry adEntry = AdCache.getInstance().findEntry(tag);
            // AdCache.findReadyEntry returns only entries in this state, so this call is what
            // makes the ad selectable for display.
            adEntry.setState(17);

            PlayPreloadingListener listener = preloadListeners.get(name);
            if (listener != null) {
                listener.onLoadFinished();
            }

            if (preloadingListener != null) {
                preloadingListener.onLoadFinished(name);
            }
            // Recording the tag lets onAdClosed auto-request a replacement only for ads that
            // actually finished loading.
            loadedTags.add(tag);
        }
    };

    /**
     * Receives presentation events; each method maps the tag to its ad unit id and notifies the
     * per-unit listener first, then the global one.
     */
    private MultiPlayLoadingListener internalLoadingListener = new MultiPlayLoadingListener() {
        @Override
        public void onAdClosed(final String tag) {
            String name = AdEntry.getAdUnitId(tag);
            PlayLoadingListener listener = playListeners.get(name);
            if (listener != null) {
                listener.onAdClosed();
            }

            if (loadingListener != null) {
                loadingListener.onAdClosed(name);
            }

            // Needs both autoLoad and a previously loaded tag. Removing the tag before requesting
            // ensures a single close triggers at most one new request, even though
            // cysaRelIncentive also routes through here.
            if (autoLoad && loadedTags.contains(tag)) {
                Logger.debug("EventsCenter", "Auto load ad.");

                loadedTags.remove(tag);

                CysaRel.getInstance().requestAd(name, preloadListeners.get(name), "sdk");
            }
        }

        @Override
        public void onAdsError(String tag, int code, String message) {
            String name = AdEntry.getAdUnitId(tag);
            PlayLoadingListener listener = playListeners.get(name);
            if (listener != null) {
                listener.onAdsError(code, message);
            }

            if (loadingListener != null) {
                loadingListener.onAdsError(name, code, message);
            }
        }

        @Override
        public void onLandingPageInstallBtnClicked(String tag) {
            String name = AdEntry.getAdUnitId(tag);
            PlayLoadingListener listener = playListeners.get(name);
            if (listener != null) {
                listener.onLandingPageInstallBtnClicked();
            }

            if (loadingListener != null) {
                loadingListener.onLandingPageInstallBtnClicked(name);
            }
        }

        @Override
        public void onVideoFinished(String tag) {
            String name = AdEntry.getAdUnitId(tag);
            PlayLoadingListener listener = playListeners.get(name);
            if (listener != null) {
                listener.onVideoFinished();
            }

            if (loadingListener != null) {
                loadingListener.onVideoFinished(name);
            }
        }

        @Override
        public void onVideoStart(String tag) {
            String name = AdEntry.getAdUnitId(tag);
            PlayLoadingListener listener = playListeners.get(name);
            if (listener != null) {
                listener.onVideoStart();
            }

            if (loadingListener != null) {
                loadingListener.onVideoStart(name);
            }
        }

        @Override
        public void cysaRelIncentive(String tag) {
            // The config must be read before removeAdEntry, because getConfig searches the same
            // cache entries that the removal deletes.
            AdConfig adConfig = AdCache.getInstance().getConfig(tag);
            // The reward is reported only when the config has a positive close-button delay; with
            // 0 or less, listeners receive only the close.
            boolean canIncentive = adConfig.getCloseButtonDelay() > 0;

            removeAdEntry(tag);

            String name = AdEntry.getAdUnitId(tag);
            PlayLoadingListener listener = playListeners.get(name);
            if (canIncentive && listener != null) {
                listener.cysaRelIncentive();
            }

            if (canIncentive && loadingListener != null) {
                loadingListener.cysaRelIncentive(name);
            }

            // 通知关闭广告。
            onAdClosed(tag);
        }
    };

    /**
     * One listener per ad unit id; registering the same key again replaces the earlier listener.
     */
    private Map<String, PlayLoadingListener> playListeners = new HashMap<>();
    private Map<String, PlayPreloadingListener> preloadListeners = new HashMap<>();
    /**
     * The capacity of 3 is only an initial sizing hint; the set grows as needed.
     */
    private HashSet<String> loadedTags = new HashSet<>(3);

    public void setAutoLoadDelay(int autoLoadDelay) {
        this.autoLoadDelay = autoLoadDelay;
    }

    void setLoadingListener(MultiPlayLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    void setPreloadingListener(MultiPlayPreloadingListener preloadingListener) {
        this.preloadingListener = preloadingListener;
    }

    /**
     * Keys must equal what AdEntry.getAdUnitId returns for a tag, because every lookup in the
     * internal listeners uses that value.
     */
    void registerPlayListener(String tag, PlayLoadingListener listener) {
        playListeners.put(tag, listener);
    }

    void registerPreloadListener(String tag, PlayPreloadingListener listener) {
        preloadListeners.put(tag, listener);
    }

    /**
     * 预下载事件。
     */
    public void sendPreloadEvent(String tag, StatusCode sc) {
        // what = 1 selects the preload branch in handleMessage, which reads the tag and status
        // back from the Bundle under these same keys. Going through the message queue moves
        // dispatch onto this handler's Looper thread whatever thread the caller is on.
        Message msg = obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("playable.tag", tag);
        bundle.putSerializable("playable.event", sc);
        msg.setData(bundle);
        sendMessage(msg);
    }

    void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * 广告事件。
     */
    public void sendPresentEvent(String tag, StatusCode sc) {
        Message msg = obtainMessage();
        // what = 2 routes the event to dispatchPresentEvent.
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("playable.tag", tag);
        bundle.putSerializable("playable.event", sc);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages with any other what value are ignored.
        switch (msg.what) {
            case 1:
                String tag = msg.getData().getString("playable.tag");
                // The StatusCode was stored with putSerializable, so it is cast back from the
                // Bundle's Serializable.
                StatusCode status = (StatusCode) msg.getData().getSerializable("playable.event");
                dispatchPreloadEvent(tag, status);
                break;
            case 2:
                tag = msg.getData().getString("playable.tag");
                status = (StatusCode) msg.getData().getSerializable("playable.event");
                dispatchPresentEvent(tag, status);
                break;
            default:
                break;
        }
    }


    /**
     * 预下载事件响应。
     *
     * @param tag 广告标识。
     * @param sc  事件。
     */
    private void dispatchPreloadEvent(final String tag, StatusCode sc) {
        switch (sc) {
            case PRELOAD_FINISHED:
                // 预下载完成，广告缓存建立引用，通知游戏可展示。
                internalPreloadListener.onLoadFinished(tag);
                break;
            case PRELOAD_PAYLOAD_SUCCESS:
                // 广告拉取成功，开始预下载广告视频。
                AdEntry adEntry = AdCache.getInstance().findEntry(tag);

                // A null parse result is reported as a load failure carrying this success code's
                // number and name, which also removes the entry and may schedule a retry.
                AdConfig ad = PayloadParser.parse(adEntry.getPayload());
                if (ad == null) {
                    internalPreloadListener.onLoadFailed(tag, sc.code, sc.toString());
                } else {
                    adEntry.setConfig(ad);
                    // Runs the video preload on AsyncTask's parallel thread pool instead of the
                    // serial default, so several ads can preload at once without blocking this
                    // thread.
                    new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adEntry);
                }
                break;
            // Skips payload parsing and preloads the cached entry as it is; any exception from the
            // lookup or task start is swallowed, so listeners hear nothing in that case.
            case PRELOAD_BATE_TEST:
                try {
                    AdEntry testEntry = AdCache.getInstance().findEntry(tag);
                    new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, testEntry);
                } catch (Exception e) {
                    // ignored
                }
                break;
            // Every other preload code counts as a failure.
            default:
                internalPreloadListener.onLoadFailed(tag, sc.code, sc.toString());
                break;
        }
    }

    private void dispatchPresentEvent(String tag, StatusCode sc) {
        // PRESENT_SUCCESSFUL takes the reward path, which ends in onAdClosed. Any unlisted code,
        // including REQUIRE_STORAGE_PERMISSION sent by PlayableADActivity, is delivered as
        // onAdsError.
        switch (sc) {
            case PRESENT_VIDEO_START:
                internalLoadingListener.onVideoStart(tag);
                break;
            case PRESENT_VIDEO_FINISHED:
                internalLoadingListener.onVideoFinished(tag);
                break;
            case PRESENT_SUCCESSFUL:
                internalLoadingListener.cysaRelIncentive(tag);
                break;
            case PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED:
                internalLoadingListener.onLandingPageInstallBtnClicked(tag);
                break;
            default:
                internalLoadingListener.onAdsError(tag, sc.code, sc.toString());
                break;
        }
    }
}
