/*
 * Defines the abstract calls each analytics provider singleton implements, so NordedexAnalytics
 * can drive Flurry and Treasure Data the same way for init, lifecycle, sessions, log switching and
 * event logging, with a callback variant for delivery reports.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.treasuredata.android.TDCallback;

import java.util.Map;

/**
 * What NordedexAnalytics calls on every configured provider.
 */
public abstract class AnalyticsCommon {

    public abstract void init(Context context, String id, boolean enable);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStartSession(Activity activity, String id, String message);

    public abstract void onEndSession(Activity activity, String message);

    public abstract void logEvent(String eventName);

    public abstract void logEvent(Map<String, String> params, String... event);

    public abstract void enableLog(boolean enable);

    public abstract void logEvent(String eventName, Map<String, Object> event);

    public abstract void logEventWithCallback(String eventName, Map<String, Object> event, TDCallback callback);
}
