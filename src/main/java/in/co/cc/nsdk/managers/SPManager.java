/*
 * Stores SDK settings in one private shared preferences file and reads them back with fixed
 * fallbacks. A single instance is built from the first context passed to getInstance. If that
 * context is null, the preferences handle stays null for the life of the process: getters return
 * their fallback values and setters store nothing. App config and the MCC/MNC line each keep a
 * default copy and a current copy, and reads prefer the current one. Nested classes hold the key
 * names.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Class contains all the SharedPreference Keys and methods
 * for accessing them.
 */
public class SPManager {


    private static final String SHARED_PREF_NAME = "nordedexSharedPrefs";
    /**
     * Null only when the first getInstance call got a null context; methods then fall back to
     * defaults instead of touching storage.
     */
    private final SharedPreferences sp;

    /**
     * These strings are the stored names; changing any of them leaves values already saved under
     * the old name unread.
     */
    public static final String APP_VERION = "APP_VERION"; // int
    public static final String SDK_FIRST_LAUNCH = "SDK_FIRST_LAUNCH"; // boolean for First launch
    public static final String GCM_ID = "GCM_ID";
    public static final String IS_NOTIFICATION_ENABLED = "IS_NOTIFICATION_ENABLED";
    public static final String API_CREATE_USER_CALLED = "API_CREATE_USER_CALLED";
    public static final String USER_PROFILE_DETAILS = "USER_PROFILE_DETAILS";


    //Singleton
    private static SPManager sInstance = null;

    /**
     * Uses the application context so the singleton does not keep the caller's context;
     * MODE_PRIVATE keeps the file to this app.
     */
    private SPManager(Context context) {
        if (context == null) {
            NLog.e("Unable to get SharedPref, context is null");
            sp = null;
        } else {
            sp = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized lazy singleton: the context of the first call decides the storage. Contexts
     * passed later are ignored, including a valid one that follows an initial null.
     */
    public synchronized static SPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPManager(context);
        }

        return sInstance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static SPManager getBlindInstance() {
        return sInstance;
    }

    public void deleteGCMId() {
        if (sp != null) {
            sp.edit().remove(GCM_ID).apply();
        }
    }

    public void setGCMId(String id) {
        if (sp != null)
            sp.edit().putString(GCM_ID, id).apply();
    }

    public String getGCMId() {
        String gcmId = null;
        if (sp != null) {
            gcmId = sp.getString(GCM_ID, null);
        }

        return gcmId;
    }

    public void setAppVersion(int version) {
        if (sp != null)
            sp.edit().putInt(APP_VERION, version).apply();
    }

    /**
     * Integer.MIN_VALUE means no version has been stored yet, which callers can tell apart from a
     * real version number.
     */
    public int getAppVersion() {
        int version = Integer.MIN_VALUE;
        if (sp != null) {
            version = sp.getInt(APP_VERION, Integer.MIN_VALUE);
        }
        return version;
    }


    public void setEnabledNotification(boolean flag) {
        if (sp != null)
            sp.edit().putBoolean(IS_NOTIFICATION_ENABLED, flag).apply();
    }

    public boolean getEnabledNotification() {
        boolean flag = false;
        if (sp != null)
            flag = sp.getBoolean(IS_NOTIFICATION_ENABLED, false);

        return flag;
    }

    /**
     * An empty title or text leaves the previously saved value in place, while the icon resource
     * is always overwritten; all writes go out in one apply.
     */
    public void saveNotificationDecoration(NotificationDecoration dec) {
        if (sp == null || dec == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(dec.getTitle())) {
            editor.putString(Notification.TITLE, dec.getTitle());
        }
        if (!TextUtils.isEmpty(dec.getText())) {
            editor.putString(Notification.CONTENT, dec.getText());
        }
        editor.putInt(Notification.RES, dec.getIconRes()).apply();
    }

    /**
     * Saves the config data in SDKAppConfig as json string
     * This will be used as default if new config do not exist
     */
    public void saveAppConfig(String response) {
        // Writes the fallback key, which is the prefix joined to the name:
        // AppConfig_DEFAUFLTAppConfig_APP_CONFIG.
        if (sp == null || TextUtils.isEmpty(response)) {
            return;
        }
        sp.edit().putString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, response).apply();
    }

