package com.nordedex.sticksports.stickcricketVR;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Placeholder service: a refreshed token is only logged.
 */

public class SCFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "SCFirebaseIIDService";

    /**
     * Called when the instance ID token changes; the new value is read back from
     * FirebaseInstanceId instead of being passed in.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // getToken() can return null before a token is generated.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Hook for sending the token to a server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
