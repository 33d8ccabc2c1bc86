/*
 * Keeps process-wide static state (application context, config map, version, base URL) that init
 * fills and every nested class reads, so init has to run before anything that calls prefs(), post
 * or Util, which fail on a null context or config until then. init stores the initial app config,
 * starts analytics, Firebase and FCM, then queues the backend init call on the main looper. post
 * does each HTTP request on a new thread and hands the reply or error back on the main thread
 * through Reply. FirebaseNSDK wraps FirebaseManager, keeps the scheduled push payload, and
 * downloads notification images into files and an LRU memory cache that CarouselNotification reads
 * when it builds a notification.
 */
package in.co.cc.nsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import in.co.cc.nsdk.analytics.FirebaseAnalyticsManager;
import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.utils.NLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade of the SDK: init, the backend calls, and the members the app and the SDK's own classes
 * reach through its nested classes.
 */
public class NAZARASDK {

    /**
     * Used twice: as the HTTP header name on each POST and as the key whose value post looks up in
     * the init config map.
     */
    private static final String SECRET_KEY = "x-nordedex-app-secret-key";
    /**
     * The SharedPreferences file that holds the install's user id and the saved scheduled push
     * payload.
     */
    private static final String PREFS = "nordedexSharedPrefs";
    private static final String USER_ID = "NSDK_USER_ID";

    /**
     * The application context, not the caller's, so this static never holds an activity; it is
     * null until init.
     */
    private static Context sContext;
    /**
     * The map passed to init; post reads the secret header value from it under SECRET_KEY.
     */
    private static HashMap<String, String> sConfig;
    /**
     * Set through App.updateVersion; while null, Util.getAppVersion falls back to the package's
     * versionName.
     */
    private static String sVersion;
    /**
     * Set through URL.changeBaseURL; while it is null, every post ends with an IOException instead
     * of sending.
     */
    private static String sBaseUrl;

