package in.co.cc.nsdk.utils;

import android.util.Log;

/**
 * The SDK's log; it writes only at or above the level set through NAZARASDK.Logger.setLogLevel.
 */
public class NLog {

    private static final String TAG = "NSDK";
    private static int sLevel = Log.VERBOSE;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void e(String message) {
        if (sLevel <= Log.ERROR) {
            Log.e(TAG, message);
        }
    }
}
