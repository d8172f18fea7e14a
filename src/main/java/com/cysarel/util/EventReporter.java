/*
 * Makes HTTP GET requests. report queues one task per URL on a single worker thread, so tracker
 * hits go out one at a time in list order, and a failed one is only logged. reportWithChannel
 * appends a channel query parameter to each URL first. The static get blocks its caller and is
 * also used directly for payload and page downloads.
 */
package com.cysarel.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程上报监测链接。
 */
public class EventReporter {
    private static EventReporter instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void report(final List<String> urls) {
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        get(url);
                    } catch (IOException e) {
                        Logger.errorWithCause("EventReporter", "report failed: " + url, e);
                    }
                }
            });
        }
    }

    public void reportWithChannel(List<String> urls, String channel) {
        List<String> withChannel = new ArrayList<>();
        for (String url : urls) {
            // Existing query parameters stay, and channel is added after them.
            withChannel.add(Uri.parse(url).buildUpon().appendQueryParameter("channel", channel).build().toString());
        }
        report(withChannel);
    }

    /**
     * GET 请求，返回响应内容；非 2xx 响应抛出 IOException。
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Integer division keeps only the status class: 204 / 100 is 2 and passes, while 404 /
            // 100 is 4 and throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs both on success and when an IOException is thrown.
            connection.disconnect();
        }
    }
}
