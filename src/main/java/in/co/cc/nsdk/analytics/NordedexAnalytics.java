/*
 * Fans analytics calls out to a list of configured providers. init stores the caller's
 * AnalyticsType list without copying it. It then resolves each entry's name, case-insensitively
 * FLURRY, TREASUREDATA or FIREBASE, to that provider's singleton in reference, and calls init on
 * every resolved entry. Each public logging method first checks isInitialized and then forwards to
 * every entry with a non-null reference. Some methods also filter by provider name and by the
 * entry's nsdk_events and game_events flags. disableAllAnalytics drops the list, after which no
 * call is forwarded until init runs again.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.treasuredata.android.TDCallback;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NordedexAnalytics {

    /**
     * Created lazily by the first getInstance call.
     */
    private static NordedexAnalytics sInstance;
    /**
     * Null before init and after disableAllAnalytics. isInitialized treats both null and empty as
     * not initialized.
     */
    private ArrayList<AnalyticsType> mAnalyticsProviders = null;
    private Context mContext = null;

    private NordedexAnalytics() {

    }

    public static NordedexAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new NordedexAnalytics();
        }
        return sInstance;
    }

    /**
     * The list is stored before the empty check, so an empty or null list still replaces any
     * earlier one and isEnabled then reports false.
     */
    public void init(Context context, ArrayList<AnalyticsType> analyticsTypes) {
        mAnalyticsProviders = analyticsTypes;
        mContext = context;

        if (analyticsTypes == null || analyticsTypes.size() < 1) {
            NLog.e("Empty init , no analytic found");
            return;
        }

        // Two passes: every reference is resolved before any provider's init runs. Entries with an
        // empty or unknown name keep whatever reference they already had.
        for (AnalyticsType at : mAnalyticsProviders) {
            if (TextUtils.isEmpty(at.name)) {
                NLog.e("Analytics name empty");
                continue;
            }

            // Upper-casing makes matching case-insensitive, e.g. "Flurry" resolves to
            // FlurryAnalyticsManager.
            switch (at.name.toUpperCase()) {
                case "FLURRY":
                    at.reference = FlurryAnalyticsManager.getInstance();
                    break;
                case "TREASUREDATA":
                    at.reference = TreasureDataAnalyticsManager.getInstance();
                    break;

                case "FIREBASE":
                    at.reference = FirebaseAnalyticsManager.getInstance();
                // FIREBASE drops into default, which only breaks, so the reference set above is
                // kept.
                default:
                    break;
            }
        }

        for (AnalyticsType at : mAnalyticsProviders) {

            if (at.reference != null) {
                // Each provider receives its own entry's id and enable flag.
                at.reference.init(context, at.id, at.enable);
            }
        }
    }

    public void startSession(Activity activity, String message) {
        if (!isInitialized()) {
            return;
        }
        for (AnalyticsType at : mAnalyticsProviders) {

            if (at.reference != null) {
                // FirebaseAnalyticsManager keeps this activity for its sign-in listener, so
                // startSession should follow init and precede enableNotification.
                at.reference.onStartSession(activity, at.id, message);
            }
        }
    }

    public void stopSession(Activity activity, String message) {
        if (!isInitialized()) {
            return;
        }
        for (AnalyticsType at : mAnalyticsProviders) {
            if (at.reference != null) {
                at.reference.onEndSession(activity, message);
            }
        }
    }

    public void logEvent(String event) {
        if (!isInitialized()) {
            return;
        }
        // There is no try here, so an exception from one provider reaches the caller and later
        // providers miss the event.
        for (AnalyticsType at : mAnalyticsProviders) {
            if (at.reference != null) {
                at.reference.logEvent(event);
            }
        }
    }

    public void logEvent(Map<String, String> params, String... event) {
        if (!isInitialized()) {
            return;
        }
        try {
            // The whole loop sits inside the try, so an exception from one provider is printed and
            // ends the loop for all entries after it.
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    at.reference.logEvent(params, event);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void FlurryLogEvent(String event, Map<String, String> params) {
        if (!isInitialized()) {
            return;
        }
        try {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    // Only entries named FLURRY get the event. The map overload is used when
                    // params is present, the plain one otherwise.
                    if (at.name.equalsIgnoreCase("FLURRY")) {
                        if (params != null) {
                            at.reference.logEvent(params, event);
                        } else {
                            at.reference.logEvent(event);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards only to TREASUREDATA and FIREBASE entries; FLURRY entries are passed over.
     */
    public void TDLogEvent(String eventName, Map<String, String> params, String strTableName) {
        if (!isInitialized()) {
            return;
        }
        try {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    if (at.name.equalsIgnoreCase("TREASUREDATA")) {

                        // A name containing any listed substring counts as an SDK event and needs
                        // nsdk_events; any other name needs game_events. Matching is by substring,
                        // e.g. "my_score_post_v2" is an SDK event because it contains
                        // "score_post".
                        if (eventName.contains("nordedex_ads_funnel") || eventName.contains("dfp_ads") || eventName.contains("dfp_html") || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data") || eventName.contains("install_referrer") || eventName.contains("InitApiObserver") || eventName.contains("score_post")) {
                            if (!at.nsdk_events) {
                                // Only this entry is skipped; providers later in the list still
                                // get the event.
                                continue;
                            }
                        } else if (!at.game_events) {
                            continue;
                        }

                        // A missing map is created once and kept in params, so later entries in
                        // the loop reuse it. A caller's map is changed in place by the eventName
                        // put.
                        if (params == null) {
                            params = new HashMap<String, String>();
                        }
                        params.put("eventName", eventName);

                        HashMap<String, Object> eventMap = new HashMap<String, Object>();

                        // Copied into an Object-valued map because the provider logEvent overload
                        // takes Map<String, Object>.
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            eventMap.put(entry.getKey(), entry.getValue());
                        }

                        String tableName;
                        // An empty or null table name falls back to the TDtableName of the first
                        // TREASUREDATA entry, or "" if there is none.
                        if (strTableName == null || strTableName.equals("")) {
                            tableName = getTDTableName("TREASUREDATA");
                        } else {
                            tableName = strTableName;
                        }


                        // Both this branch and the Firebase branch call the same logEvent(String,
                        // Map) overload. This one passes the table name; the Firebase one passes
                        // the event name.
                        at.reference.logEvent(tableName, eventMap);
                    } else if (at.name.equalsIgnoreCase("FIREBASE")) {
                        if (eventName.contains("nordedex_ads_funnel") || eventName.contains("dfp_ads") || eventName.contains("dfp_html") || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data") || eventName.contains("install_referrer") || eventName.contains("InitApiObserver") || eventName.contains("score_post")) {
                            if (!at.nsdk_events) {
                                continue;
                            }
                        } else if (!at.game_events) {
                            continue;
                        }

                        if (params == null) {
                            params = new HashMap<String, String>();
                        }
                        params.put("eventName", eventName);

                        HashMap<String, Object> eventMap = new HashMap<String, Object>();

                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            // Spaces in keys become underscores, e.g. "level id" becomes
                            // "level_id"; values are left unchanged. The key "eventName" is
                            // included, since it was added to params above.
                            String key = entry.getKey().replaceAll(" ", "_");
                            eventMap.put(key, entry.getValue());
                        }
                        at.reference.logEvent(eventName, eventMap);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Same Treasure Data and Firebase routing as TDLogEvent, plus FLURRY entries, which get the
     * event with no flag filtering.
     */
    public void logEvent(String eventName, Map<String, String> params, String strTableName) {
        if (!isInitialized()) {
            return;
        }
        try {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    if (at.name.equalsIgnoreCase("TREASUREDATA")) {

                        if (eventName.contains("nordedex_ads_funnel") || eventName.contains("dfp_ads") || eventName.contains("dfp_html") || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data") || eventName.contains("install_referrer") || eventName.contains("InitApiObserver") || eventName.contains("score_post")) {
                            if (!at.nsdk_events) {
                                continue;
                            }
                        } else if (!at.game_events) {
                            continue;
                        }

                        if (params == null) {
                            params = new HashMap<String, String>();
                        }
                        params.put("eventName", eventName);

                        HashMap<String, Object> eventMap = new HashMap<String, Object>();

                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            eventMap.put(entry.getKey(), entry.getValue());
                        }

                        String tableName;
                        if (strTableName == null || TextUtils.isEmpty(strTableName)) {
                            tableName = getTDTableName("TREASUREDATA");
                        } else {
                            tableName = strTableName;
                        }


                        at.reference.logEvent(tableName, eventMap);
                    } else if (at.name.equalsIgnoreCase("FLURRY")) {

                        // Whether Flurry sees the "eventName" key depends on list order. With
                        // [TREASUREDATA, FLURRY] and a null params, the Treasure Data branch first
                        // creates the map, so Flurry then gets the map overload, including
                        // eventName.
                        if (params != null) {
                            at.reference.logEvent(params, eventName);
                        } else {
                            at.reference.logEvent(eventName);
                        }

                    } else if (at.name.equalsIgnoreCase("FIREBASE")) {

                        if (eventName.contains("nordedex_ads_funnel") || eventName.contains("dfp_ads") || eventName.contains("dfp_html") || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data") || eventName.contains("install_referrer") || eventName.contains("InitApiObserver") || eventName.contains("score_post")) {
                            if (!at.nsdk_events) {
                                continue;
                            }
                        } else if (!at.game_events) {
                            continue;
                        }

                        if (params == null) {
                            params = new HashMap<String, String>();
                        }
                        params.put("eventName", eventName);

                        HashMap<String, Object> eventMap = new HashMap<String, Object>();

                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            String key = entry.getKey().replaceAll(" ", "_");
                            eventMap.put(key, entry.getValue());
                        }
                        at.reference.logEvent(eventName, eventMap);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Every provider gets the same arguments with no flag filtering. FirebaseAnalyticsManager
     * treats the first argument as its event name, not as a table name.
     */
    public void logEvent(String strTableName, Map<String, Object> event) {
        if (!isInitialized()) {
            return;
        }
        for (AnalyticsType at : mAnalyticsProviders) {
            if (at.reference != null) {

                at.reference.logEvent(strTableName, event);

            } else {
                NLog.e("at.reference is null...7");
            }
        }
    }

    /**
     * FirebaseAnalyticsManager's version has an empty body, so only the other providers act on the
     * callback.
     */
    public void logEventWithCallback(String eventName, Map<String, Object> event, TDCallback callback) {
        if (!isInitialized()) {
            return;
        }
        for (AnalyticsType at : mAnalyticsProviders) {
            if (at.reference != null) {

                at.reference.logEventWithCallback(eventName, event, callback);

            } else {
                NLog.e("at.reference is null...8");
            }
        }
    }

    public void enableLog(boolean enable) {
        if (!isInitialized()) {
            return;
        }

        for (AnalyticsType at : mAnalyticsProviders) {
            if (at.reference != null) {
                at.reference.enableLog(enable);
            }
        }
    }

    /**
     * With NordedexConstants.DEBUG set, calling any logging method before a non-empty init throws
     * instead of returning.
     */
    private boolean isInitialized() {
        // Is it initialized
        boolean initialized = true;

        if (sInstance == null || mAnalyticsProviders == null || mAnalyticsProviders.size() < 1) {
            initialized = false;

            // Without DEBUG, the failure is only logged and false is returned, so each caller
            // returns without forwarding.
            if (NordedexConstants.DEBUG) {
                // Keep it only in debug mode
                throw new IllegalStateException("Analytics not initialized");
            }
            NLog.e("Analytics not initialized");
        }

        return initialized;
    }


    /**
     * Drops only the list reference; the providers keep their own state. Logging calls now fail
     * isInitialized, which throws when DEBUG is set.
     */
    public void disableAllAnalytics() {
        mAnalyticsProviders = null;
    }

    public boolean isEnabled() {
        return mAnalyticsProviders != null && mAnalyticsProviders.size() > 0;
    }

    /**
     * Matches names case-insensitively, whether or not a reference was resolved. A null
     * strAnalyticsName throws NullPointerException once the list is non-empty.
     */
    public boolean checkIsEnabled(String strAnalyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (strAnalyticsName.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the id of the first entry with a matching name, or "" when there is no list or no
     * match.
     */
    public String getAnalyticsKey(String strAnalyticsName) {

        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (strAnalyticsName.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return mAnalyticsProviders.get(i).id;
                }
            }
        }
        return "";
    }

    public String getTDDatabaseName(String strAnalyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (strAnalyticsName.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return mAnalyticsProviders.get(i).TDdbName;
                }
            }
        }
        return "";
    }

    public String getTDTableName(String strAnalyticsName) {

        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                // The first matching entry wins: with two TREASUREDATA entries, only the first
                // one's table name is ever used as the fallback.
                if (strAnalyticsName.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return mAnalyticsProviders.get(i).TDtableName;
                }
            }
        }
        return "";
    }
}
