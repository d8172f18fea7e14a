/*
 * Turns fetched payload text into an AdConfig, giving null for empty text as well, so callers
 * handle every rejection with one null check.
 */
package com.cysarel.util;

import android.text.TextUtils;

import com.cysarel.model.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadParser {

    /**
     * 解析广告 payload；JSON 有误或没有落地页时返回 null。
     */
    public static AdConfig parse(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // landingUrl is required because PreloadTask always saves the landing page, while the
            // end card is optional.
            if (TextUtils.isEmpty(json.optString("landingUrl"))) {
                return null;
            }
            return new AdConfig(json);
        } catch (JSONException e) {
            Logger.errorWithCause("PayloadParser", "bad payload", e);
            return null;
        }
    }
}
