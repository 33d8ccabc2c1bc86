/*
 * Wraps the support library's runtime-permission calls. requestPermission hands a permission array
 * and request code to ActivityCompat, and Android later delivers the outcome to that activity's
 * onRequestPermissionsResult under the same code. isPermissionGranted reads the current state of a
 * single permission through ContextCompat. getPermissionRationale turns a permission string into a
 * short phrase, and the constants hold text that could frame such phrases.
 */
package com.nordedex.sticksports.stickcricketVR;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Utils related to permissions.
 *
 */

public class PermissionUtils {


    private static final String LINE_FEED = "\n";
    private static final String RATIONALE_DIALOG_OPENING = "Our app requires the access to: \n";
    /**
     * RATIONALE_DIALOG_CLOSING begins with LINE_FEED, so text appended after the last phrase
     * starts on its own line.
     */
    private static final String RATIONALE_DIALOG_CLOSING = LINE_FEED + "to improve your game play experience. Press OK to proceed with granting access to the app.";



    /**
     * Simple method to make the request
     * @param activity
     * @param requestId
     * @param arrRequiredPermissions
     * @param finishActivity unused
     */
    public static void requestPermission(Activity activity, int requestId, String[] arrRequiredPermissions, boolean finishActivity) {
        // A null activity or null array returns silently. No request is made, so no result ever
        // arrives for requestId.
        if(activity == null || arrRequiredPermissions == null)
            return;

        ActivityCompat.requestPermissions(activity,
                arrRequiredPermissions,
                requestId);
    }

    private static String getPermissionRationale(String strPermission) {
        // Starts empty so that a null or unlisted permission, e.g. android.permission.CAMERA,
        // returns "" and never null.
        String strPermissionRationale = "";
        if (null != strPermission)
            switch (strPermission) {
                case "android.permission.READ_PHONE_STATE":
                    strPermissionRationale = "your phone's state";
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                    strPermissionRationale = "your location";
                    break;
                case "android.permission.GET_ACCOUNTS":
                    strPermissionRationale = "your Gmail account";
                    break;
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    strPermissionRationale = "your phone's storage to save game progress";
                    break;
                case "android.permission.RECORD_AUDIO":
                    strPermissionRationale = "your microphone";
                    break;
            }


        return strPermissionRationale;
    }

    /**
     * Check if the permission is granted
     * @param context
     * @param permission
     * @return false if the permission is denied
     */
    public static boolean isPermissionGranted(Activity context, String permission)
    {
        // Only PERMISSION_GRANTED maps to true; every other state reads as not granted.
        return (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED);
    }






}
