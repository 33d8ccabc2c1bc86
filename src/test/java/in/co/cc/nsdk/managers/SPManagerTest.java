/*
 * Uses Robolectric to check how SPManager stores its values. The first test writes a notification
 * decoration, MCC/MNC, an icon map, a GCM id and two flags, then reads them back, partly straight
 * from the prefs file. The second test checks which config getAppConfig returns among a saved one,
 * an updated one and an unparsable one. Name order runs the first test first, since "p" sorts
 * before "s".
 */
package in.co.cc.nsdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.model.notification.NotificationDecoration;

import java.util.HashMap;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The singleton keeps the first method's prefs file; the method reading that file runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SPManagerTest {

    @Test
    public void prefsKeepDecorationMccMncIconMapAndFlags() {
        Context app = RuntimeEnvironment.getApplication();
        SPManager sp = SPManager.getInstance(app);
        // Opened by name, so the decoration is checked as stored; the asserts below expect
        // SPManager to write it to this file.
        SharedPreferences file = app.getSharedPreferences("nordedexSharedPrefs", Context.MODE_PRIVATE);
        sp.saveNotificationDecoration(new NotificationDecoration("Title", "Text", 7));
        // Empty title and text leave the stored "Title" and "Text" in place, while resource id 9
        // replaces 7.
        sp.saveNotificationDecoration(new NotificationDecoration("", "", 9));
        assertEquals("Title", file.getString(SPManager.Notification.TITLE, null));
        assertEquals("Text", file.getString(SPManager.Notification.CONTENT, null));
        assertEquals(9, file.getInt(SPManager.Notification.RES, 0));

        sp.initialSaveMCCMNC("404,45");
        assertEquals("404,45", sp.getMCCMNC());
        sp.updateMCCMNC("405,10");
        // initialSaveMCCMNC after updateMCCMNC leaves "405,10" in place, not "404,46".
        sp.initialSaveMCCMNC("404,46");
        assertEquals("405,10", sp.getMCCMNC());

        HashMap<Integer, Integer> icons = new HashMap<>();
        icons.put(3, 30);
        sp.saveIconMap(icons);
        assertEquals(icons, sp.getIconMap()); // Integer keys, not the JSON's strings

        sp.setGCMId("gcm-1");
        assertEquals("gcm-1", sp.getGCMId());
        sp.deleteGCMId();
        assertNull(sp.getGCMId());
        // Both flags are expected to read false before their setters run.
        assertFalse(sp.getEnabledNotification() || sp.isApiCreateUserCall());
        sp.setEnabledNotification(true);
        sp.setApiCreateUserCall(true);
        assertTrue(sp.getEnabledNotification() && sp.isApiCreateUserCall());
    }

    @Test
    public void savedConfigYieldsToUpdatedOne() {
        SPManager sp = SPManager.getInstance(RuntimeEnvironment.getApplication());
        // GlobalApplication saved its initial config as the default.
        assertEquals("cricket_db", sp.getAppConfig().analytics.get(1).TDdbName);
        sp.updateAppConfig("{\"analytics\":[{\"name\":\"TREASUREDATA\",\"key\":\"k\",\"databaseName\":\"db\",\"tableName\":\"t\"}]}");
        // The save after the update does not take effect: the config read next still holds the
        // updated TREASUREDATA entry, not "{}".
        sp.saveAppConfig("{}");
        AnalyticsType td = sp.getAppConfig().analytics.get(0);
        // The JSON's key lands in id, and databaseName and tableName land in TDdbName and
        // TDtableName.
        assertEquals(List.of("TREASUREDATA", "k", "db", "t"), List.of(td.name, td.id, td.TDdbName, td.TDtableName));
        // A truncated update is still taken, and the config read next has a null analytics list.
        sp.updateAppConfig("{\"analytics\":");
        assertNull(sp.getAppConfig().analytics);
    }
}
