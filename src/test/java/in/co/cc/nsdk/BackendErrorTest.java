/*
 * Exercises the SDK's failure paths through its NSDK log lines and listener answers. One test
 * nulls the base URL to see the app's own init fail, then repeats init against a fresh SdkBackend
 * that refuses it with HTTP 401, and checks that nobody is signed in and notifications stay off.
 * The other calls FirebaseNSDK.enable against a stopped backend's URL and against no URL, and
 * requires each call to answer failure once, on the main thread, with a message.
 */
package in.co.cc.nsdk;

import static com.nordedex.sticksports.stickcricketVR.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.nordedex.backend.SdkBackend;
import com.nordedex.sticksports.stickcricketVR.AppActivity;

import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The backend's error paths: a refused init call and an unreachable notification switch. */
@RunWith(RobolectricTestRunner.class)
public class BackendErrorTest {

    static boolean logged(String part) {
        // Substring match over NSDK-tagged messages, so a test needs only a fragment of an error
        // line.
        return ShadowLog.getLogsForTag("NSDK").stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void initWithoutSecretIsRefusedAndSignsNobodyIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no base URL, the init call the app makes at start fails before reaching any server.
        NAZARASDK.URL.changeBaseURL(null);
        waitFor(() -> logged("Init call failed")); // the app's own call, before any backend
        SdkBackend backend = new SdkBackend().start();
        try {
            NAZARASDK.URL.changeBaseURL(backend.baseUrl());
            HashMap<String, String> map = new HashMap<>();
            // Reuses the app config string already in preferences, so the repeated init carries
            // the same config to the new backend.
            map.put("AppConfig_INITIAL_CONFIG", SPManager.getInstance(app).getAppConfigString());
            NAZARASDK.init(app, map);
            Robolectric.buildActivity(AppActivity.class).setup(); // session on: a token would sign in
            // The wait ends on the 401 line or after 5 s; the assert after it fails if the refusal
            // never came.
            waitFor(() -> logged("HTTP 401"));
            assertTrue(logged("HTTP 401"));
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertFalse(SPManager.getInstance(app).getEnabledNotification());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void enableAnswersFailureOnMainThreadWithoutBackend() throws Exception {
        SdkBackend backend = new SdkBackend().start();
        // The URL of a stopped backend points at a closed port, so the request cannot connect.
        String stopped = backend.baseUrl();
        backend.stop();
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as success, enable, whether a message came and whether it ran on
        // the main thread, e.g. "false false true true".
        NotificationToggleListener listener = (success, enable, message) -> answers.add(success + " " + enable
                + " " + (message != null) + " " + (Looper.myLooper() == Looper.getMainLooper()));
        for (String url : new String[] {stopped, null}) {
            NAZARASDK.URL.changeBaseURL(url);
            NAZARASDK.FirebaseNSDK.enable(listener);
            // The target count is fixed before waiting, so waitFor stops once this call's answer
            // has been added.
            int n = answers.size() + 1;
            waitFor(() -> answers.size() == n);
        }
        // Exactly one answer per URL, both failures delivered on the main thread with a message.
        assertEquals(List.of("false false true true", "false false true true"), answers);
    }
}
