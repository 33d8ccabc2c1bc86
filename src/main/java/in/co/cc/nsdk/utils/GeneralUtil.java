/*
 * Resolves push decoration objects of the form {"type","value"} into resource ids or bitmaps, and
 * checks for downloaded files. A decoration's type is matched case-insensitively against the
 * NotificationType constants. When there is no decoration or its type is unknown, the resource-id
 * helper returns the app's launcher icon; the bitmap helper returns null for a missing decoration
 * and the launcher icon bitmap for an unknown type. A bitmap load that throws yields null after
 * being logged.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import in.co.cc.nsdk.fcm.FcmManager.NotificationType;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Helpers for push decorations: {"type","value"} icons and downloaded sound files.
 */
public class GeneralUtil {

    private static final String TAG = "GeneralUtil";

    /** Whether download/name+ext exists on external storage. */
    public static boolean checkFileExist(String name, String ext) {
        // The path is built by plain concatenation, so ext must include its dot: name "ding" with
        // ext ".mp3" gives <external storage>/download/ding.mp3.
        return new File(Environment.getExternalStorageDirectory() + "/download/" + name + ext).exists();
    }

    /** A drawable by name for type DRAWABLE, else (also with no decoration) the app's launcher icon. */
    public static Integer getResourceIdFromDecoration(Context context, JSONObject decoration) {
        // optString gives "" for a missing type, which matches no constant, so a decoration
        // without a type also falls through to the launcher icon.
        if (decoration != null && decoration.optString("type").equalsIgnoreCase(NotificationType.DRAWABLE)) {
            // If no drawable has that name, getResId yields 0 rather than the launcher icon.
            return ViewUtil.getResId(context, decoration.optString("value"), "drawable");
        }
        return context.getApplicationInfo().icon;
    }

    /** The bitmap the decoration names, or null when there is none or it can't be loaded. */
    public static Bitmap getBitmapFromDecoration(Context context, JSONObject decoration) {
        if (decoration == null) {
            return null;
        }
        String type = decoration.optString("type"), value = decoration.optString("value");
        try {
            // The URL download blocks the calling thread; try-with-resources closes the stream
            // even when decoding fails.
            if (type.equalsIgnoreCase(NotificationType.URL)) {
                try (InputStream in = new URL(value).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } else if (type.equalsIgnoreCase(NotificationType.DRAWABLE)) {
                return BitmapFactory.decodeResource(context.getResources(), ViewUtil.getResId(context, value, "drawable"));
            } else if (type.equalsIgnoreCase(NotificationType.URI)) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(value))) {
                    return BitmapFactory.decodeStream(in);
                }
            } else if (type.equalsIgnoreCase(NotificationType.FILE)) {
                return BitmapFactory.decodeFile(value);
            }
            // Reached for any other type, including an empty one, so a decoration naming nothing
            // usable still gives the launcher icon as a bitmap.
            return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load " + type + " bitmap " + value + ": " + e);
            return null;
        }
    }
}