    /**
     * Writes the current config under AppConfig_APP_CONFIG, which getAppConfigString reads before
     * the saved default.
     */
    public void updateAppConfig(String response) {
        if (sp == null || TextUtils.isEmpty(response)) {
            return;
        }
        sp.edit().putString(AppConfig.APP_CONFIG, response).apply();
    }

    public String getAppConfigString() {
        if (sp == null) {
            return null;
        }
        // The default copy is read first and passed as the fallback, so the result is the current
        // config if present, else the default, else null.
        return sp.getString(AppConfig.APP_CONFIG, sp.getString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, null));
    }

    /**
     * With no storage, no saved string or a parse error, the caller gets a freshly constructed
     * SDKAppConfig; parse errors are printed, not rethrown.
     */
    public SDKAppConfig getAppConfig() {
        SDKAppConfig config = new SDKAppConfig();
        if (sp == null) {
            return config;
        }

        String response = getAppConfigString();
        if (!TextUtils.isEmpty(response)) {
            try {
                System.out.println("getAppConfig response " + response);
                config = new Gson().fromJson(response, SDKAppConfig.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return config;
    }


    /**
     * Saves the MCC/MNC line
     * This will be used as default if a newer one does not exist
     */
    public void initialSaveMCCMNC(String entireLine) {
        if (sp == null || TextUtils.isEmpty(entireLine)) {
            return;
        }
        // Uses the same default-and-current scheme as the app config: this writes
        // MccMnc_DEFAULTMccMnc_MCC_MNC, updateMCCMNC writes MccMnc_MCC_MNC, and getMCCMNC prefers
        // the latter.
        sp.edit().putString(SPManager.MccMnc.DEFAULT + SPManager.MccMnc.MCC_MNC, entireLine).apply();
    }

    public void updateMCCMNC(String entireLine) {
        if (sp == null || TextUtils.isEmpty(entireLine)) {
            return;
        }
        sp.edit().putString(SPManager.MccMnc.MCC_MNC, entireLine).apply();
    }

    public String getMCCMNC() {
        if (sp == null) {
            return null;
        }
        return sp.getString(SPManager.MccMnc.MCC_MNC, sp.getString(SPManager.MccMnc.DEFAULT + SPManager.MccMnc.MCC_MNC, null));
    }

    /**
     * A null or empty map is only logged and not stored, so any map saved earlier survives. The
     * map is stored as Gson JSON, where integer keys become strings, so a map of 1 to 2 is kept as
     * the object with key "1" and value 2. A null sp fails inside the try and is only logged.
     */
    public void saveIconMap(HashMap<Integer, Integer> iconMap) {
        if (iconMap == null || iconMap.size() < 1) {
            NLog.e("Invalid icon map");
        } else {
            try {
                sp.edit().putString(Notification.ICON_MAP, new Gson().toJson(iconMap)).apply();
            } catch (Throwable t) {
                NLog.e("Unable to save iconMap");
                t.printStackTrace();
            }
        }
    }

    public HashMap<Integer, Integer> getIconMap() {
        HashMap<Integer, Integer> map;
        if (sp == null) {
            map = new HashMap<>();
        } else {
            try {
                // The TypeToken keeps the Integer key and value types, so Gson turns the string
                // keys back into Integers. Any read or parse failure yields an empty map.
                String storedHashMapString = sp.getString(Notification.ICON_MAP, "");
                java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Integer>>() {

                }.getType();
                map = new Gson().fromJson(storedHashMapString, type);
            } catch (Throwable t) {
                NLog.e("Unable to get iconMap");
                t.printStackTrace();
                map = new HashMap<>();
            }
        }

        return map;
    }

    /**
     * Stores the first-launch flag as given; isFirstLaunchSDK reads false until true has been
     * stored.
     */
    public void firstCallSDK(boolean first) {
        if (sp != null) {
            sp.edit().putBoolean(SDK_FIRST_LAUNCH, first).apply();
        }
    }

    public boolean isFirstLaunchSDK() {
        boolean first = false;
        if (sp != null) {
            first = sp.getBoolean(SDK_FIRST_LAUNCH, false);
        }
        return first;
    }

    /**
     * FirebaseManager.sendFCMTokenEvent reads this flag and resets it to false once it has chosen
     * the first-launch event.
     */
    public void setApiCreateUserCall(boolean isCalled) {
        if (sp != null) {
            sp.edit().putBoolean(API_CREATE_USER_CALLED, isCalled).apply();
        }
    }

    public boolean isApiCreateUserCall() {
        boolean isCalled = false;
        if (sp != null) {
            isCalled = sp.getBoolean(API_CREATE_USER_CALLED, false);
        }
        return isCalled;
    }


    /**
     * Keys used by saveNotificationDecoration and by the icon map methods.
     */
    public static class Notification {
        public static final String TITLE = "Notification_TITLE";
        public static final String CONTENT = "Notification_CONTENT";
        public static final String RES = "Notification_RES";
        public static final String ICON_MAP = "Notification_ICON_MAP";
    }

    /**
     * The stored default key is DEFAULT joined to MCC_MNC; the current key is MCC_MNC alone.
     */
    public static class MccMnc {
        public static final String DEFAULT = "MccMnc_DEFAULT";
        public static final String MCC_MNC = "MccMnc_MCC_MNC";

    }

    public static class AppConfig {
        public static final String DEFAUFLT = "AppConfig_DEFAUFLT";
        public static final String APP_CONFIG = "AppConfig_APP_CONFIG";

        /**
         * Ad setting key names in four groups, INCENT_VIDEO, START, END and BETWEEN, each with ID,
         * TYPE, PAR, SEC_DELAY and FAILED_CACHE entries.
         */
        public static class Ad {
            public static final String INCENT_VIDEO_ID = "AppConfig_Ad_INCENT_VIDEO_ID";
            public static final String INCENT_VIDEO_TYPE = "AppConfig_Ad_INCENT_VIDEO_TYPE";
            public static final String INCENT_VIDEO_PAR = "AppConfig_Ad_INCENT_VIDEO_PAR";
            public static final String INCENT_VIDEO_SEC_DELAY = "AppConfig_Ad_INCENT_VIDEO_SEC_DELAY";
            public static final String INCENT_VIDEO_FAILED_CACHE = "AppConfig_Ad_INCENT_VIDEO_FAILED_CACHE";

            public static final String START_ID = "AppConfig_Ad_START_ID";
            public static final String START_TYPE = "AppConfig_Ad_START_TYPE";
            public static final String START_PAR = "AppConfig_Ad_START_PAR";
            public static final String START_SEC_DELAY = "AppConfig_Ad_START_SEC_DELAY";
            public static final String START_FAILED_CACHE = "AppConfig_Ad_START_FAILED_CACHE";

            public static final String END_ID = "AppConfig_Ad_END_ID";
            public static final String END_TYPE = "AppConfig_Ad_END_TYPE";
            public static final String END_PAR = "AppConfig_Ad_END_PAR";
            public static final String END_SEC_DELAY = "AppConfig_Ad_END_SEC_DELAY";
            public static final String END_FAILED_CACHE = "AppConfig_Ad_END_FAILED_CACHE";

            public static final String BETWEEN_ID = "AppConfig_Ad_BETWEEN_ID";
            public static final String BETWEEN_TYPE = "AppConfig_Ad_BETWEEN_TYPE";
            public static final String BETWEEN_PAR = "AppConfig_Ad_BETWEEN_PAR";
            public static final String BETWEEN_SEC_DELAY = "AppConfig_Ad_BETWEEN_SEC_DELAY";
            public static final String BETWEEN_FAILED_CACHE = "AppConfig_Ad_BETWEEN_FAILED_CACHE";
        }

    }


}
