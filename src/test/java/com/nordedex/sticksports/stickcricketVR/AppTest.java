/*
 * Checks app-level glue under Robolectric: the local notification receiver, toasts from the engine
 * bridge, permission helpers and the logging of a refreshed FCM token. receive builds the intent
 * the receiver expects, with a notification id extra and the message text. The notification test
 * walks the activity through setup, pause and resume to show that notifications are posted only
 * while the app is in the background.
 */
package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Local notification, toast, permissions, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every call passes the same notification_id, yet the test expects separate notifications, so
     * the posted id does not come from this extra.
     */
    private void receive(String message) {
        new LocalNotificationReceiver().onReceive(app, new Intent()
                .putExtra("notification_id", "n1").putExtra("message", message));
    }

    @Test
    public void localNotificationOnlyInBackgroundEachUnderNewId() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Before any activity has stored its state, the receiver posts nothing.
        receive("never shown: no state stored yet");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        receive("in foreground");
        assertEquals(0, notifications.size());

        // Pausing puts the app in the background; two messages then give two notifications, each
        // showing its message as text.
        controller.pause();
        receive("first");
        receive("second");
        assertEquals(2, notifications.size());
        Notification first = notifications.getNotification(0);
        assertEquals("first", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Cricket", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("second", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Resuming returns to the foreground, so the count stays at two.
        controller.resume();
        receive("back in foreground");
        assertEquals(2, notifications.size());
    }

    @Test
    public void toastShowsOnLauncherActivity() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The toast is posted to the main looper and appears only after idle.
        NordedexMediationSDK.showToast("Match saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Match saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreRequestedAndChecked() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        String[] wanted = {Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS};

        // A null activity or a null permission list makes the request a no-op, so no request is
        // recorded.
        PermissionUtils.requestPermission(null, 3, wanted, false);
        PermissionUtils.requestPermission(activity, 3, null, false);
        assertNull(shadow.getLastRequestedPermission());

        // The request code and permission array are passed through unchanged.
        PermissionUtils.requestPermission(activity, 7, wanted, false);
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(wanted, shadow.getLastRequestedPermission().requestedPermissions);

        // The check reads the app's granted set, which Robolectric starts without RECORD_AUDIO.
        assertFalse(PermissionUtils.isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void refreshedTokenIsLogged() {
        // onTokenRefresh logs the current instance-id token, which the test reads back from the
        // same FirebaseInstanceId.
        Robolectric.buildService(SCFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("Refreshed token: " + token, ShadowLog.getLogsForTag("SCFirebaseIIDService").get(0).msg);
    }
}
