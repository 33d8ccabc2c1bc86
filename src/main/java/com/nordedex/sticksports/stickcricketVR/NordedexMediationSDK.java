/*
 * Wraps the NAZARASDK mediation, analytics and util calls behind static methods bound to one
 * shared instance that holds the current Activity. init must run before showVideo,
 * showInterstitial or showToast, since each reaches the activity through sInstance and posts its
 * work to the UI thread. The availability checks call the SDK directly and need no init.
 * onVideoClosed and onVideoPlayed are implemented in native code.
 */
package com.nordedex.sticksports.stickcricketVR;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import in.co.cc.nsdk.NAZARASDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NordedexMediationSDK {
    public static NordedexMediationSDK sInstance = null;
    public Activity mActivity = null;

    public native static void onVideoClosed();
    public native static void onVideoPlayed();

    /**
     * Creates the shared instance once; later calls only swap in the new activity, so UI work goes
     * to the most recently initialised one.
     */
    public static void init(Activity activity) {
        if (sInstance == null) {
            sInstance = new NordedexMediationSDK();
        }
        sInstance.mActivity = activity;
    }

    public NordedexMediationSDK getsIntance() {
        return sInstance;
    }

    /**
     * Shows a video ad on the UI thread.
     */
    public static void showVideo() {
        // Posting through runOnUiThread lets this be called from any thread; the ad is shown
        // later, not before the method returns.
        sInstance.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                NAZARASDK.Mediation.showVideo();
            }
        });
    }

    /**
     * Returns true if there is any video to be played
     */
    public static boolean isVideoAvailable() {
        return NAZARASDK.Mediation.isVideoAvailable();
    }

    /**
     * Shows an interstitial ad on the UI thread.
     */
    public static void showInterstitial() {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                NAZARASDK.Mediation.showAd();
            }
        });
    }

    /**
     * Returns true if there is any ads to be played
     */
    public static boolean isAdsReady() {
        return NAZARASDK.Mediation.isAdReady();
    }

    public static void showToast(final String msg) {
        // show toast in the UI thread
        sInstance.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(sInstance.mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Needs both strings non-empty, and the params must be a JSON object whose values are all
     * strings. Parse errors are logged, not thrown. For {"level":"3"} the SDK receives level=3
     * plus user_id from the SDK's user id, which overwrites any user_id key passed in.
     */
    private static void logEvent(String a_strEventName, String a_strEventParamsJSON)
            throws JSONException {
        if (a_strEventName.isEmpty() == false && a_strEventParamsJSON.isEmpty() == false){
            try {
                JSONObject objEventParams = new JSONObject(a_strEventParamsJSON);
                if(objEventParams != null) {
                    try {
                        Map<String, String> objEventParamsMap = jsonToMap(objEventParams);
                        String strUserDeviceId = NAZARASDK.Util.getUserId();
                        objEventParamsMap.put("user_id", strUserDeviceId);
                        NAZARASDK.Analytics.TDLogEvent(a_strEventName, objEventParamsMap);

                    } catch (JSONException objException) {
                        Log.e("NSDK_Events", objException.getMessage());
                        objException.printStackTrace();
                    }

                }
            } catch (JSONException objException) {
                Log.e("NSDK_Events", objException.getMessage());
                objException.printStackTrace();
            }
        }
        else{
            Log.d("NSDK_Events", "ERROR: Invalid input argument(s) passed to logEvent");
        }
    }

    /**
     * Converts a JSON object with string values to a key value map.
     */
    private static Map<String, String> jsonToMap(JSONObject a_objJson) throws JSONException {

        Map<String, String> objMap = new HashMap<String, String>();
        Iterator<String> objKeysItr = a_objJson.keys();

        while (objKeysItr.hasNext()) {
            String strKey = objKeysItr.next();
            // Because of the cast, a non-string value such as a number or nested object throws
            // ClassCastException, which logEvent does not catch.
            String strValue = (String) a_objJson.get(strKey);
            objMap.put(strKey, strValue);
        }
        return objMap;
    }

}
