// Stand-in for the Bytedance ad SDK (an ad network is not rebuilt here): the banner is a plain
// coloured view of the requested size; a tap on it reports the click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class TTBannerAd {
    private final TextView view;

    TTBannerAd(Context context, AdSlot slot) {
        view = new TextView(context);
        view.setText("Bytedance banner " + slot.width + "x" + slot.height);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1e, 0x6b, 0xd6));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    public void setBannerInteractionListener(final AdInteractionListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, 1);
            }
        });
    }

    public void setSlideIntervalTime(int interval) {
    }

    public View getBannerView() {
        return view;
    }
}
