/*
 * Identifies one ad request by a tag made of the unit id, "#" and a random UUID, so requests of
 * one unit stay apart while the unit can still be read back from the tag.
 */
package com.cysarel.model;

import java.util.UUID;

/**
 * 一次广告请求：标识、服务端下发的 payload、解析后的配置和状态（17 为可展示）。
 */
public class AdEntry {
    private static final String SEPARATOR = "#";

    private final String tag;
    private String payload;
    private AdConfig config;
    private int state;

    public AdEntry(String adUnitId) {
        tag = adUnitId + SEPARATOR + UUID.randomUUID();
    }

    /**
     * 由广告标识取回广告位；不是广告标识时原样返回。
     */
    public static String getAdUnitId(String tag) {
        if (tag == null || !tag.contains(SEPARATOR)) {
            return tag;
        }
        // lastIndexOf keeps unit ids that themselves hold "#": "a#b#" followed by a UUID gives
        // back "a#b".
        return tag.substring(0, tag.lastIndexOf(SEPARATOR));
    }

    public String getTag() {
        return tag;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
