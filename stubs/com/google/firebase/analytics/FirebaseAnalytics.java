/* Stand-in for Firebase Analytics, which no registry serves here: nothing is uploaded; each call is
   logged and recorded in the static fields below, where a run reads them (and may clear them). */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Every logged event, oldest first. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();
    /** The user properties set; a null value removes one. */
    public static final Map<String, String> USER_PROPERTIES = new ConcurrentHashMap<>();
    /** The user id last set (null when cleared or never set). */
    public static volatile String userId;

    public static final class Event {
        public final String name;
        /** A copy of the params passed, or null. */
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
        if (value == null) {
            USER_PROPERTIES.remove(name);
        } else {
            USER_PROPERTIES.put(name, value);
        }
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        Log.i(TAG, "logEvent " + name + " " + copy);
        EVENTS.add(new Event(name, copy));
    }
}
