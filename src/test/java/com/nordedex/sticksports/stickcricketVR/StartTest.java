/*
 * Starts the application under Robolectric against a local SdkBackend whose URL replaces the SDK
 * base URL before each test. It then checks the start-up wiring: the application class, the
 * analytics providers and activation event set up at launch, the instances AppActivity publishes,
 * the foreground flag kept in the AppStatus preferences, and the background sign-in through the
 * backend. waitFor, also used by the other test classes, bridges HTTP calls on background threads
 * and the callbacks they post to the main looper.
 */
package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.nordedex.backend.SdkBackend;
import com.treasuredata.android.TreasureData;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.managers.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts, the launcher activity opens and the backend init call signs in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own backend.
     */
    private SdkBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new SdkBackend().start();
        // Redirected before any activity is built, so the init call made at launch reaches this
        // backend.
        NAZARASDK.URL.changeBaseURL(backend.baseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Idles the main looper every 25 ms until done holds, for up to 5 s: for background HTTP calls. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so one already true returns at once; after
        // the last round the method returns without throwing, leaving callers to assert the
        // condition themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Callbacks that background threads post to the main looper run only when it is idled,
            // so each round idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startOpensLauncherAndSignsInThroughBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GlobalApplication);
        NordedexAnalytics analytics = NordedexAnalytics.getInstance();
        // These providers and the activation event are set up when the application starts, before
        // any activity exists.
        assertTrue(analytics.checkIsEnabled("FLURRY"));
        assertEquals("cricket_db", analytics.getTDDatabaseName("TREASUREDATA"));
        assertTrue(analytics.checkIsEnabled("FIREBASE"));
        assertTrue(AppEventsLogger.EVENTS.contains("fb_mobile_activate_app"));

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Building the launcher publishes it as the app-wide instance and as the mediation SDK's
        // activity.
        assertSame(activity, AppActivity.StickCricketInstance);
        assertSame(activity, NordedexMediationSDK.sInstance.mActivity);
        // Resuming records the app as in the foreground; the pause at the end must clear the flag.
        assertTrue(app.getSharedPreferences("AppStatus", Context.MODE_PRIVATE)
                .getBoolean(AppActivity.KEY_IS_APP_IN_FOREGROUND, false));

        // Waits for notifications to become enabled before checking the sign-in that comes from
        // the backend's init answer.
        waitFor(() -> SPManager.getInstance(app).getEnabledNotification());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The signed-in Firebase user's uid must equal the SDK's user id.
        assertEquals(NAZARASDK.Util.getUserId(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(SPManager.getInstance(app).getEnabledNotification());

        controller.pause();
        // The read defaults to true, so only an explicitly stored false passes.
        assertTrue(!app.getSharedPreferences("AppStatus", Context.MODE_PRIVATE)
                .getBoolean(AppActivity.KEY_IS_APP_IN_FOREGROUND, true));
    }
}
