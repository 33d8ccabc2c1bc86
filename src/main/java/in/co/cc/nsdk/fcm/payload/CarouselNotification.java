/*
 * Posts a parsed push under its notification id. Without image groups it posts once, using the
 * cached <id>_image, or else <id>_big_icon, as the big picture. With groups, show(i) posts frame i
 * with image <id>_i and a progress bar, then queues frame i + 1 on the main looper, each frame
 * replacing the last under the same id. Bitmaps come from the SDK memory cache, else from a file
 * in the app directory <id>_noti, and every tap target is a PendingIntent built by deepLink.
 */
package in.co.cc.nsdk.fcm.payload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a parsed push under its notification id. Payloads with image groups (animation,
 * animated_banner) show the cached images "<id>_<i>" one after another with a progress bar.
 */
public class CarouselNotification {

    private static final String TAG = "CarouselNotification";
    /**
     * Milliseconds between frames; four images show at 0, 2, 4 and 6 seconds.
     */
    private static final long FRAME_DELAY = 2000;

    private final Context context;
    private final NotificationPayload payload;
    private final int id;

    public CarouselNotification(Context context, NotificationPayload payload) {
        this.context = context;
        this.payload = payload;
        id = payload.getNotificationId();
    }

    public void customProgressAnimationNotification() {
        show(0);
    }

    /**
     * i indexes the image groups; the payload's list is read again on each frame.
     */
    private void show(final int i) {
        try {
            ArrayList<NotificationImageGroup> images = payload.getImages();
            NotificationCompat.Builder builder;
            if (images == null || images.isEmpty()) {
                Bitmap picture = cached(id + "_image");
                builder = build(payload.getTitle(), payload.getMessage(), payload.getActions(),
                        picture != null ? picture : cached(id + "_big_icon"));
            } else {
                NotificationImageGroup group = images.get(i);
                // A group's empty title or text, or null actions, fall back to the payload's own.
                builder = build(group.getTitle().isEmpty() ? payload.getTitle() : group.getTitle(),
                        group.getText().isEmpty() ? payload.getMessage() : group.getText(),
                        group.getActions() != null ? group.getActions() : payload.getActions(), cached(id + "_" + i))
                        .setProgress(images.size(), i + 1, false)
                        .setOnlyAlertOnce(true);
                // The next frame is queued only while one remains, so the last frame ends the
                // chain.
                if (i + 1 < images.size()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            show(i + 1);
                        }
                    }, FRAME_DELAY);
                }
            }
            Log.e(TAG, "Showing notification " + id + " frame " + i);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("Unable to display notification");
        }
    }

    private NotificationCompat.Builder build(String title, String text, List<? extends Action> actions, Bitmap picture) {
        // A small icon is looked up by name only when its type is drawable; 0, when not found or
        // another type, falls back to the app's icon.
        int icon = payload.getSmallIconType().equalsIgnoreCase(FcmManager.NotificationType.DRAWABLE)
                ? ViewUtil.getResId(context, payload.getSmallIconName(), "drawable") : 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setLargeIcon(cached(id + "_large_icon"))
                .setContentIntent(deepLink(AppConstants.IMAGE_DEEPLINK_ID, payload.getDeepLinkType(), payload.getDeepLinkValue(), -1));
        if (!payload.getPushBgColor().isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for a malformed colour, which the
            // catch in show handles.
            builder.setColor(Color.parseColor(payload.getPushBgColor()));
        }
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(text));
        }
        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            // Action i gets request code IMAGE_DEEPLINK_ID + 1 + i, so the first button uses base
            // + 1; distinct codes keep FLAG_UPDATE_CURRENT from overwriting another button's
            // extras.
            builder.addAction(0, action.getText(), deepLink(AppConstants.IMAGE_DEEPLINK_ID + 1 + i,
                    action.getDeepLinkType(), action.getDeepLinkValue(), i));
        }
        return builder;
    }

    /** Type "url" opens the link, otherwise the class named by the value ("" = launcher activity). */
    private PendingIntent deepLink(int requestCode, String type, String value, int index) {
        // Type url opens the link with ACTION_VIEW; any other type starts the resolved class with
        // CLEAR_TOP.
        Intent intent = type.equalsIgnoreCase("url") ? new Intent(Intent.ACTION_VIEW, Uri.parse(value))
                : new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, value)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras tell the opened screen which link, which notification and which button (-1
        // for the body) was tapped.
        intent.putExtra(AppConstants.DEEP_LINK, value)
                .putExtra(AppConstants.NOTIFICATION_ID, id)
                .putExtra(AppConstants.INDEX, index);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent but replaces its extras with these.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Bitmap cached(String name) {
        Bitmap bitmap = NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(name);
        // The file fallback returns null when the file is missing; getDir creates the directory if
        // it does not exist.
        return bitmap != null ? bitmap
                : BitmapFactory.decodeFile(new File(context.getDir(id + "_noti", Context.MODE_PRIVATE), name).getPath());
    }
}
