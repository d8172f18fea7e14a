// Stand-in for the Guangdiantong ad SDK (an ad network is not rebuilt here): the banner is a plain
// coloured view; a load answers on the main looper (an error when the app id or position id is
// empty), and a tap on it reports the click.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class BannerView extends TextView {
    private final String appId;
    private final String posId;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        setText("Guangdiantong banner");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xf2, 0xc1, 0x2e));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(5001, "empty app id or position id"));
                } else {
                    listener.onADReceiv();
                    listener.onADExposure();
                }
            }
        });
    }

    public void destroy() {
    }
}