    /**
     * The backend init call is posted to the main looper, so the version and base URL the app
     * sets right after init apply to it.
     */
    public static void init(Context context, HashMap<String, String> map) {
        // Assigned first because prefs(), SPManager and the managers below all use it.
        sContext = context.getApplicationContext();
        // No SDK user id stored yet: this install's user is new, and the init call creates it.
        final boolean newUser = !prefs().contains(USER_ID);
        sConfig = map;
        // The config has to be saved before the next line, which reads its analytics list back
        // through getAppConfig.
        SPManager.getInstance(sContext).saveAppConfig(map.get("AppConfig_INITIAL_CONFIG"));
        NordedexAnalytics.getInstance().init(sContext, SPManager.getInstance(sContext).getAppConfig().analytics);
        FirebaseManager.init(sContext);
        FcmManager.init(sContext);
        mainThread(new Runnable() {
            @Override
            public void run() {
                // Util.getUserId stores a new id on its first call, so newUser has to be read
                // above, before this runs; read afterwards it would always be false.
                HashMap<String, Object> body = new HashMap<String, Object>();
                body.put("user_id", Util.getUserId());
                // An empty path posts to the base URL itself.
                post("", body, new Reply() {
                    @Override
                    public void onReply(String reply, Exception error) {
                        // A failed init call is only logged; nothing retries it.
                        if (error != null) {
                            NLog.e("Init call failed: " + error);
                        } else {
                            if (newUser) {
                                // The next FCM token event goes out as the first-launch one.
                                SPManager.getInstance(sContext).setApiCreateUserCall(true);
                            }
                            // The raw reply string is handed on only while the FIREBASE analytics
                            // entry is enabled.
                            if (NordedexAnalytics.getInstance().checkIsEnabled("FIREBASE")) {
                                FirebaseAnalyticsManager.getInstance().enableNotification(reply);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread with exactly one of the two non-null: the reply body on success,
     * the exception on failure.
     */
    private interface Reply {
        void onReply(String reply, Exception error);
    }

    /**
     * A new Handler on each call; posting queues the runnable after the current main-thread work,
     * even when the caller is already on the main thread.
     */
    private static void mainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Reads sContext, so this throws a NullPointerException before init.
     */
    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * POSTs the body as JSON to the base URL + path with the app secret header on a background
     * thread; the reply body, or the failure, comes back on the main thread.
     */
    private static void post(final String path, final Map<String, Object> body, final Reply reply) {
        // Each request gets its own thread, so the network call never runs on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    // Checked when the request runs rather than at init, so a base URL set any
                    // time before the thread starts is used.
                    if (sBaseUrl == null) {
                        throw new IOException("No base URL set");
                    }
                    HttpURLConnection c = (HttpURLConnection) new java.net.URL(sBaseUrl + path).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    // The header goes out only when the config map has a value under that same
                    // name.
                    String secret = sConfig.get(SECRET_KEY);
                    if (secret != null) {
                        c.setRequestProperty(SECRET_KEY, secret);
                    }
                    // Closing the output stream ends the request body before the response code is
                    // read.
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(new JSONObject(body).toString().getBytes("UTF-8"));
                    }
                    // Any status other than 200, including other 2xx codes, becomes an error and
                    // the body is not read.
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + c.getResponseCode() + " from " + sBaseUrl + path);
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // read returns -1 at the end of the stream; it can return 0 only for an
                        // empty buffer, which this 4096-byte one never is.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    result = bytes.toString("UTF-8");
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so the anonymous Runnable below can capture them.
                final String fResult = result;
                final Exception fError = error;
                mainThread(new Runnable() {
                    @Override
                    public void run() {
                        reply.onReply(fResult, fError);
                    }
                });
            }
        }).start();
    }

    public static class Logger {
        /** An android.util.Log level; NLog writes only at or above it. */
        public static void setLogLevel(int level) {
            NLog.setLevel(level);
        }
    }

    public static class App {
        public static void updateVersion(String version) {
            sVersion = version;
        }
    }

    public static class URL {
        public static void changeBaseURL(String url) {
            sBaseUrl = url;
        }
    }

    public static class Util {
        /** This install's id, made once and kept in the SDK's preferences. */
        public static synchronized String getUserId() {
            String id = prefs().getString(USER_ID, null);
            if (id == null) {
                // A random UUID, a 36-character string, made only when none is stored.
                id = UUID.randomUUID().toString();
                prefs().edit().putString(USER_ID, id).commit();
            }
            return id;
        }

        /**
         * A new formatter on each call because SimpleDateFormat is not thread-safe; Locale.US
         * keeps the digits ASCII whatever the device locale.
         */
        public static String getCurrentDate() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        }

        public static String getCurrentTime() {
            return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        }

        /** The version set through App.updateVersion, else the package's versionName. */
        public static String getAppVersion() {
            // A version set by the app takes precedence over the package's own.
            if (sVersion != null) {
                return sVersion;
            }
            try {
                return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                NLog.e("Unable to read the app version");
                // Callers get an empty string, never null, when the package info can't be read.
                return "";
            }
        }
    }

    public static class Analytics {
        /**
         * Passes null as the third argument.
         */
        public static void TDLogEvent(String eventName, Map<String, String> map) {
            NordedexAnalytics.getInstance().TDLogEvent(eventName, map, null);
        }
    }

    /**
     * The ad networks are an ad service that is not rebuilt, and none is part of this project:
     * there is never an ad ready.
     */
    public static class Mediation {
        public static boolean isVideoAvailable() {
            return false;
        }

        public static boolean isAdReady() {
            return false;
        }

        public static void showVideo() {
            NLog.e("No video ad is ready");
        }

        public static void showAd() {
            NLog.e("No ad is ready");
        }
    }

    public static class FirebaseNSDK {

        /**
         * Preferences key of the single saved payload; each save replaces the one before.
         */
        private static final String PUSH_PAYLOAD = "NSDK_PUSH_PAYLOAD";

        /** Sized in KB: an eighth of the VM's memory. */
        private static final LruCache<String, Bitmap> sMemoryCache =
                new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Returns KB to match the cache's capacity unit; a bitmap of 4,000,000
                        // bytes counts as 3906, and one under 1 KB counts as 0. With a 256 MB heap
                        // the capacity is 262144 KB / 8 = 32768 KB.
                        return bitmap.getByteCount() / 1024;
                    }
                };

        public static void initFirebaseAnalytics() {
            FirebaseManager.getInstance().initFireBaseAnalytics(sContext);
        }

        public static FirebaseAnalytics getFirebaseAnalytics() {
            return FirebaseManager.getInstance().getFirebaseAnalyticsInstance();
        }

        public static void initFirebasePush(FCMTokenObserver observer) {
            FirebaseManager.getInstance().initFirebasePush(observer);
        }

        public static void setCurrentFirebaseRefreshToken(String token) {
            FirebaseManager.getInstance().setCurrentFCMToken(token);
        }

        public static void initFirebaseAuth() {
            FirebaseManager.getInstance().initFireBaseAuth(sContext);
        }

        public static void addAuthStateListener() {
            FirebaseManager.getInstance().addAuthStateListener();
        }

        public static String getFirebaseUserId() {
            return FirebaseManager.getInstance().getFirebaseUserId();
        }

        public static FirebaseAuth getFirebaseAuth() {
            // Returns the FirebaseAuth singleton directly, not through FirebaseManager like the
            // other members.
            return FirebaseAuth.getInstance();
        }

        /**
         * Asks the backend to turn notifications on for this install; a failure reaches the
         * listener as (false, false, the error's message).
         */
        public static void enable(final NotificationToggleListener listener) {
            HashMap<String, Object> body = new HashMap<String, Object>();
            body.put("user_id", Util.getUserId());
            body.put("enable", true);
            post("/notification", body, new Reply() {
                @Override
                public void onReply(String reply, Exception error) {
                    boolean success;
                    boolean enable;
                    String message;
                    try {
                        if (error != null) {
                            // Rethrown so a network failure and a bad reply share the catch below
                            // and reach the listener the same way.
                            throw error;
                        }
                        JSONObject json = new JSONObject(reply);
                        // getBoolean throws a JSONException when the key is missing or not a
                        // boolean, which also lands in the catch; optString gives "" for a missing
                        // message.
                        success = json.getBoolean("success");
                        enable = json.getBoolean("enable");
                        message = json.optString("message");
                    } catch (Exception e) {
                        NLog.e("Notification switch failed: " + e);
                        success = enable = false;
                        message = e.getMessage();
                    }
                    // Runs on the main thread, once per call, whether the request succeeded or
                    // not.
                    listener.onNotificationToggle(success, enable, message);
                }
            });
        }

        /** Kept in preferences: the scheduled push reads it after the alarm, maybe in a new process. */
        public static void saveFirebasePushPayload(Map<String, String> payload) {
            // commit writes synchronously, so the payload is on disk before the alarm can fire.
            prefs().edit().putString(PUSH_PAYLOAD, new JSONObject(payload).toString()).commit();
        }

        public static Map<String, String> getFirebasePushPayload() {
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                // With nothing saved, "{}" parses to an empty map rather than an error.
                JSONObject json = new JSONObject(prefs().getString(PUSH_PAYLOAD, "{}"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                // A corrupt saved value yields whatever keys were read before the failure,
                // possibly none.
                NLog.e("Unable to read the saved push payload: " + e);
            }
            return map;
        }

        /**
         * Downloads the payload's image, and its large and big icons of type url, into dir as PNG
         * files and into the memory cache, named <id>_image, <id>_large_icon and <id>_big_icon.
         * FcmManager calls it once per image with the same payload, so an image already in the
         * memory cache is not fetched again.
         */
        public static void storeBitmapInCache(File dir, NotificationPayload payload) {
            // Names are prefixed with the notification id; for id 7 the files are 7_image,
            // 7_large_icon and 7_big_icon.
            int id = payload.getNotificationId();
            if (payload.getImageUrl() != null && !payload.getImageUrl().isEmpty()) {
                storeBitmap(dir, id + "_image", payload.getImageUrl());
            }
            if (payload.getLargeIconType().equalsIgnoreCase("url") && !payload.getLargeIconURL().isEmpty()) {
                storeBitmap(dir, id + "_large_icon", payload.getLargeIconURL());
            }
            if (payload.getBigIconType().equalsIgnoreCase("url") && !payload.getBigIconURL().isEmpty()) {
                storeBitmap(dir, id + "_big_icon", payload.getBigIconURL());
            }
        }

        private static void storeBitmap(File dir, String name, String url) {
            // Only the memory cache is checked, not the file: after a process restart the image is
            // downloaded again and the file overwritten.
            if (getBitmapFromMemCache(name) != null) {
                return;
            }
            // Opens a network stream on the calling thread, so this has to run off the main
            // thread.
            try (InputStream in = new java.net.URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data that is not a decodable image; then nothing
                // is written or cached.
                if (bitmap == null) {
                    NLog.e("Not an image: " + url);
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    // PNG is lossless, so the quality value 100 has no effect on it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Added to the cache only after the file was written; an IOException while writing
                // leaves both the file and the cache without it.
                addBitmapToMemoryCache(name, bitmap);
            } catch (IOException e) {
                NLog.e("Unable to cache " + url + ": " + e);
            }
        }

        public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            sMemoryCache.put(key, bitmap);
        }

        public static Bitmap getBitmapFromMemCache(String key) {
            return sMemoryCache.get(key);
        }

        /** The class named, or for "" the package's launcher activity. */
        public static Class<?> openDefaultClass(Context context, String name) {
            try {
                // An empty name resolves to the launcher activity through the package's launch
                // intent.
                if (name.isEmpty()) {
                    name = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                            .getComponent().getClassName();
                }
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                NLog.e("No class " + name);
                // Callers get null for a name that is not a class.
                return null;
            }
        }
    }
}
