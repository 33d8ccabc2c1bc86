/*
 * Forwards each FCM data message to FcmManager and each new registration token to the observer
 * stored in FirebaseManager.
 */
package in.co.cc.nsdk.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.co.cc.nsdk.managers.FirebaseManager;

/**
 * Hands FCM data messages to FcmManager and new registration tokens to the SDK's token observer.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "Message received: " + remoteMessage.getData());
        FcmManager.getInstance().sendPush(getApplicationContext(), remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "New token received");
        // The observer is null until the app registers one through initFirebasePush; a token
        // arriving before that is not passed on.
        if (FirebaseManager.getmFCMListener() != null) {
            FirebaseManager.getmFCMListener().onFCMTokenRefreshed(token);
        }
    }
}
