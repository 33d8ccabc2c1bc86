/* Stand-in for the Treasure Data Android SDK's client, which no registry serves: events are checked
   and kept in EVENTS, where a run reads them (and may clear them); uploading is not done, as its
   server can't be had. Error codes: "invalid_api_key", "invalid_database", "invalid_table". */
package com.treasuredata.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreasureData {

    private static final String TAG = "TreasureData";

    /** Every accepted event, oldest first. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private final String apiKey;
    private String defaultDatabase;

    public static final class Event {
        public final String database;
        public final String table;
        /** A copy of the map passed. */
        public final Map<String, Object> record;

        Event(String database, String table, Map<String, Object> record) {
            this.database = database;
            this.table = table;
            this.record = record;
        }
    }

    public TreasureData(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    public void setDefaultDatabase(String database) {
        defaultDatabase = database;
    }

    /** Keeps the event if key, database and table are valid; logs the error if not. */
    public void addEvent(String table, Map<String, Object> record) {
        addEventWithCallback(table, record, null);
    }

    /** Like addEvent, answering the callback (when non-null) with onSuccess or onError. */
    public void addEventWithCallback(String table, Map<String, Object> record, TDCallback callback) {
        String error = apiKey == null || apiKey.isEmpty() ? "invalid_api_key"
                : !isName(defaultDatabase) ? "invalid_database"
                : !isName(table) ? "invalid_table" : null;
        if (error != null) {
            Exception e = new IllegalArgumentException(error + ": key set " + (apiKey != null && !apiKey.isEmpty())
                    + ", database " + defaultDatabase + ", table " + table);
            Log.e(TAG, "addEvent rejected", e);
            if (callback != null) {
                callback.onError(error, e);
            }
            return;
        }
        EVENTS.add(new Event(defaultDatabase, table, new HashMap<>(record)));
        Log.i(TAG, "addEvent " + defaultDatabase + "." + table + " " + record);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Names of lower-case letters, digits and underscores, as Treasure Data requires. */
    private static boolean isName(String name) {
        return name != null && name.matches("[a-z0-9_]+");
    }
}
