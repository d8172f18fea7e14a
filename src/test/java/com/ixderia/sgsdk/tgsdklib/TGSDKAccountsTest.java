/*
 * Checks TGSDK's account calls and counters. Each call answers through events, and answer takes
 * the oldest recorded answer, so answers are read in the order the calls were made. Account ids
 * come back as success: text and are compared as whole strings on later logins and binds.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

import testsupport.SdkTest;

public class TGSDKAccountsTest extends SdkTest {

    /**
     * Removes and returns the first event once one exists. Failures arrive as failure: followed by
     * the server's reason.
     */
    private String answer() throws Exception {
        until("an answer", () -> !events.list.isEmpty());
        return events.list.remove(0);
    }

    @Test
    public void platformAccountsRegisterAndLogIn() throws Exception {
        initialize("demo-app");
        events.list.clear();
        TGSDK.userPlatformRegister("kim", "pw", null, events);
        String id = answer();
        assertTrue(id, id.startsWith("success:"));
        TGSDK.userPlatformRegister("kim", "pw", null, events);
        assertEquals("failure:user kim exists", answer());
        TGSDK.userPlatformLogin("kim", "wrong", null, events);
        assertEquals("failure:wrong password", answer());
        TGSDK.userPlatformLogin("lee", "pw", null, events);
        assertEquals("failure:unknown user lee", answer());
        TGSDK.userPlatformLogin("kim", "pw", null, events);
        assertEquals(id, answer());
    }

    @Test
    public void partnerAccountsRegisterLogInAndBind() throws Exception {
        initialize("demo-app");
        events.list.clear();
        TGSDK.userPartnerBind("pat-main", "pw2", null, events);
        assertEquals("failure:not logged in", answer());
        TGSDK.userPartnerRegister("pat", "pw", null, events);
        String id = answer();
        assertTrue(id, id.startsWith("success:"));
        TGSDK.userPartnerLogin("nobody", "mage", null, events);
        assertEquals("failure:unknown token", answer());
        TGSDK.userPartnerLogin("pat", "mage", null, events);
        assertEquals(id, answer());
        // Binding after a partner login attaches a platform name and password to the same id, and
        // a later platform login with them returns that id.
        TGSDK.userPartnerBind("pat-main", "pw2", null, events);
        assertEquals(id, answer());
        TGSDK.userPlatformLogin("pat-main", "pw2", null, events);
        assertEquals(id, answer());
    }

    @Test
    public void countersCarryTheirValuesAndTheCustomData() throws Exception {
        initialize("demo-app");
        TGSDK.setCustomUserData("vip=1");
        TGSDK.SendCounter("level", Collections.singletonMap("n", "3"), true);
        TGSDK.PaymentCounter("CNY", "gems", "iap", "store", 6f, 2, 6f, 1);
        TGSDK.tagPayingUser(TGPayingUser.TGLargePaymentUser, "store", 9.5f, 1f);
        until("counters", () -> printed().contains("counter paying_user"));
        String log = printed();
        // The custom user data set first must appear on all three counters. Splitting on it and
        // subtracting one counts its occurrences.
        assertEquals(log, 3, log.split("custom=vip=1").length - 1);
        for (String sent : new String[] {"level {\"n\":\"3\"}", "\"productID\":\"gems\"", "\"payAmount\":\"6.0\"",
                "\"productCount\":\"1\"", "\"level\":\"TGLargePaymentUser\"", "\"ltv\":\"9.5\""}) {
            assertTrue(sent, log.contains(sent));
        }
    }
}
