/*
 * Checks banner scenes on two platforms. setBannerConfig's margins and size must reach the added
 * view's FrameLayout params, and clicks and closes report back with scene and platform. A closed
 * banner can be shown again, and a banner that does not answer is reported as timed out. The
 * banner is read as the last child of the activity's content view.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import testsupport.SdkTest;

public class TGSDKBannerTest extends SdkTest {
    private static final String[][] BANNERS = {{"banner", "bytedance"}, {"banner-gdt", "guangdiantong"}};

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private void show(String scene, String platform, int times) throws Exception {
        TGSDK.showAd(activity, scene, null);
        // Waits until the scene and platform's bannerLoaded event has been recorded exactly times
        // times, so a show after a close expects 2.
        until(platform + " banner", () -> events.list.stream().filter(("bannerLoaded:" + scene + "," + platform)::equals).count() == times);
    }

    @Test
    public void aBannerIsPlacedWhereItsConfigSays() throws Exception {
        initialize("demo-app");
        preload();
        for (String[] banner : BANNERS) {
            // Sets left margin 10, top margin 100, width 600 and height 180, as the assertion
            // below reads them back.
            TGSDK.setBannerConfig(banner[0], TGBannerType.TGBannerLarge, 10, 100, 600, 180, 30);
            show(banner[0], banner[1], 1);
            View view = content().getChildAt(content().getChildCount() - 1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            assertEquals("10,100,600,180", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
            assertTrue(((TextView) view).getText().toString().endsWith(banner[1].equals("bytedance") ? "600x180" : "banner"));
            view.performClick();
            assertEquals("bannerClick:" + banner[0] + "," + banner[1], events.list.get(events.list.size() - 1));
        }
    }

    @Test
    public void aClosedBannerLeavesAndShowsAgain() throws Exception {
        initialize("demo-app");
        preload();
        for (String[] banner : BANNERS) {
            int children = content().getChildCount();
            show(banner[0], banner[1], 1);
            TGSDK.closeBanner(activity, banner[0]);
            // Closing removes the banner view, bringing the child count back to its value before
            // the show.
            assertEquals(children, content().getChildCount());
            assertEquals("bannerClose:" + banner[0] + "," + banner[1], events.list.get(events.list.size() - 1));
            show(banner[0], banner[1], 2);
        }
    }

    @Test
    public void aBannerOnlyAppLoadsItsBannerAndOneThatDoesNotAnswerIsReported() throws Exception {
        initialize("banner-app");
        preload();
        TGSDK.showAd(activity, "banner-gdt", null);
        until("banner", () -> events.has("bannerLoaded:banner-gdt,guangdiantong"));

        // Under demo-app this banner gets no answer. After six seconds of advanced clock time it
        // must fail with Time out, which is polled up to 100 times at 20 ms intervals.
        startAfresh();
        initialize("demo-app");
        preload();
        TGSDK.showAd(activity, "banner-gdt", null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        for (int i = 0; i < 100 && !events.has("bannerFailed"); i++) {
            Thread.sleep(20);
        }
        assertEquals("bannerFailed:banner-gdt,guangdiantong,Time out", events.list.get(events.list.size() - 1));
        assertFalse(events.has("bannerLoaded"));
    }
}
