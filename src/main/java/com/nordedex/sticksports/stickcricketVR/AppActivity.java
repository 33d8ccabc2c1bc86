package com.nordedex.sticksports.stickcricketVR;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.BillingSupport.util.Purchase;

import in.co.cc.nsdk.analytics.NordedexAnalytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The launcher screen. The game's native engine, which draws in it and receives the callbacks
 * below, is not part of this project: the callbacks log what they are handed.
 */
public class AppActivity extends Activity {

    private static final String TAG = "AppActivity";
    public static final String KEY_IS_APP_IN_FOREGROUND = "KEY_IS_APP_IN_FOREGROUND";

    public static AppActivity StickCricketInstance = null;
    public static boolean isGPlusCalledFromShell = false;

    /** Purchases waiting to be consumed, drained by InAppPurchasesActivity. */
    public Queue<Purchase> mConsumables = new LinkedList<Purchase>();
    public boolean mConsuming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickCricketInstance = this;
        // Must run before showToast and the ads, which use the activity it holds.
        NordedexMediationSDK.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NordedexAnalytics.getInstance().startSession(this, TAG);
    }

    @Override
    protected void onStop() {
        NordedexAnalytics.getInstance().stopSession(this, TAG);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAppInForeground(true);
    }

    @Override
    protected void onPause() {
        setAppInForeground(false);
        super.onPause();
    }

    /** LocalNotificationReceiver reads this flag to post only while the app is in the background. */
    private void setAppInForeground(boolean inForeground) {
        getApplicationContext().getSharedPreferences("AppStatus", Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_IS_APP_IN_FOREGROUND, inForeground).apply();
    }

    static void googlePlusCallBackReceived(String name, String email, String id, ArrayList<String> friendIds) {
        Log.i(TAG, "googlePlusCallBackReceived name = " + name + ", email = " + email + ", id = " + id
                + ", friends = " + friendIds);
    }

    void purchaseSuccessful(String securityKey, String sku, String receipt, String signature) {
        Log.i(TAG, "purchaseSuccessful sku = " + sku + ", receipt = " + receipt + ", signature = " + signature
                + ", security key = " + securityKey);
    }

    void purchaseFailed() {
        Log.i(TAG, "purchaseFailed");
    }
}
