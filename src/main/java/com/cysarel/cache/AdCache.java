/*
 * Keeps the process-wide set of AdEntry objects. Every access goes through synchronized methods on
 * the singleton, so threads see a consistent set. Lookups scan linearly: getConfig, findEntry and
 * removeEntry match the full tag, while findReadyEntry and countEntries match the ad unit id from
 * AdEntry.getAdUnitId.
 */
package com.cysarel.cache;

import android.text.TextUtils;

import com.cysarel.model.AdConfig;
import com.cysarel.model.AdEntry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AdCache {
    private static AdCache instance;

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    private AdCache() {
    }

    /**
     * Which entries count as duplicates depends on AdEntry's equals and hashCode.
     */
    private Set<AdEntry> entries = new HashSet<>();

    public synchronized AdConfig getConfig(String tag) {
        for (AdEntry adEntry : entries) {
            if (TextUtils.equals(tag, adEntry.getTag())) {
                return adEntry.getConfig();
            }
        }
        return null;
    }

    public synchronized void addEntry(AdEntry entry) {
        if (entry != null) {
            entries.add(entry);
        }
    }

    /**
     * Returns false when no entry has this tag.
     */
    public synchronized boolean removeEntry(String tag) {
        AdEntry adEntry = findEntry(tag);
        if (adEntry == null) {
            return false;
        } else {
            return entries.remove(adEntry);
        }
    }

    public synchronized AdEntry findEntry(String tag) {
        for (AdEntry entry : entries) {
            if (TextUtils.equals(tag, entry.getTag())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 查找已准备好的广告视频。
     */
    public synchronized AdEntry findReadyEntry(String tag) {
        Iterator<AdEntry> it = entries.iterator();
        while (it.hasNext()) {
            AdEntry entry = it.next();
            // Matches the ready state that CysaRelHandler sets when a preload finishes. If several
            // entries for one unit are ready, HashSet iteration order decides which is returned.
            if (TextUtils.equals(tag, AdEntry.getAdUnitId(entry.getTag())) && entry.getState() == 17) {
                return entry;
            }
        }

        return null;
    }

    /**
     * 计算广告数量。
     *
     * @param tag 广告位标识。
     */
    public synchronized int countEntries(String tag) {
        int result = 0;
        for (AdEntry entry : entries) {
            if (TextUtils.equals(tag, AdEntry.getAdUnitId(entry.getTag()))) {
                ++result;
            }
        }
        return result;
    }
}
