/*
 * Prepares each Robolectric test: it starts StandInServer, nulls the static singleton fields of
 * both SDKs by reflection, and resets a copy of standard output so that printed() returns only
 * this test's output. until() is the polling loop the tests rely on, because the ad answers are
 * posted to the main looper and run only when it is idled. initialize() and preload() wrap the
 * SDK's two start-up calls and wait for their results through one Events recorder per test.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server runs, the SDKs' singletons start afresh for each test,
 * and what is printed (the server's log, Unity's messages) can be read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Static, so every test in the JVM shares one buffer; startAfresh empties it before each test.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // Installed once, when the class loads. Each byte goes both to the real console and to the
        // buffer, and the stream flushes automatically.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

    protected final Events events = new Events();
    protected Activity activity;

    @Before
    public void startAfresh() throws Exception {
        StandInServer.start();
        // work that the previous test left in the background finishes with that test's singletons
        Thread.sleep(200);
        // Runs the tasks the previous test left queued, before its singletons are cleared below.
        shadowOf(Looper.getMainLooper()).idle();
        // Each pair names a class and one of its static fields. Setting the field to null leaves
        // no object from an earlier test reachable through it.
        String[][] singletons = {{"com.cysarel.CysaRel", "instance"}, {"com.cysarel.CysaRelHandler", "instance"},
                {"com.cysarel.cache.AdCache", "instance"}, {"com.cysarel.util.AppSettings", "instance"},
                {"com.cysarel.util.PermissionChecker", "instance"}, {"com.ixderia.sgsdk.tgsdklib.TGSDK", "instance"},
                {"com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper", "_instance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset only after the leftover work has run, so its output does not count for this test.
        printed.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Everything printed since the test began. */
    protected static String printed() {
        return printed.toString();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every pump; 500 rounds of 20 ms is about 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    protected void initialize(String appId) throws InterruptedException {
        events.list.clear();
        TGSDK.initialize(activity, appId, "test", events);
        // Returns on failure as well as on success; the calling test decides which outcome it
        // expects.
        until("initialize", () -> events.has("success") || events.has("failure"));
    }

    protected void preload() throws InterruptedException {
        // The listeners are set before the preload, so load callbacks already reach events.
        TGSDK.setADListener(events);
        TGSDK.setRewardVideoADListener(events);
        TGSDK.setBannerADListener(events);
        TGSDK.preloadAd(activity, events);
        until("preload", () -> events.has("preloadSuccess"));
        // Gives answers that come after the first preloadSuccess time to arrive before the test
        // goes on.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
