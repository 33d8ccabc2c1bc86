/*
 * Tests the Play Games and Google+ sign-in activities against the device account state held in the
 * static DeviceAccount helper. setUp resets that state and the shared static client, then builds
 * AppActivity; each test opens GameServicesLoginActivity or GooglePlusActivity. With a signed-in
 * account the activity connects, publishes its client or logs a googlePlusCallBackReceived line
 * under the AppActivity tag, and finishes. Without one it launches the account chooser with
 * request code 0, which answerChooser answers. API failures, cancelled choosers and network errors
 * must finish the activity, cancelled, with no static client published.
 */
package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Play Games and Google+ sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // DeviceAccount state is static and outlives a single test, so each test starts signed out
        // with the API available.
        DeviceAccount.signOut();
        DeviceAccount.setApiUnavailable(false);
        // The static client is shared by every GameServicesLoginActivity; clearing it means
        // assertSignedIn and the null checks see only this test's sign-in.
        GameServicesLoginActivity.mGoogleStaticApiClient = null;
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    static <T extends Activity> T open(Class<T> c) {
        // setup() drives the activity to resumed, which starts the connect; idling then delivers
        // the connected or failed callback before the caller checks anything.
        T a = Robolectric.buildActivity(c).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Answers the account chooser the activity launched with RC_SIGN_IN (0). */
    static void answerChooser(Activity a, int resultCode) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The chooser must be the account-picker activity under request code 0, and the activity
        // must stay open while it waits.
        assertEquals(0, r.requestCode);
        assertTrue(r.intent.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
        assertFalse(a.isFinishing());
        // receiveResult routes the answer to onActivityResult; idling then runs the reconnect or
        // the finish that it triggers.
        shadowOf(a).receiveResult(r.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertSignedIn(GameServicesLoginActivity a) {
        // Signed in means the instance's client was published as the static one, reports
        // connected, and the activity finished with RESULT_OK.
        assertSame(a.mGoogleApiClientForGameServices, GameServicesLoginActivity.mGoogleStaticApiClient);
        assertTrue(a.mGoogleApiClientForGameServices.isConnected());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gameServicesSignInSetsStaticClientAndResultOk() {
        // An account signed in before the activity opens lets it connect at once, with no chooser.
        DeviceAccount.signIn("p1", "Ann", "ann@example.com", List.of());
        assertSignedIn(open(GameServicesLoginActivity.class));
    }

    @Test
    public void gameServicesResolutionFlow() {
        // No player: the chooser comes up; the player picks an account -> connected.
        GameServicesLoginActivity a = open(GameServicesLoginActivity.class);
        // Signing the account in while the chooser is up makes the reconnect after RESULT_OK
        // succeed.
        DeviceAccount.signIn("p1", "Ann", "ann@example.com", List.of());
        answerChooser(a, Activity.RESULT_OK);
        assertSignedIn(a);
        // Chooser cancelled, the activity restarted under it: one retry, whose failure ends the
        // activity cancelled.
        DeviceAccount.signOut();
        GameServicesLoginActivity.mGoogleStaticApiClient = null;
        ActivityController<GameServicesLoginActivity> c = Robolectric.buildActivity(GameServicesLoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // pause, stop and restart put the activity through the lifecycle it sees when the chooser
        // covers it and then returns, before the answer arrives.
        GameServicesLoginActivity b = c.pause().stop().restart().get();
        answerChooser(b, Activity.RESULT_CANCELED);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        // After the failed retry no second chooser is launched and no client is published.
        assertNull(shadowOf(b).getNextStartedActivityForResult());
        assertNull(GameServicesLoginActivity.mGoogleStaticApiClient);
    }

    @Test
    public void failureWithoutResolutionFinishes() {
        DeviceAccount.signIn("p1", "Ann", "ann@example.com", List.of());
        // The account exists but the API is unavailable: this failure has no resolution, so the
        // activity must finish at once without the chooser.
        DeviceAccount.setApiUnavailable(true);
        GameServicesLoginActivity a = open(GameServicesLoginActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(GameServicesLoginActivity.mGoogleStaticApiClient);
        // A network error, reported while signing in (started, not yet shown: connect pending).
        GameServicesLoginActivity g = Robolectric.buildActivity(GameServicesLoginActivity.class).create().start().get();
        g.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
        // GooglePlusActivity is only created; the same network error must end it too.
        GooglePlusActivity p = Robolectric.buildActivity(GooglePlusActivity.class).create().get();
        p.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
        assertTrue(p.isFinishing());
    }

    static List<String> callbacks() {
        // Keeps only Google+ callback lines, in log order, so other AppActivity-tagged lines don't
        // disturb the counts.
        return ShadowLog.getLogsForTag("AppActivity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("googlePlusCallBackReceived")).toList();
    }

    @Test
    public void googlePlusReportsUserAndFriendsOnce() {
        // The two friends are reported by id, f1 then f2, not by name.
        DeviceAccount.signIn("p1", "Ann", "ann@example.com",
                List.of(new Person("f1", "Bob"), new Person("f2", "Cy")));
        GooglePlusActivity a = open(GooglePlusActivity.class);
        // A second idle lets work posted during the first idle finish before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("googlePlusCallBackReceived name = Ann, email = ann@example.com, id = p1, friends = [f1, f2]"),
                callbacks());
        assertTrue(a.isFinishing());
        assertFalse(AppActivity.isGPlusCalledFromShell);
        // The people fail to load: the user is still reported, with no friends.
        DeviceAccount.signIn("p1", "Ann", "ann@example.com", null);
        GooglePlusActivity b = open(GooglePlusActivity.class);
        assertEquals("googlePlusCallBackReceived name = Ann, email = ann@example.com, id = p1, friends = []",
                callbacks().get(1));
        assertTrue(b.isFinishing());
        // No profile: the activity ends with no callback.
        DeviceAccount.signIn(null, null, "ann@example.com", List.of());
        GooglePlusActivity c = open(GooglePlusActivity.class);
        assertTrue(c.isFinishing());
        // Still two lines: the third open added none.
        assertEquals(2, callbacks().size());
    }

    @Test
    public void googlePlusResolutionFlow() {
        GooglePlusActivity a = open(GooglePlusActivity.class);
        DeviceAccount.signIn("p1", "Ann", "ann@example.com", List.of());
        // After the chooser's OK the reconnect succeeds and reports the user with an empty friend
        // list.
        answerChooser(a, Activity.RESULT_OK);
        assertEquals(List.of("googlePlusCallBackReceived name = Ann, email = ann@example.com, id = p1, friends = []"),
                callbacks());
        assertTrue(a.isFinishing());
        // Cancelled chooser: the retry fails and the activity ends with no callback.
        DeviceAccount.signOut();
        GooglePlusActivity b = open(GooglePlusActivity.class);
        answerChooser(b, Activity.RESULT_CANCELED);
        assertTrue(b.isFinishing());
        // The count stays at the single line from the first flow.
        assertEquals(1, callbacks().size());
    }
}
