/*
 * Holds one ad's settings read from the payload JSON. Every field is read with an opt getter, so a
 * missing key yields an empty string, false or 0 rather than an exception, and only
 * downloadFileName has a fallback. landingPath and endCardPath do not come from the JSON: they
 * stay null until PreloadTask saves the pages and sets them.
 */
package com.cysarel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置：落地页、结束页、跳转地址、按钮延时与各类监测链接。
 */
public class AdConfig {
    private final String landingUrl;
    private final String endCardUrl;
    private final String clickTargetUrl;
    private final boolean redirectJump;
    private final int closeButtonDelay;
    private final int installButtonDelay;
    private final String downloadFileName;
    private final JSONObject trackers;
    /**
     * Absolute local file paths, unlike the URLs above, written after construction.
     */
    private String landingPath;
    private String endCardPath;

    public AdConfig(JSONObject json) {
        landingUrl = json.optString("landingUrl");
        endCardUrl = json.optString("endCardUrl");
        clickTargetUrl = json.optString("clickTargetUrl");
        redirectJump = json.optBoolean("redirectJump");
        closeButtonDelay = json.optInt("closeButtonDelay");
        installButtonDelay = json.optInt("installButtonDelay");
        downloadFileName = json.optString("downloadFileName", "download.apk");
        JSONObject t = json.optJSONObject("trackers");
        // A missing trackers object becomes an empty one, so trackers(kind) needs no null check.
        trackers = t == null ? new JSONObject() : t;
    }

    /**
     * Builds a new list on every call from the array under kind. With {"click": ["a", "b"]},
     * trackers("click") gives [a, b], while trackers("close"), or a key holding a non-array, gives
     * an empty list.
     */
    private List<String> trackers(String kind) {
        List<String> urls = new ArrayList<>();
        JSONArray array = trackers.optJSONArray(kind);
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public String getClickTargetUrl() {
        return clickTargetUrl;
    }

    public boolean isRedirectJump() {
        return redirectJump;
    }

    public int getCloseButtonDelay() {
        return closeButtonDelay;
    }

    public int getInstallButtonDelay() {
        return installButtonDelay;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public String getLandingPath() {
        return landingPath;
    }

    public void setLandingPath(String landingPath) {
        this.landingPath = landingPath;
    }

    public String getEndCardPath() {
        return endCardPath;
    }

    public void setEndCardPath(String endCardPath) {
        this.endCardPath = endCardPath;
    }

    public List<String> getImpressionTrackers() {
        return trackers("impression");
    }

    public List<String> getClickTrackers() {
        return trackers("click");
    }

    public List<String> getClickThroughTrackers() {
        return trackers("clickThrough");
    }

    public List<String> getVideoEndTrackers() {
        return trackers("videoEnd");
    }

    public List<String> getEndCardTrackers() {
        return trackers("endCard");
    }

    public List<String> getCloseTrackers() {
        return trackers("close");
    }

    public List<String> getDownloadTrackers() {
        return trackers("download");
    }
}
