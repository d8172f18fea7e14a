/*
 * Saves an entry's landing page, and its end card when set, into the app cache and stores their
 * absolute paths on the entry's AdConfig. The resulting status is then sent under the entry's tag.
 * The entry must already carry a config, and AppSettings must already hold a context.
 */
package com.cysarel.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cysarel.CysaRelHandler;
import com.cysarel.constants.StatusCode;
import com.cysarel.model.AdConfig;
import com.cysarel.model.AdEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把落地页和结束页保存到应用缓存目录，完成后通知 CysaRelHandler。
 */
public class PreloadTask extends AsyncTask<AdEntry, Void, StatusCode> {
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the write visible there.
     */
    private String tag;

    @Override
    protected StatusCode doInBackground(AdEntry... entries) {
        AdEntry entry = entries[0];
        tag = entry.getTag();
        AdConfig config = entry.getConfig();
        File dir = new File(AppSettings.getInstance(null).context.getCacheDir(), "cysarel");
        try {
            // File names come from tag.hashCode(), which can be negative, giving names such as
            // -42_landing.html.
            config.setLandingPath(save(config.getLandingUrl(), new File(dir, tag.hashCode() + "_landing.html")));
            // A failed end card fails the whole preload, even though the landing page was already
            // saved.
            if (!TextUtils.isEmpty(config.getEndCardUrl())) {
                config.setEndCardPath(save(config.getEndCardUrl(), new File(dir, tag.hashCode() + "_endcard.html")));
            }
            return StatusCode.PRELOAD_FINISHED;
        } catch (IOException e) {
            Logger.errorWithCause("PreloadTask", "preload failed: " + tag, e);
            return StatusCode.PRELOAD_PAGE_FAILED;
        }
    }

    private static String save(String url, File file) throws IOException {
        String page = EventReporter.get(url);
        // If the folder cannot be made, FileOutputStream throws an IOException and the preload
        // reports PRELOAD_PAGE_FAILED.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(page.getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(StatusCode status) {
        CysaRelHandler.getInstance().sendPreloadEvent(tag, status);
    }
}
