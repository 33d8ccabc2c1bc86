/* Stand-in for Firebase Instance ID's service (not served by any registry): the base a subclass
   overrides to hear of token refreshes; no server ever refreshes the token here. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
