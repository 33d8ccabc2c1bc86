/*
 * Schedules the scheduled push: setOnetimeTimer sets a one-shot wake-up alarm that broadcasts back
 * to this receiver, which then starts SchedulePushService. The same request code and intent with
 * FLAG_UPDATE_CURRENT mean a new schedule replaces a pending one, so only one is ever set.
 */
package in.co.cc.nsdk.fcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * One-time alarm for a scheduled push; when it fires, SchedulePushService shows the saved payload.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmManagerBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "Alarm received, starting SchedulePushService");
        context.startService(new Intent(context, SchedulePushService.class));
    }

    public void setOnetimeTimer(Context context, long millisFromNow) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmManagerBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Wall-clock based and wakes the device: 60000 fires one minute after now, even while
        // asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisFromNow, pendingIntent);
        Log.e(TAG, "Push scheduled in " + millisFromNow + " ms");
    }
}
