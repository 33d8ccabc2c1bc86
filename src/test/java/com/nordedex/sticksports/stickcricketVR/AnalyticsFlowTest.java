/*
 * Drives the SDK's analytics layer under Robolectric against Treasure Data and Firebase Analytics
 * classes that record events in static lists. setUp clears both lists, signs out of Firebase Auth
 * and drains the main looper, so each test starts with no events and no user. The td and fb
 * helpers search the recorded events. initWith reloads the provider list from JSON to exercise
 * per-provider gating. Two tests start a local backend or feed replies directly to check
 * notification sign-in.
 */
package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordedex.backend.SdkBackend;
import com.treasuredata.android.TreasureData;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.*;
import in.co.cc.nsdk.fcm.MyFirebaseMessagingService;
import in.co.cc.nsdk.managers.SPManager;

import java.lang.reflect.Method;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Engine logEvent, analytics fan-out, notifications on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFlowTest {

    final Context app = RuntimeEnvironment.getApplication();
    final NordedexAnalytics na = NordedexAnalytics.getInstance();

    @Before
    public void setUp() {
        NAZARASDK.URL.changeBaseURL(null); // the startup init call then fails at once
        TreasureData.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        FirebaseAuth.getInstance().signOut();
        // Runs queued main-thread work so callbacks from the failed init and the sign-out finish
        // before the test body starts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an unsigned token from three base64url parts: header {"alg":"none"}, a payload
     * carrying uid, and an empty signature, hence the trailing dot. The sign-in test later expects
     * the signed-in uid to equal the one embedded here.
     */
    static String token(String uid) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        return e.encodeToString("{\"alg\":\"none\"}".getBytes()) + "." + e.encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes()) + ".";
    }

    /**
     * Requires an exact record match, so an extra or missing key such as user_id makes it fail.
     */
    static boolean td(String db, String table, Map<String, Object> rec) {
        return TreasureData.EVENTS.stream().anyMatch(e -> e.database.equals(db) && e.table.equals(table) && e.record.equals(rec));
    }

    /**
     * Matches on the event name and one string parameter only; other parameters are ignored.
     */
    static boolean fb(String name, String key, String val) {
        return FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.name.equals(name) && val.equals(e.params.getString(key)));
    }

    @Test
    public void engineLogEventReachesProviders() throws Exception {
        // The engine entry point is a static method the test cannot call directly, so it is looked
        // up and opened by reflection.
        Method m = NordedexMediationSDK.class.getDeclaredMethod("logEvent", String.class, String.class);
        m.setAccessible(true);
        // The second argument is a JSON string of parameters; the Treasure Data record is expected
        // to merge them with user_id and eventName.
        m.invoke(null, "level_up", "{\"score\":\"10\"}");
        String uid = NAZARASDK.Util.getUserId();
        assertTrue(td("cricket_db", "game_events", Map.of("user_id", uid, "eventName", "level_up", "score", "10")));
        assertTrue(fb("level_up", "user_id", uid));
        assertEquals(List.of(1, 1), List.of(TreasureData.EVENTS.size(), FirebaseAnalytics.EVENTS.size())); // once each

        TreasureData.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        // An empty name and an empty parameter string must each be rejected before reaching any
        // provider, each logging the invalid-argument error once, hence the count of 2 below.
        m.invoke(null, "", "{}");
        m.invoke(null, "level_up", "");
        assertTrue(TreasureData.EVENTS.isEmpty() && FirebaseAnalytics.EVENTS.isEmpty());
        assertEquals(2, ShadowLog.getLogsForTag("NSDK_Events").stream()
                .filter(l -> l.msg.equals("ERROR: Invalid input argument(s) passed to logEvent")).count());
    }

    @Test
    public void fanOutFromAppConfig() {
        // With the default app config loaded, provider lookups ignore the case of the name.
        assertEquals("YOUR_TD_KEY", na.getAnalyticsKey("treasuredata"));
        assertEquals("game_events", na.getTDTableName("TREASUREDATA"));
        // The third argument names the Treasure Data table, overriding the configured game_events
        // table.
        na.logEvent("match_won", new HashMap<>(Map.of("high score", "9")), "matches");
        assertTrue(td("cricket_db", "matches", Map.of("high score", "9", "eventName", "match_won")));
        assertTrue(fb("match_won", "high_score", "9")); // Firebase keys lose their spaces
        assertEquals(List.of(1, 1), List.of(TreasureData.EVENTS.size(), FirebaseAnalytics.EVENTS.size())); // once each
        // Even the overload without parameters gives Firebase a device_id equal to the SDK user
        // id.
        na.logEvent("app_open");
        assertTrue(fb("app_open", "device_id", NAZARASDK.Util.getUserId()));
    }

    /**
     * Parses a provider list with Gson in the same form as the config's analytics list and
     * re-initialises the analytics singleton with it. The list is returned so tests can inspect
     * each entry's reference.
     */
    ArrayList<AnalyticsType> initWith(String json) {
        ArrayList<AnalyticsType> l = new Gson().fromJson(json, new TypeToken<ArrayList<AnalyticsType>>() {}.getType());
        na.init(app, l);
        return l;
    }

    @Test
    public void gatesTableFallbackAndUnknownProvider() {
        // Each entry tests one gate: Flurry without enable, unsupported Mixpanel, a nameless
        // entry, Treasure Data taking only game events with its own table, and Firebase taking
        // only SDK events.
        List<AnalyticsType> l = initWith("[{name:FLURRY},{name:Mixpanel,enable:true},{enable:true},"
                + "{name:treasuredata,enable:true,key:k,databaseName:db2,tableName:t2,game_events:true},"
                + "{name:Firebase,enable:true,nsdk_events:true}]");
        // Even a disabled known provider gets its manager attached; an unsupported or nameless
        // entry gets none.
        assertSame(FlurryAnalyticsManager.getInstance(), l.get(0).reference);
        assertNull(l.get(1).reference);
        assertNull(l.get(2).reference); // no name: skipped
        assertSame(FirebaseAnalyticsManager.getInstance(), l.get(4).reference);

        // SDK event: TD's nsdk_events is off, so only Firebase gets it, from either call
        na.TDLogEvent("score_post", null, "t3");
        na.logEvent("score_post", null, "t3");
        assertTrue(TreasureData.EVENTS.isEmpty());
        assertEquals(2, FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("score_post")).count());
        FirebaseAnalytics.EVENTS.clear();
        // game event: TD only (no table falls back to t2); Firebase's game_events is off
        na.TDLogEvent("level_up", null, null);
        assertEquals(1, TreasureData.EVENTS.size());
        assertTrue(td("db2", "t2", Map.of("eventName", "level_up")));
        assertTrue(FirebaseAnalytics.EVENTS.isEmpty());
    }

    @Test
    public void lookupsAndDisableAll() {
        initWith("[{name:Mixpanel},{name:TREASUREDATA,enable:true,key:k,databaseName:db2,tableName:t2,game_events:true}]");
        // Mixpanel has no enable flag yet reports enabled, while a provider absent from the list
        // reports disabled.
        assertTrue(na.checkIsEnabled("mixpanel"));
        assertFalse(na.checkIsEnabled("FIREBASE"));
        assertEquals("k", na.getAnalyticsKey("TreasureData"));
        assertEquals("db2", na.getTDDatabaseName("TREASUREDATA"));
        // A provider missing from the list yields an empty key, not null.
        assertEquals("", na.getAnalyticsKey("FLURRY"));

        // After disableAllAnalytics no event reaches Treasure Data through either call, and every
        // lookup returns an empty string.
        na.disableAllAnalytics();
        na.TDLogEvent("level_up", null, "t2");
        na.logEvent("level_up", null, "t2");
        assertTrue(TreasureData.EVENTS.isEmpty());
        assertFalse(na.checkIsEnabled("TREASUREDATA"));
        assertEquals("", na.getAnalyticsKey("TREASUREDATA") + na.getTDDatabaseName("TREASUREDATA") + na.getTDTableName("TREASUREDATA"));
    }

    @Test
    public void enableNotificationSignsInAndSwitchesOn() throws Exception {
        // Waits for the init failure logged during setUp, so that request cannot race the backend
        // started below.
        StartTest.waitFor(() -> ShadowLog.getLogsForTag("NSDK").stream().anyMatch(l -> l.msg.startsWith("Init call failed")));
        SdkBackend b = new SdkBackend().start();
        try {
            NAZARASDK.URL.changeBaseURL(b.baseUrl());
            SPManager sp = SPManager.getInstance(app);
            // Starts switched off so the wait below can only pass through the change made by
            // enableNotification.
            sp.setEnabledNotification(false);
            // the FCM token flow registers FirebaseManager's auth listener, which records the user id
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("t13");
            // The reply nests the custom token under token.custom_token; enableNotification signs
            // in with it and switches notifications on.
            FirebaseAnalyticsManager.getInstance().enableNotification("{\"token\":{\"custom_token\":\"" + token("p13") + "\"}}");
            assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(token("p13")))); // the token stays out of the log
            StartTest.waitFor(sp::getEnabledNotification);
            assertTrue(sp.getEnabledNotification());
            assertEquals("p13", FirebaseAuth.getInstance().getCurrentUser().getUid());
            // The Firebase Analytics user id follows the signed-in uid.
            assertEquals("p13", FirebaseAnalytics.userId);
        } finally {
            b.stop();
        }
    }

    @Test
    public void malformedReplySignsNobodyIn() {
        // A reply without custom_token and one whose token cannot be read must both leave nobody
        // signed in; idle lets the failed sign-in task finish first.
        FirebaseAnalyticsManager m = FirebaseAnalyticsManager.getInstance();
        m.enableNotification("{\"token\":{}}");
        m.enableNotification("{\"token\":{\"custom_token\":\"x.y.\"}}"); // unreadable: the sign-in task fails
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
