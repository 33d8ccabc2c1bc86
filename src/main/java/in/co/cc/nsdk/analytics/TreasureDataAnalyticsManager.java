/*
 * Adapts Treasure Data to AnalyticsCommon as a lazily made singleton holding one static client.
 * init builds that client from the entry's key and the database configured for TREASUREDATA; a
 * null client, from a disabled entry or a failed init, makes every logging call do nothing. Events
 * flow down one path: a bare name becomes an empty map, each name is added to a copy of the map,
 * and the table variant sends it to the table configured for the entry.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

import java.util.HashMap;
import java.util.Map;

public class TreasureDataAnalyticsManager extends AnalyticsCommon {

    private static TreasureDataAnalyticsManager sInstance;
    private static TreasureData mTreasureData = null;
    public static String TAG = "TREASUREDATA";

    private TreasureDataAnalyticsManager() {

    }

    public static TreasureDataAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TreasureDataAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * Writes to the database configured on the TREASUREDATA entry; a disabled entry keeps no
     * client, so its events are dropped.
     */
    @Override
    public void init(Context context, String id, boolean enable) {
        // Cleared first, so re-init with enable false or a failed init drops any client made
        // before.
        mTreasureData = null;
        if (!enable) {
            Log.e(TAG, "Treasure Data disabled");
            return;
        }
        try {
            String database = NordedexAnalytics.getInstance().getTDDatabaseName(TAG);
            TreasureData td = new TreasureData(context, id);
            td.setDefaultDatabase(database);
            // Assigned only after the default database is set, so a throw above leaves it null.
            mTreasureData = td;
            Log.i(TAG, "Treasure Data started, database " + database);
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

    @Override
    public void onStartSession(Activity activity, String id, String message) {
    }

    @Override
    public void onEndSession(Activity activity, String message) {
    }

    @Override
    public void logEvent(String eventName) {
        // An empty map, so the event holds only its eventName entry.
        logEvent(new HashMap<String, String>(), eventName);
    }

    /**
     * Each name goes to the configured table as the map plus an "eventName" entry.
     */
    @Override
    public void logEvent(Map<String, String> params, String... event) {
        if (event != null) {
            for (String eventName : event) {
                // A copy per name keeps the caller's map untouched; params {score=5} with names a
                // and b give two events, {score=5, eventName=a} and {score=5, eventName=b}.
                HashMap<String, Object> eventMap = new HashMap<String, Object>(params);
                eventMap.put("eventName", eventName);
                logEvent(NordedexAnalytics.getInstance().getTDTableName(TAG), eventMap);
            }
        }
    }

    @Override
    public void enableLog(boolean enable) {
    }

    @Override
    public void logEvent(String tableName, Map<String, Object> event) {
        if (mTreasureData != null) {
            try {
                mTreasureData.addEvent(tableName, event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logEventWithCallback(String eventName, Map<String, Object> event, TDCallback callback) {
        if (mTreasureData != null) {
            try {
                mTreasureData.addEventWithCallback(eventName, event, callback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
