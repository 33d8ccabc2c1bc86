/* Stand-in for the Facebook SDK's app events logger (not served by any registry): nothing is sent;
   each event is logged and recorded in EVENTS, where a run reads it (and may clear it). */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    /** The names of every event logged, oldest first. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        checkInitialized();
        return new AppEventsLogger();
    }

    /** Records the app's activation event. */
    public static void activateApp(Application application) {
        checkInitialized();
        record(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

    public void logEvent(String eventName) {
        record(eventName);
    }

    private static void record(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
        EVENTS.add(eventName);
    }

    private static void checkInitialized() {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
    }
}
