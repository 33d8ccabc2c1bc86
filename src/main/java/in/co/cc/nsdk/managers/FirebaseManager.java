/*
 * Wraps Firebase Analytics and Firebase Auth so that, once a user is signed in, the device's FCM
 * token is reported as an analytics event. Every field is static, so getInstance, any directly
 * constructed instance and the static helpers all share one context, one auth listener and one
 * token state. Callers initialise analytics and then auth, supply the current token through
 * setCurrentFCMToken, and register the listener with addAuthStateListener. On sign-in the listener
 * compares that token with the copy kept in default shared preferences and decides whether to log
 * it.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;

public class FirebaseManager {

    private static final String TAG = "FirebaseManager";

    private static FirebaseAuth mAuth;
    private static FirebaseManager authInstance;
    private static Context mContext = null;
    private static FirebaseAuth.AuthStateListener mAuthListener;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static String firebaseUserId;
    /**
     * Token last supplied through setCurrentFCMToken; the auth listener reads it back and compares
     * it with the persisted copy.
     */
    private static String currentRefreshToken;

    private static FCMTokenObserver mFCMListener;

    /**
     * Public, yet every instance reads and writes the same static fields, so an extra instance
     * behaves the same as the one from getInstance.
     */
    public FirebaseManager() {}

    public static FirebaseManager getInstance() {
        if (authInstance == null) {
            authInstance = new FirebaseManager();
        }
        return authInstance;
    }

    /**
     * Only stores the context; initFireBaseAnalytics and initFireBaseAuth overwrite it with their
     * own argument.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Only stores the observer, which getmFCMListener hands back.
     */
    public void initFirebasePush(FCMTokenObserver listener) {
        mFCMListener = listener;
    }

    public void initFireBaseAnalytics(Context context) {
        mContext = context;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // setting the FirebaseAnalytics instance
        setFirebaseAnalyticsInstance(mFirebaseAnalytics);
    }

    /**
     * Builds the auth state listener but does not register it, so addAuthStateListener must
     * follow. The listener calls mFirebaseAnalytics, so initFireBaseAnalytics must have run before
     * any sign-in is reported.
     */
    public void initFireBaseAuth(Context context) {
        mContext = context;
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    Log.e(TAG, " ********************************************** Entering onAuthStateChanged() ********************************************** ");

                    Log.e(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                    // User is signed in

                    firebaseUserId =  user.getUid();
                    mFirebaseAnalytics.setUserId(firebaseUserId);
                    setFirebaseUserId(firebaseUserId);


                    // The stored token comes from default shared preferences; the in-memory one is
                    // whatever setCurrentFCMToken last set, or null if it was never called.
                    String refreshedToken = getFirebaseInstanceId(mContext);
                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$ Refreshed token loaded");
                    currentRefreshToken = getCurrentFCMToken();
                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$ Current token loaded");

                    // With no token supplied yet, nothing is saved or sent; the next auth state
                    // change runs this check again.
                    if (refreshedToken != null && currentRefreshToken != null) {

                        // A token that differs from the persisted one is saved and reported; the
                        // sent flag is not touched on this path.
                        if (!refreshedToken.equalsIgnoreCase(currentRefreshToken)) {// When Updating token
                            Log.e(TAG, " Token has changed... again sent the updated token to Firebase Analytics");

                            setFirebaseInstanceId(mContext, currentRefreshToken);

                            sendFCMTokenEvent(currentRefreshToken);

                        } else {                    // When token is not changing
                            Log.e(TAG, " Token is not yet changed ");

                            // Same token: the preference flag lets it be reported only once, and
                            // the flag is saved before the event is logged.
                            if (!isFirebaseTokenSent(mContext)) { // check if not sent yet and first time
                                Log.e(TAG, " Saving FCM token to true as sent to server ");
                                saveBooleanFirebaseToken(mContext, true); // mark the FCM token as sent

                                Log.e(TAG, " Sending FCM token to server for First time");
                                sendFCMTokenEvent(currentRefreshToken);

                            } else {
                                Log.e(TAG, " FCM token already sent to server ");
                            }
                        }

                    } else {
                        Log.e(TAG, " ............Refreshed token not called yet........... ");
                    }
                } else {
                    // User is signed out
                    Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$  onAuthStateChanged:signed_out  $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                }
            }
        };
    }

    public static FCMTokenObserver getmFCMListener() {
        return mFCMListener;
    }

    public FirebaseAuth getFirebaseAuthInstance() {
        return mAuth;
    }

    /**
     * Registering does nothing until initFireBaseAuth has created both mAuth and the listener;
     * removeAuthStateListener uses the same guard.
     */
    public void addAuthStateListener() {
        if (mAuth != null && mAuthListener != null)
            mAuth.addAuthStateListener(mAuthListener);
    }

    public void removeAuthStateListener() {
        if (mAuth != null && mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    private void setFirebaseUserId(String mFBid) {
        firebaseUserId = mFBid;
    }

    public String getFirebaseUserId() {
        return firebaseUserId;
    }

    private void setFirebaseAnalyticsInstance(FirebaseAnalytics fbAnalytics) {
        mFirebaseAnalytics = fbAnalytics;
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    /**
     * Persists the token under FCM_TOKEN_PREFS_PLAYON in the default shared preferences, a
     * different file from SPManager's; apply writes asynchronously.
     */
    public static void setFirebaseInstanceId(Context context, String InstanceId) {
        SharedPreferences preferences;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("FCM_TOKEN_PREFS_PLAYON", InstanceId);
        editor.apply();
    }

    /**
     * Returns the given default, an empty string, rather than null when no token has been saved.
     */
    public static String getFirebaseInstanceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FCM_TOKEN_PREFS_PLAYON", "");
    }

    /**
     * Flag read by isFirebaseTokenSent; it defaults to false, so a fresh install counts as not yet
     * sent.
     */
    private static void saveBooleanFirebaseToken(Context context, boolean isSent) {
        SharedPreferences preferences;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("FCM_TOKEN_BOOLEAN_PREFS_PLAYON", isSent);
        editor.apply();

    }

    private static boolean isFirebaseTokenSent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FCM_TOKEN_BOOLEAN_PREFS_PLAYON", false);
    }

    /**
     * Must be called with the FCM token before a sign-in is reported, or the auth listener saves
     * and sends nothing.
     */
    public void setCurrentFCMToken(String strCurrentToken) {
        currentRefreshToken = strCurrentToken;
    }

    private static String getCurrentFCMToken() {
        return currentRefreshToken;
    }

    /**
     * Splits the token at length/2 into two parameters, so no single value carries the whole
     * token. A 152-character token gives two 76-character halves; a 153-character one gives 76 and
     * 77. The auth listener passes only a non-null token.
     */
    private void sendFCMTokenEvent(String currentRefreshToken) {

        String val1 = currentRefreshToken.substring(0, currentRefreshToken.length() / 2);
        String val2 = currentRefreshToken.substring(currentRefreshToken.length() / 2);

        Log.e(TAG, "token.length() : " + currentRefreshToken.length());
        Log.e(TAG, "val1.length() : " + val1.length() + " && val2.length() : " + val2.length());

        Bundle params = new Bundle();
        params.putString("app_name", "DEMO APP 1");
        params.putString("platform", "android");
        params.putString("fcm_token_first", val1);
        params.putString("fcm_token_second", val2);

        // setting firebase user id
        Log.e(TAG, "************* USER_ID ********************* " + firebaseUserId);
        mFirebaseAnalytics.setUserId(firebaseUserId);


        // setting user property for firebase user id for device id
        mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

        // getting from Shared preferences if Api user create is being called for FIRST TIME

        boolean isCreateApiCalled = SPManager.getInstance(mContext).isApiCreateUserCall();

        Log.e(TAG, "Inside sendFCMTokenEvent() :: isCreateApiCalled: " + isCreateApiCalled);

        if (isCreateApiCalled) {
            System.out.println("--------------------------- Sending FCM token FIRST TIME -------------------------------------");
            // similar api call will not be called again
            SPManager.getInstance(mContext).setApiCreateUserCall(false);
            // Send firebase analytics event for the first launch token
            mFirebaseAnalytics.logEvent("First_Launch_Event_Fcm_token", params);
        } else {
            System.out.println("--------------------------- Sending UPDATED FCM token ----------------------------------------");
            // Send firebase analytics event for the updated token
            mFirebaseAnalytics.logEvent("Update_Fcm_token", params);
        }

    }

    /**
     * Passes straight through to Firebase Analytics; initFireBaseAnalytics must have run first, or
     * mFirebaseAnalytics is null.
     */
    public void logFirebaseEvent(String tag, Bundle bundle) {
        mFirebaseAnalytics.logEvent(tag, bundle);
    }


}
