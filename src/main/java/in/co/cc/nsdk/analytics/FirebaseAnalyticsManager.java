/*
 * Firebase provider behind AnalyticsCommon, kept as a lazily created singleton. init stores the
 * context, fetches the FirebaseAnalytics instance and registers a push-token observer.
 * onStartSession records the activity that enableNotification later passes as the owner of its
 * sign-in listener, so a session must start before enableNotification. enableNotification reads a
 * custom token from JSON, signs in, enables notifications while the stored flag is false, and
 * copies the user id into strUserID. The sending logEvent overloads stamp date, time, app version
 * and device id onto each event and attach strUserID.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.treasuredata.android.TDCallback;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsManager extends AnalyticsCommon {

    private static FirebaseAnalyticsManager sInstance;
    private static Context mContext = null;
    /**
     * Set only by onStartSession. enableNotification hands it to addOnCompleteListener, so a
     * session should be started before that call.
     */
    private static Activity mActivity = null;
    /**
     * Stays null until init reaches getFirebaseAnalytics. While it is null, both event-sending
     * logEvent overloads do nothing.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static String TAG = "FIREBASE";
    /**
     * Filled only after the custom-token sign-in completes. Until then, events carry a null
     * unique_user_id property and no user id is set.
     */
    private String strUserID = null;

    private FirebaseAnalyticsManager() {

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static FirebaseAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsManager();
        }
        return sInstance;
    }

    @Override
    public void init(Context context, String id, boolean enable) {
        try {
            mContext = context;
            NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
            mFirebaseAnalytics = NAZARASDK.FirebaseNSDK.getFirebaseAnalytics();
            // The observer runs later, when a token arrives. It sets firstCallSDK to true, passes
            // the token on, and only then starts Firebase auth and its state listener, so auth
            // setup waits on this callback.
            NAZARASDK.FirebaseNSDK.initFirebasePush(new FCMTokenObserver() {
                @Override
                public void onFCMTokenRefreshed(String strFCMToken) {
                    SPManager.getInstance(context.getApplicationContext()).firstCallSDK(true);
                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$ Current token sending it to NORDEDEX SDK: " + strFCMToken);
                    NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(strFCMToken);
                    NAZARASDK.FirebaseNSDK.initFirebaseAuth();
                    NAZARASDK.FirebaseNSDK.addAuthStateListener();

                }
            });

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void enableNotification(String responseFirebase) {
        try {
            // Expects a shape like {"token":{"custom_token":"..."}}. Malformed JSON or a missing
            // key throws JSONException, which is printed, and no sign-in is attempted.
            JSONObject jobj = new JSONObject(responseFirebase);
            String strAccesToken = jobj.getJSONObject("token").getString("custom_token");
            Log.e(TAG, "Custom Token received");

            // Sign-in finishes asynchronously. The listener runs on completion whether the sign-in
            // succeeded or failed.
            NAZARASDK.FirebaseNSDK.getFirebaseAuth().signInWithCustomToken(strAccesToken)
                    .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.d(TAG, "signInWithCustomToken:onComplete:" + task.isSuccessful());
                            // The toggle runs only while the stored flag is false. The flag then
                            // takes blSuccess, so a failed toggle leaves it false and the next
                            // enableNotification call tries again.
                            if (!SPManager.getInstance(mContext).getEnabledNotification()) {
                                Log.e(TAG, " /////////////////////////////////////////// Enabling Notifications |||||||||||||||||||||||||||||");
                                NAZARASDK.FirebaseNSDK.enable(new NotificationToggleListener() {
                                    @Override
                                    public void onNotificationToggle(boolean blSuccess, boolean blEnable, String strMessage) {
                                        Log.e(TAG, "onNotificationToggle() called with: success = [" + blSuccess + "], isEnable = [" + blEnable + "], error = [" + strMessage + "]");
                                        SPManager.getInstance(mContext).setEnabledNotification(blSuccess);
                                    }
                                });
                            }

                            // A failed sign-in is only logged.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "signInWithCustomToken", task.getException());
                            }

                            // Runs after a failed sign-in too, so strUserID takes whatever id the
                            // call returns at that moment.
                            strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                            Log.e(TAG, "Inside API init response :: After getting token:: Firebase User id :: " + strUserID);

                            mFirebaseAnalytics.setUserId(strUserID);

                        }
                    });

        } catch (JSONException je) {
            je.printStackTrace();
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
        try {
            mActivity = activity;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndSession(Activity activity, String message) {
    }

    @Override
    public void logEvent(String eventName) {
        if (mFirebaseAnalytics != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("date", NAZARASDK.Util.getCurrentDate());
                bundle.putString("time", NAZARASDK.Util.getCurrentTime());
                bundle.putString("app_version", NAZARASDK.Util.getAppVersion());
                bundle.putString("device_id", NAZARASDK.Util.getUserId());
                // setUserId is skipped while the id is unknown, but unique_user_id is always set
                // and receives strUserID even when it is null. Any Throwable is printed and not
                // thrown.
                if (strUserID != null) {
                    mFirebaseAnalytics.setUserId(strUserID);
                }
                mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);
                mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                mFirebaseAnalytics.logEvent(eventName, bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void logEvent(Map<String, String> params, String... event) {
        try {
            if (event != null) {
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableLog(boolean enable) {
        // enableLogBeforeInit has an empty body, so toggling logging has no effect for this
        // provider.
        enableLogBeforeInit(enable);
    }

    public static void enableLogBeforeInit(boolean enable) {
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> event) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (event != null) {
                for (Map.Entry<String, Object> pair : event.entrySet()) {
                    params.putString(pair.getKey(), (String) pair.getValue());
                }
            }
            params.putString("date", NAZARASDK.Util.getCurrentDate());
            params.putString("time", NAZARASDK.Util.getCurrentTime());
            params.putString("app_version", NAZARASDK.Util.getAppVersion());
            params.putString("device_id", NAZARASDK.Util.getUserId());
            if (strUserID != null) {
                mFirebaseAnalytics.setUserId(strUserID);
            }
            mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);
            mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    @Override
    public void logEventWithCallback(String eventName, Map<String, Object> event, TDCallback callback) {
        // No implementation for Firebase
    }

}
