/*
 * Feeds FCM data messages into MyFirebaseMessagingService and checks the notifications posted to
 * Robolectric's shadow NotificationManager. A local HttpServer on a free loopback port serves PNGs
 * whose width comes from the path, so each image a notification shows traces back by width to the
 * URL it came from. push builds the message map, deco builds decoration JSON, and later turns a
 * minute offset into the displayTime and displayMeridian fields of a scheduled push. The tests
 * then drive the alarm, SchedulePushService and DownloadManager shadows. The default time zone and
 * locale are restored after each test because the scheduling test changes them.
 */
package in.co.cc.nsdk.fcm;

import static org.junit.Assert.*;
import static com.nordedex.sticksports.stickcricketVR.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.nordedex.sticksports.stickcricketVR.AppActivity;
import com.nordedex.sticksports.stickcricketVR.R;
import com.sun.net.httpserver.HttpServer;

import in.co.cc.nsdk.fcm.payload.NotificationId;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** FCM data messages through MyFirebaseMessagingService into FcmManager. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is created, so every check in a test reads the same shadow
     * manager.
     */
    private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Saved so tearDown can undo the time zone and locale that the scheduling test changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/w<n>" answers an n x 2 PNG, anything else 404
        server.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (p.startsWith("/w")) {
                // The number after "/w" is the width and the height is 2: "/w3" gives a 3 x 2 PNG,
                // so a bitmap 3 pixels wide proves that URL was loaded.
                ImageIO.write(new BufferedImage(Integer.parseInt(p.substring(2)), 2, BufferedImage.TYPE_INT_RGB), "png", out);
            }
            x.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // An empty body means no image, so the status is 404 and -1 declares no body;
            // otherwise the status is 200 with the exact length.
            x.sendResponseHeaders(out.size() > 0 ? 200 : 404, out.size() > 0 ? out.size() : -1);
            x.getResponseBody().write(out.toByteArray());
            x.close();
        });
        server.start();
        // Ends in a slash so tests can append paths such as "w3" directly.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private void push(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Every message starts as type push; a null value removes its key, which is how a message
        // without a type is built.
        m.put("type", "push");
        for (int i = 0; i < kv.length; i += 2) {
            // Keys and values alternate, so kv must have an even length.
            if (kv[i + 1] == null) m.remove(kv[i]); else m.put(kv[i], kv[i + 1]);
        }
        // A fresh service for each message, created but not started, handles the message directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(m));
    }

    private String deco(String title, String sound) {
        // Single-quoted JSON fields; the large icon always points at w3, so a width of 3
        // identifies it, and the sound field is left out when sound is null.
        return "{title:'" + title + "',subtitle:'S',smallIcon:{type:'drawable',value:'ic_launcher'},largeIcon:{type:'url',value:'"
                + url + "w3'},bigIcon:{type:'default',value:''}" + (sound == null ? "" : ",sound:{type:'" + sound + "',value:''}") + "}";
    }

    /** Parks the later push's saved payload for a scheduled run; minutes from now, AM/PM as sent. */
    private void later(int minutes, String... kv) {
        // Formats the target time as "hh:mm a" in English and splits it, e.g. 2 minutes after
        // 11:59 AM gives "12:01" and "PM"; English keeps the AM/PM markers whatever the default
        // locale.
        String[] t = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + minutes * 60000L)).split(" ");
        // The time fields come first, so kv can still override them.
        List<String> a = new ArrayList<>(List.of("displayWhen", "LATER", "displayTime", t[0], "displayMeridian", t[1]));
        a.addAll(List.of(kv));
        push(a.toArray(new String[0]));
    }

    private static String title(Notification n) {
        // Title and text joined by a slash, e.g. "T/S"; titled() matches on the title plus that
        // slash.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static int picture(Notification n) {
        Bitmap b = n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        // 0 when the notification has no big picture.
        return b == null ? 0 : b.getWidth();
    }

    private static Intent sent(PendingIntent p) {
        // The intent the PendingIntent wraps, which shows where a tap leads.
        return shadowOf(p).getSavedIntent();
    }

    private Notification titled(String t) {
        // The first posted notification with that title, or null.
        for (Notification n : nm.getAllNotifications()) if (title(n).startsWith(t + "/")) return n;
        return null;
    }

    @Test
    public void basicPushNowPostsDecorationWithItsSound() throws Exception {
        // a decoration without a sound gets the default one
        push("displayWhen", "NOW", "advanced", "false", "decoration", deco("NoSound", null));
        push("displayWhen", "NOW", "advanced", "false", "decoration", deco("Default", "default"));
        // The large icon is downloaded, so the test waits until both notifications are posted.
        waitFor(() -> nm.size() == 2);
        // A decoration with no sound and one with "default" both get the system default
        // notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, titled("NoSound").sound);
        Notification n = titled("Default");
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        // The small icon resolves from the drawable name, the large icon is the 3-pixel-wide w3
        // image, and a tap opens AppActivity.
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(3, n.getLargeIcon().getBitmap().getWidth());
        assertEquals(AppActivity.class.getName(), sent(n.contentIntent).getComponent().getClassName());

        push("displayWhen", "NOW", "advanced", "false", "decoration", deco("None", "none"));
        waitFor(() -> nm.size() == 3);
        // A sound of type "none" leaves the notification silent.
        assertNull(titled("None").sound);
    }

    @Test
    public void advancedPushNowPostsBasicAndAnimationUnderPayloadId() throws Exception {
        // NotificationId hands out increasing ids, so the next payload id is the current value
        // plus one.
        int id = NotificationId.getID() + 1;
        push("displayWhen", "NOW", "advanced", "true", "decoration", "{title:'T',subtitle:'S'}", "advancedAttributes",
                "{notificationType:'basic',pushBackgroundColour:'#00FF00',showcase:[{image:'" + url + "w3',deepLink:{type:'url',value:'http://d/'},"
                        + "buttons:[{bText:'Web',bTextColour:'#000000',bgColour:'#FFFFFF',deepLink:{type:'url',value:'http://b/'}},"
                        + "{bText:'Game',bTextColour:'#000000',bgColour:'#FFFFFF',deepLink:{type:'class',value:''}},"
                        + "{bText:'Dropped: no link',bTextColour:'#000000',bgColour:'#FFFFFF'}]}]}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = nm.getNotification(id);
        assertEquals("T/S", title(n));
        assertEquals(3, picture(n));
        // The downloaded image is also saved as <id>_image in an app directory named <id>_noti.
        assertTrue(new File(app.getDir(id + "_noti", 0), id + "_image").exists());
        // Background colour #00FF00 becomes the notification colour, Color.GREEN.
        assertEquals(Color.GREEN, n.color);
        assertEquals("http://d/", sent(n.contentIntent).getDataString());
        // Two actions, not three: the button without a deepLink is left out. A url link becomes
        // the intent's data, and a class link with an empty value opens AppActivity.
        assertEquals(2, n.actions.length);
        assertEquals("Web", n.actions[0].title.toString());
        assertEquals("http://b/", sent(n.actions[0].actionIntent).getDataString());
        assertEquals(AppActivity.class.getName(), sent(n.actions[1].actionIntent).getComponent().getClassName());

        // The animation showcase has two frames, w4 and w5.
        int anim = NotificationId.getID() + 1;
        push("displayWhen", "NOW", "advanced", "true", "decoration", "{title:'T',subtitle:'S'}", "advancedAttributes",
                "{notificationType:'animation',showcase:[{image:'" + url + "w4',caption:'One',buttons:[{bText:'A',bTextColour:'#000000',bgColour:'#FFFFFF'}]},{image:'" + url + "w5',caption:'Two'}]}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification f = nm.getNotification(anim);
        assertEquals("One/S", title(f));
        assertEquals(4, picture(f));
        // Progress 1 of 2 marks the first frame, whose caption replaces the title.
        assertEquals(1, f.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(2, f.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("A", f.actions[0].title.toString());
        // Advancing the main looper clock by 2 s shows the next frame under the same id.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        f = nm.getNotification(anim);
        assertEquals("Two/S", title(f));
        assertEquals(5, picture(f));
        assertEquals(2, f.extras.getInt(Notification.EXTRA_PROGRESS));
        // The second frame has no buttons, so its actions are gone.
        assertNull(f.actions);
        // Two notifications in all: the animation replaced its frame in place rather than adding
        // one.
        assertEquals(2, nm.size());
    }

    @Test
    public void laterPushSetsAlarmWhoseBroadcastPostsSavedPayload() throws Exception {
        // local time about noon, so now +-2 minutes never crosses midnight
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        Locale.setDefault(Locale.KOREA); // its own AM/PM markers, while the push sends "AM"/"PM"
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A time 2 minutes in the past sets no alarm.
        later(-2, "advanced", "false", "decoration", deco("Past", "default"));
        assertNull(alarms.peekNextScheduledAlarm());
        long now = System.currentTimeMillis();
        later(2, "advanced", "false", "decoration", deco("Later", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The hh:mm format drops the seconds, so the alarm lands between 60 and 120 seconds from
        // now; 130 leaves slack for elapsed time.
        assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() < now + 130000);
        // Firing delivers the alarm's broadcast, whose receiver starts SchedulePushService;
        // Robolectric only records started services, so the test runs it by hand.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulePushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SchedulePushService.class, started).create().startCommand(0, 1);
        waitFor(() -> nm.size() == 1);
        assertEquals("Later/S", title(nm.getAllNotifications().get(0)));
        // A saved decoration without a sound still gets the default sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getAllNotifications().get(0).sound);
    }

    @Test
    public void brokenPartsAndScheduledAdvancedPayload() throws Exception {
        // type is required: nothing shown (it would come before "Valid")
        push("type", null, "displayWhen", "NOW", "advanced", "false", "decoration", deco("NoType", "default"));
        push("displayWhen", "NOW", "advanced", "false", "decoration", deco("Valid", "default"));
        // "NoType" would have been posted before "Valid", so one notification titled Valid proves
        // it was dropped.
        waitFor(() -> nm.size() == 1);
        assertEquals("Valid/S", title(nm.getAllNotifications().get(0)));

        // an image URL that fails (404): no file, yet posted with its large icon
        // (no picture check: legacy graphics decodes a missing file to a 100x100 stand-in)
        int id = NotificationId.getID() + 1;
        // The large icon type is upper-case URL and still loads w3, while the showcase path "bad"
        // gets a 404.
        push("displayWhen", "NOW", "advanced", "true", "decoration", "{title:'Bad',subtitle:'S',largeIcon:{type:'URL',value:'" + url + "w3'}}",
                "advancedAttributes", "{notificationType:'text',showcase:[{image:'" + url + "bad'}]}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = nm.getNotification(id);
        assertEquals("Bad/S", title(n));
        assertEquals(3, n.getLargeIcon().getBitmap().getWidth());
        // The failed download leaves no saved image file.
        assertFalse(new File(app.getDir(id + "_noti", 0), id + "_image").exists());

        // the scheduled service's advanced branch posts the saved payload through CarouselNotification
        later(2, "advanced", "true", "decoration", "{title:'Sched',subtitle:'S'}", "advancedAttributes",
                "{notificationType:'basic',showcase:[{image:'" + url + "w6',buttons:[{bText:'Go',bTextColour:'#000000',bgColour:'#FFFFFF',deepLink:{type:'url',value:'http://g/'}}]}]}");
        // The id is read after later() because the parked push posts nothing yet; the service run
        // below takes the next id.
        int sid = NotificationId.getID() + 1;
        // onHandleIntent is called directly, without an alarm, to post the parked payload.
        Robolectric.buildService(SchedulePushService.class).create().get().onHandleIntent(new Intent(app, SchedulePushService.class));
        shadowOf(Looper.getMainLooper()).idle();
        n = nm.getNotification(sid);
        assertEquals("Sched/S", title(n));
        assertEquals(6, picture(n));
        // The scheduled path keeps the button's url deep link.
        assertEquals("http://g/", sent(n.actions[0].actionIntent).getDataString());

        // a display type with no image groups is posted as a plain notification
        later(2, "advanced", "true", "decoration", "{title:'Plain',subtitle:'S'}", "advancedAttributes", "{notificationType:'carousel',showcase:[]}");
        int pid = NotificationId.getID() + 1;
        Robolectric.buildService(SchedulePushService.class).create().get().onHandleIntent(new Intent(app, SchedulePushService.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Plain/S", title(nm.getNotification(pid)));
    }

    @Test
    public void customSoundDownloadPostsOnceOnSuccessAndEndsOnFailureOrRemoval() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would otherwise go unseen, so a collecting handler
        // records them; the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // downloads 0-2 for pushes shown now, 3-5 for the scheduled service: each succeeds, fails or is removed
            for (int i = 0; i < 6; i++) {
                String d = "{title:'C" + i + "',subtitle:'S',smallIcon:{type:'drawable',value:'ic_launcher'},largeIcon:{type:'default',value:''},"
                        + "bigIcon:{type:'default',value:''},sound:{type:'custom',value:'" + url + "tone" + i + ".mp3'}}";
                if (i < 3) {
                    push("displayWhen", "NOW", "advanced", "false", "decoration", d);
                } else {
                    later(2, "advanced", "false", "decoration", d);
                    Robolectric.buildService(SchedulePushService.class).create().get().onHandleIntent(new Intent(app, SchedulePushService.class));
                }
                // DownloadManager ids count from 0 in request order, so the loop index is this
                // push's download id.
                long id = i;
                waitFor(() -> shadowOf(dm).getRequest(id) != null);
                // i % 3 selects the outcome: 0 succeeds, 1 fails, 2 is removed, so downloads 0 and
                // 3 succeed, 1 and 4 fail, and 2 and 5 are removed.
                if (i % 3 == 2) {
                    dm.remove(id);
                } else {
                    shadowOf(shadowOf(dm).getRequest(id)).setStatus(i % 3 == 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                }
            }
            // Polling has ended once no thread is inside a run method of an inner class of
            // FcmManager or SchedulePushService.
            BooleanSupplier pollingEnded = () -> Thread.getAllStackTraces().keySet().stream().flatMap(t -> Arrays.stream(t.getStackTrace()))
                    .noneMatch(f -> f.getMethodName().equals("run") && f.getClassName().matches(".*\\.(FcmManager|SchedulePushService)\\$.*"));
            waitFor(pollingEnded);
            assertTrue(pollingEnded.getAsBoolean());
            // Only the successful downloads C0 and C3 are posted, once each; the set ignores their
            // order.
            assertEquals(Set.of("C0/S", "C3/S"), Set.of(title(nm.getAllNotifications().get(0)), title(nm.getAllNotifications().get(1))));
            assertEquals(2, nm.size());
            // No polling thread died with an uncaught exception.
            assertTrue(crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
