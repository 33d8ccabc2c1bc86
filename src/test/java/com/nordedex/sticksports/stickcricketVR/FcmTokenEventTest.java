/*
 * Follows a new FCM token from the messaging service to Firebase Analytics on a fresh install,
 * with a local SDK backend answering the init call. The token event is sent only once a Firebase
 * user is signed in. The first one is named as a first-launch event and later ones as updates,
 * each carrying the token cut into two halves. A repeated SDK init models a later launch, which
 * must report the stored token again as an update.
 */
package com.nordedex.sticksports.stickcricketVR;

import static com.nordedex.sticksports.stickcricketVR.AnalyticsFlowTest.idle;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nordedex.backend.SdkBackend;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.MyFirebaseMessagingService;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new FCM token reaches Firebase analytics once signed in, split in two halves. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenEventTest {

    /**
     * Expects exactly one event and clears the list for the next check. The first half holds
     * length/2 characters, rounded down: "fcm-token-A:odd" has 15, so the halves hold 7 and 8.
     */
    static void assertOnlyTokenEvent(String name, String token) {
        assertEquals(1, FirebaseAnalytics.EVENTS.size());
        FirebaseAnalytics.Event e = FirebaseAnalytics.EVENTS.get(0);
        assertEquals(name, e.name);
        String first = e.params.getString("fcm_token_first");
        assertEquals(token.length() / 2, first.length());
        assertEquals(token, first + e.params.getString("fcm_token_second"));
        FirebaseAnalytics.EVENTS.clear();
    }

    @Test
    public void newInstallSendsFirstTokenAsFirstLaunchThenUpdates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdkBackend backend = new SdkBackend().start();
        try {
            NAZARASDK.URL.changeBaseURL(backend.baseUrl()); // the startup init call reaches the backend
            SPManager sp = SPManager.getInstance(app);
            FirebaseAnalytics.EVENTS.clear();
            MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

            s.onNewToken("fcm-token-A:odd");
            // The token is held and the install still counts as a first launch, but nothing is
            // logged before sign-in.
            assertTrue(sp.isFirstLaunchSDK());
            assertTrue(FirebaseAnalytics.EVENTS.isEmpty()); // nobody signed in yet

            // The init reply signs the user in and enables notifications; the held token is then
            // sent as the first-launch event and the create-user flag is cleared.
            StartTest.waitFor(sp::getEnabledNotification); // init call answered, signed in
            assertEquals(NAZARASDK.Util.getUserId(), FirebaseManager.getInstance().getFirebaseUserId());
            assertOnlyTokenEvent("First_Launch_Event_Fcm_token", "fcm-token-A:odd");
            assertFalse(sp.isApiCreateUserCall());

            // With the user already signed in, a later token needs only the main looper to run.
            s.onNewToken("fcm-token-B:even");
            idle();
            assertOnlyTokenEvent("Update_Fcm_token", "fcm-token-B:even");

            // a later launch of the same install: its user is not new
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("x-nordedex-app-secret-key", app.getString(R.string.app_secret));
            NAZARASDK.init(app, map);
            // The second init is asynchronous, so the test waits for its event.
            StartTest.waitFor(() -> !FirebaseAnalytics.EVENTS.isEmpty());
            assertOnlyTokenEvent("Update_Fcm_token", "fcm-token-B:even");
        } finally {
            backend.stop();
        }

        // After the backend stops, logFirebaseEvent still records a custom event with its bundle.
        Bundle b = new Bundle();
        b.putString("k", "v");
        FirebaseManager.getInstance().logFirebaseEvent("custom", b);
        assertEquals("v", FirebaseAnalytics.EVENTS.get(0).params.getString("k"));
    }
}
