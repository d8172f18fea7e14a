/*
 * Covers the cp scene. Preload saves the scene's image to a local file. showCPView shows it in a
 * full-screen dialog whose image opens the target and whose button closes it. showAdScene counts
 * and reports a show. Each of these actions is also sent as a counter that appears in the printed
 * log.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import testsupport.SdkTest;

public class TGSDKCPTest extends SdkTest {
    private static final String TARGET = "http://localhost:18231/files/target.html";

    /**
     * The image must already be saved before it is read or shown, and the cpLoaded:cp event marks
     * that point.
     */
    private void ready() throws Exception {
        initialize("demo-app");
        preload();
        until("image", () -> events.has("cpLoaded:cp"));
    }

    @Test
    public void preloadSavesTheScenesImage() throws Exception {
        ready();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/cp.png")),
                Files.readAllBytes(new File(TGSDK.getCPImagePath("cp")).toPath()));
        // A scene with no saved image yields an empty path rather than null.
        assertEquals("", TGSDK.getCPImagePath("reward"));
    }

    @Test
    public void theImageShowsFullScreenAndATapOpensTheTarget() throws Exception {
        ready();
        TGSDK.showCPView("cp");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = dialog.findViewById(android.R.id.content);
        // The dialog content holds one layout: its first child is the image and its second child
        // is the close button.
        ImageView image = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        image.performClick();
        // A tap both dismisses the dialog and opens the target URL through an activity intent.
        assertFalse(dialog.isShowing());
        assertEquals(TARGET, shadowOf(activity).getNextStartedActivity().getDataString());
        until("click", () -> printed().contains("counter cp_click {\"scene\":\"cp\"}"));

        TGSDK.showCPView("cp");
        Button close = (Button) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Close", close.getText());
        close.performClick();
        assertTrue(events.has("close:cp"));
        until("close", () -> printed().contains("counter cp_close {\"scene\":\"cp\"}"));
    }

    @Test
    public void aSceneTheGameShowsIsReportedAndCounted() throws Exception {
        ready();
        TGSDK.showAdScene("cp");
        assertEquals(1, TGDatabaseHelper.getInstance().getShowADTimes());
        until("report", () -> printed().contains("counter cp_show {\"scene\":\"cp\"}"));
    }
}
