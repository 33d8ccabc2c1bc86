/*
 * Adapts Flurry to AnalyticsCommon as a lazily made singleton whose static state is shared by the
 * whole process. init records the enabled flag that gates every logging call and, when enabled,
 * builds the Flurry agent with the log setting chosen beforehand. Lifecycle, session and callback
 * methods do nothing here.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.treasuredata.android.TDCallback;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalyticsManager extends AnalyticsCommon {

    private static FlurryAnalyticsManager sInstance;
    /**
     * Static so enableLogBeforeInit can set it before any instance exists; init reads it when
     * building the agent.
     */
    private static boolean mLogEnabled = false;
    private static boolean mEnabled = false;
    public static String TAG = "FLURRY";

    private FlurryAnalyticsManager() {

    }

    public static FlurryAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FlurryAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * A disabled entry starts nothing and every event sent to it is dropped.
     */
    @Override
    public void init(Context context, String id, boolean enable) {
        mEnabled = enable;
        if (!enable) {
            Log.e(TAG, "Flurry disabled");
            return;
        }
        try {
            new FlurryAgent.Builder()
                    .withLogEnabled(mLogEnabled)
                    .build(context, id);
            Log.i(TAG, "Flurry started");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Flurry 13 tracks activity sessions itself once built.
     */
    @Override
    public void onStartSession(Activity activity, String id, String message) {
    }

    @Override
    public void onEndSession(Activity activity, String message) {
    }

    @Override
    public void logEvent(String eventName) {
        if (mEnabled) {
            try {
                FlurryAgent.logEvent(eventName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logEvent(Map<String, String> params, String... event) {
        // A null varargs array is skipped; each name is logged separately with the same params.
        if (mEnabled && event != null) {
            try {
                for (String eventName : event) {
                    FlurryAgent.logEvent(eventName, params);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void enableLog(boolean enable) {
        enableLogBeforeInit(enable);
        // Flurry is told directly only once init has enabled it; otherwise the setting just waits
        // for the next init.
        if (mEnabled) {
            FlurryAgent.setLogEnabled(enable);
        }
    }

    /**
     * The log setting the next init builds Flurry with.
     */
    public static void enableLogBeforeInit(boolean enable) {
        mLogEnabled = enable;
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> event) {
        if (mEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            if (event != null) {
                for (Map.Entry<String, Object> pair : event.entrySet()) {
                    // Values become strings through String.valueOf, so 3 becomes "3" and null
                    // becomes "null".
                    params.put(pair.getKey(), String.valueOf(pair.getValue()));
                }
            }
            FlurryAgent.logEvent(eventName, params);
        }
    }

    @Override
    public void logEventWithCallback(String eventName, Map<String, Object> event, TDCallback callback) {
        // No implementation for Flurry
    }

}
