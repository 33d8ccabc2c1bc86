/*
 * Turns an incoming FCM data map into an Android notification, either right away or after a delay.
 * sendPush saves the map, stores the context, replaces the payload and alarm receiver, and routes
 * on the displayWhen and advanced keys. Advanced pushes shown now go to sendPushNow, which fills a
 * NotificationPayload from the decoration and advancedAttributes JSON, caches its images and hands
 * it to CarouselNotification on the main thread. Basic pushes shown now go to sendBasicTextPush,
 * which gathers decoration parts on an AsyncTask and builds a NotificationCompat notification,
 * downloading a custom sound first when needed. Any other push goes through sendPushLater and
 * calculateDiff, which turn a 12-hour time into a delay for the alarm receiver.
 */
package in.co.cc.nsdk.fcm;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.Action;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.NotificationAction;
import in.co.cc.nsdk.fcm.payload.NotificationId;
import in.co.cc.nsdk.fcm.payload.NotificationImageGroup;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one shared instance whose fields carry state from sendPush into the private helpers it
 * calls, so those helpers depend on sendPush having set the context, payload and alarm just
 * before.
 */
public class FcmManager {

    /**
     * Created on the first getInstance call and kept for the life of the process; sendPush is an
     * instance method, so callers reach it through that accessor.
     */
    private static FcmManager fcmInstance = null;
    private static final String TAG = "MyFirebaseMessagingService | FcmManager";
    /**
     * Replaced with a new object on every sendPush and filled field by field only in sendPushNow;
     * sendBasicTextPush and sendPushLater never read it.
     */
    private NotificationPayload payload = null;
    /**
     * Static, so it is shared by every caller; init and sendPush both overwrite it, and the
     * AsyncTask, the download thread and the main-thread runnable read it later, seeing whichever
     * context was stored last.
     */
    private static Context mContext = null;
    /**
     * Recreated on every sendPush before any routing, so the scheduling branch reached from
     * sendPush finds a receiver.
     */
    private AlarmManagerBroadcastReceiver alarm;

    /**
     * Chosen in onPostExecute of sendBasicTextPush; being an instance field, it is overwritten by
     * each basic push and also reassigned by the download thread of a custom sound.
     */
    private Uri defaultSoundUri = null;

    /**
     * Get Instance
     * @return Returns ths instance of FcmManager
     */
    public static FcmManager getInstance() {
        if(fcmInstance == null)
            fcmInstance = new FcmManager();
        return fcmInstance;
    }

    /**
     * Init
     * @param context Context used by FcmManager
     */
    public static void init(Context context) { mContext = context; }

    /**
     * Sends Push
     * @param context Application Context
     * @param fcmPayload FCM Payload
     */
    public void sendPush(final Context context, Map<String, String> fcmPayload) {
        try {
            // Storing the context here as well means a push handled before init still gives the
            // helpers and async work a context to use.
            mContext = context;

            // A new payload per push stops fields from an earlier advanced push, such as image
            // URLs or deep links, from carrying over, since sendPushNow only sets fields present
            // in the JSON.
            payload = new NotificationPayload();
            alarm = new AlarmManagerBroadcastReceiver();

            Log.e(" JSON_OBJECT response ", fcmPayload.toString());

            // Values stay raw strings here; nested objects such as decoration and
            // advancedAttributes are parsed from those strings again in the helpers.
            JSONObject fcmObject = new JSONObject(fcmPayload);

            /** ##################################### check Advanced Attributes ########################### */
            NAZARASDK.FirebaseNSDK.saveFirebasePushPayload(fcmPayload);
            // displayWhen, advanced and type are all required: getString throws on a missing key
            // and the catch at the end drops the push, though by then the map has already been
            // saved above. type is only logged.
            String strDisplayWhen = fcmObject.getString("displayWhen");
            String strIsAdvanced = fcmObject.getString("advanced");
            String strType = fcmObject.getString("type");
            Log.e(TAG, "strDisplayWhen: " + strDisplayWhen);
            Log.e(TAG, "strIsAdvanced: " + strIsAdvanced);

            Log.e(TAG, "strType: " + strType);

            // Only the text "true", in any letter case, selects the advanced path; every other
            // value, including "yes" or "1", takes the basic path.
            if(strIsAdvanced.equalsIgnoreCase("true")){
                // Any displayWhen other than NOW, in any letter case, counts as a scheduled push
                // and then needs displayTime and displayMeridian as well.
                if(strDisplayWhen.equalsIgnoreCase("NOW")){
                    sendPushNow(fcmPayload);

                }else{
                    Log.e(TAG, " ******* Schedule Timer ********* Advanced variable is True");
                    String strDisplayTime = fcmObject.getString("displayTime");
                    String strDisplayMeridian = fcmObject.getString("displayMeridian");
                    Log.e(TAG, "strDisplayTime: " + strDisplayTime);
                    Log.e(TAG, "strDisplayMeridian: " + strDisplayMeridian);
                    sendPushLater(strDisplayTime, strDisplayMeridian);
                }

            }else{

                if(strDisplayWhen.equalsIgnoreCase("NOW")){
                    // The basic path reads only the decoration key; other keys are ignored, and a
                    // map without decoration shows nothing.
                    for (Map.Entry<String, String> ent : fcmPayload.entrySet()) {

                        switch (ent.getKey()) {

                            case "decoration":
                                try {
                                    // A malformed decoration string is printed and skipped here,
                                    // so it never reaches the outer catch.
                                    JSONObject jDecoration = new JSONObject(ent.getValue());
                                    sendBasicTextPush(jDecoration);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                }else{	//  Schedule Notification

                    Log.e(TAG, " ******* Schedule Timer ********* Advanced variable is False");
                    // Scheduling is the same as in the advanced branch; the decoration is not
                    // parsed on this path.
                    String strDisplayTime = fcmObject.getString("displayTime");
                    String strDisplayMeridian = fcmObject.getString("displayMeridian");
                    Log.e(TAG, "strDisplayTime: " + strDisplayTime);
                    Log.e(TAG, "strDisplayMeridian: " + strDisplayMeridian);
                    sendPushLater(strDisplayTime, strDisplayMeridian);


                }

            }


        } catch (Throwable e) {
            // Catching Throwable keeps every parsing or runtime failure inside this method; the
            // stack trace is the only trace left.
            e.printStackTrace();
        }
    }

    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    //>>>>>>>>>>>>>>>>>>>>>   SEND PUSH NOW   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private void sendPushNow(Map<String, String> fcmPayload) {

        try{

            // Stays null unless the display type is animation or animated_banner, and is stored on
            // the payload as it stands.
            ArrayList<NotificationImageGroup> notificationImageGroups = null;
            // A new list is made for each showcase entry that has buttons, so each image group
            // holds only its own actions.
            ArrayList<NotificationAction> notificationActionArrayList = null;	// will used to store actions for showcase 22
            // Collects buttons of the first showcase entry for the basic, banner and text types;
            // it is stored on the payload even when empty, which it stays for the animation types.
            ArrayList<Action> actionArrayList = new ArrayList<Action>();

            // decoration and advancedAttributes fill separate payload fields, so the map's
            // iteration order does not change the result.
            for (Map.Entry<String, String> ent : fcmPayload.entrySet()){
                switch (ent.getKey()) {
                    case "decoration":
                        try {
                            JSONObject jDecoration = new JSONObject(ent.getValue());

                            // title and subtitle are required: a missing one throws JSONException,
                            // which skips the rest of the decoration, including sound and icons.
                            payload.setTitle(jDecoration.getString("title"));
                            payload.setMessage(jDecoration.getString("subtitle"));

                            // sound, smallIcon, bigIcon and largeIcon are each optional, but when
                            // present each is an object whose type and value keys are both
                            // required.
                            if (jDecoration.has("sound")) {
                                JSONObject soundObject = jDecoration.getJSONObject("sound");
                                payload.setSoundType(soundObject.getString("type"));
                                payload.setSoundValue(soundObject.getString("value"));
                            }

                            if (jDecoration.has("smallIcon")) {
                                JSONObject smallIconObject = jDecoration.getJSONObject("smallIcon");
                                payload.setSmallIconType(smallIconObject.getString("type"));
                                payload.setSmallIconName(smallIconObject.getString("value"));
                            }

                            if (jDecoration.has("bigIcon")) {
                                JSONObject bigIconObject = jDecoration.getJSONObject("bigIcon");
                                payload.setBigIconType(bigIconObject.getString("type"));
                                payload.setBigIconURL(bigIconObject.getString("value"));
                            }

                            if (jDecoration.has("largeIcon")) {
                                JSONObject largeIconObject = jDecoration.getJSONObject("largeIcon");
                                payload.setLargeIconType(largeIconObject.getString("type"));
                                payload.setLargeIconURL(largeIconObject.getString("value"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "advancedAttributes":
                        try {
                            JSONObject advAttrib = new JSONObject(ent.getValue());

                            if (advAttrib.has("layout")) {
                                payload.setLayoutType(advAttrib.getString("layout"));
                            }

                            if (advAttrib.has("notificationType")) {
                                payload.setDisplayType(advAttrib.getString("notificationType"));
                            }

                            if (advAttrib.has("pushBackgroundColour")) {
                                payload.setPushBgColor(advAttrib.getString("pushBackgroundColour"));
                            }

                            // showcase is required; without it the exception leaves layout,
                            // display type and colour set but no images, deep links or buttons.
                            JSONArray jsonArray = advAttrib.getJSONArray("showcase");
                            JSONObject jsonObject = null;

                            // The branch taken decides what runs next: basic, banner and text read
                            // only the first showcase entry and then fall through to the deep link
                            // and button code below, while animation and animated_banner read
                            // every entry and break out before it.
                            if(payload.getDisplayType().equalsIgnoreCase("basic")	// will set image only in case of basic or banner format
                                    || payload.getDisplayType().equalsIgnoreCase("banner")
                                    || payload.getDisplayType().equalsIgnoreCase("text")) {

                                jsonObject = jsonArray.getJSONObject(0);

                                if(jsonObject.has("image")) {
                                    if(payload.getDisplayType().equalsIgnoreCase("banner")) {				//		for animated banner a list of images is set, for text & basic a single String URL
                                        // A banner keeps an image only when the layout is
                                        // animated_banner; the first image is then stored both as
                                        // the single URL and as a one-element list.
                                        if(payload.getlayoutType().equalsIgnoreCase("animated_banner")) {
                                            payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));	// this string will only be used for basic push display
                                            ArrayList<String> imagesList = new ArrayList<>();
                                            imagesList.add(jsonArray.getJSONObject(0).getString("image"));
                                            payload.setArrayListImageBitmap(imagesList);
                                            Log.d("ImageURL :: Banner :: Animated_Banner", ""+ imagesList.get(0));
                                        }

                                    } else {	// basic & Text
                                        payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
                                        Log.d("ImageURL", ""+payload.getImageUrl());
                                    }
                                }

                            } else if(payload.getDisplayType().equalsIgnoreCase("animation")
                                    || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
                                // Each showcase entry becomes one image group with an optional
                                // caption and description and a required image URL; a missing
                                // image throws and ends the parsing.
                                notificationImageGroups = new ArrayList<NotificationImageGroup>();

                                // Image groups for Showcase 22
                                for(int i = 0; i < jsonArray.length(); i++) {

                                    NotificationImageGroup notificationImageGroup = new NotificationImageGroup();
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    if(obj.has("caption")) {
                                        notificationImageGroup.setTitle(obj.getString("caption"));
                                    }

                                    if(obj.has("description")) {
                                        notificationImageGroup.setText(obj.getString("description"));
                                    }

                                    notificationImageGroup.setImageUrl(obj.getString("image"));

                                    if(obj.has("deepLink")) {

                                        // The payload holds a single deep link, so every entry
                                        // that has one overwrites the previous value and the last
                                        // such entry wins.
                                        JSONObject deepLinkObject = obj.getJSONObject("deepLink");
                                        payload.setDeepLinkType(deepLinkObject.getString("type"));
                                        payload.setDeepLinkValue(deepLinkObject.getString("value"));

                                    } else {
                                        Log.e(TAG, " Deeplink not available :: Showcase 22:: Not set from Dashboard ");
                                    }

                                    if(obj.has("buttons")) {

                                        // Reading buttons with getString and parsing it again
                                        // accepts both a nested JSON array and an array written as
                                        // a string.
                                        JSONArray actionArray = new JSONArray(obj.getString("buttons"));
                                        notificationActionArrayList = new ArrayList<NotificationAction>();
                                        for(int j = 0; j < actionArray.length(); j++) {

                                            NotificationAction notificationAction = new NotificationAction();
                                            JSONObject actionObject = actionArray.getJSONObject(j);
                                            // bTextColour, bText and bgColour are required for
                                            // each button; unlike the first-entry buttons below, a
                                            // button here is kept even when it has no deepLink.
                                            notificationAction.setColor(actionObject.getString("bTextColour"));
                                            notificationAction.setText(actionObject.getString("bText"));
                                            notificationAction.setBg_color(actionObject.getString("bgColour"));

                                            if(actionObject.has("deepLink")) {

                                                JSONObject deepLinkObject_Button = actionObject.getJSONObject("deepLink");
                                                notificationAction.setDeepLinkType(deepLinkObject_Button.getString("type"));
                                                notificationAction.setDeepLinkValue(deepLinkObject_Button.getString("value"));

                                            } else {
                                                Log.e(TAG, " Deeplink not available :: Buttons 22:: Not set from Dashboard ");
                                            }

                                            notificationActionArrayList.add(notificationAction);
                                        }
                                        notificationImageGroup.setActions(notificationActionArrayList);
                                    }

                                    notificationImageGroups.add(notificationImageGroup);
                                }
                                // Leaving the switch here skips the first-entry deep link and
                                // button code, which only the basic, banner and text types use.
                                break;
                            } else {
                                // Any other display type also stops here, keeping only layout,
                                // display type and colour from advancedAttributes.
                                break;
                            }

                            // Common Deeplink for Showcase_11 is set from here
                            if(jsonArray.getJSONObject(0).has("deepLink")){

                                JSONObject deepLinkObject = jsonArray.getJSONObject(0).getJSONObject("deepLink");
                                payload.setDeepLinkType(deepLinkObject.getString("type"));
                                payload.setDeepLinkValue(deepLinkObject.getString("value"));

                            }else{
                                Log.e(TAG, " Deeplink not available :: Showcase 11:: Not set from Dashboard ");
                            }

                            // Buttons for Showcase 11
                            if(jsonArray.getJSONObject(0).has("buttons")) {

                                // Here buttons must already be a JSON array; a string value throws
                                // and ends the advancedAttributes parsing, leaving earlier buttons
                                // in the list.
                                JSONArray jsonArray_Buttons = jsonArray.getJSONObject(0).getJSONArray("buttons");
                                for(int i = 0; i < jsonArray_Buttons.length(); i++) {

                                    Action action = new Action();
                                    JSONObject obj = jsonArray_Buttons.getJSONObject(i);
                                    action.setColor(obj.getString("bTextColour"));
                                    action.setText(obj.getString("bText"));
                                    action.setBg_color(obj.getString("bgColour"));

                                    // If Deep Link for Buttons are available then only add them to the list.
                                    if(obj.has("deepLink")) {

                                        JSONObject deepLinkObject_Button = obj.getJSONObject("deepLink");
                                        action.setDeepLinkType(deepLinkObject_Button.getString("type"));
                                        action.setDeepLinkValue(deepLinkObject_Button.getString("value"));
                                        actionArrayList.add(action);

                                    }else{
                                        Log.e(TAG, " Deeplink not available :: Buttons 11:: Not set from Dashboard ");
                                    }

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            // storing the NotificationId, actions, images in the payload instance
            int notificationId = NotificationId.getID();
            // This id names the image directory, the cached image files and the memory-cache keys
            // below, so all three stay linked to one notification.
            payload.setNotificationId(notificationId);
            payload.setActions(actionArrayList);
            payload.setImages(notificationImageGroups);

            // make a directory to load image in cache storage for displaying animation push
            File direct = mContext.getDir(notificationId + "_noti", Context.MODE_PRIVATE);
            // For id 7 the directory requested is "7_noti", private to the app, so images of
            // different notifications never share a folder.
            if (!direct.exists()) {
                direct.mkdir();
            }

            // These three types carry at most one showcase image plus icons; storeBitmapInCache
            // gets the directory and payload once for each source that is present.
            if(payload.getDisplayType().equalsIgnoreCase("banner") 		//		Load Image in Banner
                    || payload.getDisplayType().equalsIgnoreCase("basic")	//		Load Image in Basic
                    || payload.getDisplayType().equalsIgnoreCase("text")) {

                // The icon checks sit inside this test, so without an image URL the icons are not
                // cached here either.
                if(payload.getImageUrl() != null ) {	//	check if Image url is not null

                    if(!payload.getImageUrl().isEmpty())
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(direct, payload);					//	storing the image url bitmap

                    if(!payload.getLargeIconURL().isEmpty() && payload.getLargeIconType().equalsIgnoreCase("url"))
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(direct, payload);					//	storing the large icon url bitmap

                    if(!payload.getBigIconURL().isEmpty() && payload.getBigIconType().equalsIgnoreCase("url"))
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(direct, payload);					//	storing the big icon url bitmap
                }

            } else {	//		Load Images in Animation & AnimatedBanner

                // This branch handles every display type other than banner, basic and text; only
                // animation and animated_banner have image groups.
                for (int i = 0; notificationImageGroups != null && i < notificationImageGroups.size(); i++) {

                    // Image i is written to a file named id_i, for example 7_2 for the third image
                    // of notification 7; the file is opened before the download starts.
                    FileOutputStream fileOutputStream = null;
                    if (notificationImageGroups != null) {
                        try {
                            File myPath = new File(direct, payload.getNotificationId() + "_" + i);
                            fileOutputStream = new FileOutputStream(myPath);
                            Log.e(TAG, "File path ---- 1 :: " + myPath);

                            //loading bitmap in cache
                            URL url = new URL(notificationImageGroups.get(i).getImageUrl().replaceAll(" ", "%20"));
                            Bitmap bitmapImage;
                            // Spaces in the URL are encoded as %20 before it is opened; the stream
                            // is read on the calling thread and closed by try-with-resources even
                            // when decoding fails.
                            try (InputStream inputStream = (InputStream) url.getContent()) {
                                bitmapImage = BitmapFactory.decodeStream(inputStream);
                            }

                            // decodeStream returns null for data it cannot decode, and such an
                            // image is neither cached nor written. The memory-cache key equals the
                            // file name, so both are found from the same index; PNG is lossless,
                            // so the quality value 100 has no effect.
                            if (bitmapImage != null) {
                                NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(notificationId + "_" + i, bitmapImage);
                                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            }

                        } catch (Exception e) {
                            // Failures are caught per image, so one bad URL does not stop the
                            // rest; that group simply has no cached bitmap.
                            e.printStackTrace();

                        } finally {
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            //			_______________________________________________	CALL FOR ANIMATION CLASS	_____________________________________________________

            if(payload != null) {
                // The payload is taken when the runnable is posted, so a later sendPush that
                // replaces the field before it runs does not change what is shown.
                final NotificationPayload shownPayload = payload;
                // Only building and showing the notification moves to the main thread; parsing and
                // image downloads have already finished on the calling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        CarouselNotification notification = new CarouselNotification(mContext, shownPayload);
                        notification.customProgressAnimationNotification();
                    }
                });
            }


        }catch (Throwable e) {
            e.printStackTrace();
        }


    }



    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    //>>>>>>>>>>>>>>>>>>>>>   BASIC TEXT   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private void sendBasicTextPush(final JSONObject jDecoration) {
        try {
            // Decoration parts are gathered in doInBackground and handed as one array to
            // onPostExecute, which runs on the main thread and builds the notification.
            new AsyncTask<JSONObject, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(JSONObject... jDecorations) {

                    Object[] os;

                    // The result always has six slots in a fixed order: title, subtitle, small
                    // icon id, large icon, big icon, sound object.
                    if (jDecorations != null && jDecorations[0] != null) {

                        try {

                            // optString gives an empty string for a missing title or subtitle, so
                            // the notification can still appear without that text.
                            String title = jDecorations[0].optString("title");
                            String subTitle = jDecorations[0].optString("subtitle");
                            // smallIcon, largeIcon, bigIcon and sound are each optional: a missing
                            // icon gets the launcher icon or none, a missing sound the default.
                            Integer smallIcon = GeneralUtil.getResourceIdFromDecoration(mContext, jDecorations[0].optJSONObject("smallIcon"));
                            Bitmap largeIcon = GeneralUtil.getBitmapFromDecoration(mContext, jDecorations[0].optJSONObject("largeIcon"));
                            Bitmap bigIcon = GeneralUtil.getBitmapFromDecoration(mContext, jDecorations[0].optJSONObject("bigIcon"));
                            // A decoration without sound gets an object with type DEFAULT and an
                            // empty value, so onPostExecute can always read both keys.
                            JSONObject jSound = jDecorations[0].has("sound") ? jDecorations[0].getJSONObject("sound")
                                    : new JSONObject().put("type", NotificationType.DEFAULT).put("value", "");
                            os = new Object[]{title, subTitle, smallIcon, largeIcon, bigIcon, jSound};

                        } catch (Throwable e) {
                            e.printStackTrace();
                            // After any failure every slot is null; onPostExecute then throws when
                            // reading the sound object and only logs, so no notification appears.
                            os = new Object[]{null, null, null, null, null, null};
                        }

                    } else {
                        os = new Object[]{null, null, null, null, null, null};

                    }
                    return os;
                }

                @Override
                protected void onPostExecute(Object[] decorationParts) {
                    try {
                        super.onPostExecute(decorationParts);

                        // The tap target comes from openDefaultClass; CLEAR_TOP closes activities
                        // stacked above an existing instance of it instead of adding a new one.
                        Intent intent = new Intent(mContext, NAZARASDK.FirebaseNSDK.openDefaultClass(mContext, ""));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used
                        // only once.
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                                PendingIntent.FLAG_ONE_SHOT);

                        // Index 5 is the sound object; a null here, left by a failed background
                        // step, throws and ends in the catch at the bottom.
                        JSONObject obj = (JSONObject) decorationParts[5];
                        String soundType = obj.getString("type");
                        String soundValue = obj.getString("value");

                        Log.e(TAG, "soundType :: "+soundType +"    &&&    soundValue :: "+soundValue);

                        // The launcher drawable is the default large icon; it is replaced below
                        // only when index 3 holds a bitmap.
                        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
                                ViewUtil.getResId(mContext, "ic_launcher", "drawable"));

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                                .setLargeIcon(b)
                                .setContentTitle((String) decorationParts[0])
                                .setContentText((String) decorationParts[1])
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);

                        if(soundType.equalsIgnoreCase(NotificationType.DEFAULT)) {
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        } else if(soundType.equalsIgnoreCase("unique")) {
                            int res_id = ViewUtil.getResId(mContext, soundValue, "raw");
                            defaultSoundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + res_id);

                        } else {
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        }


                        // A custom sound is played from a downloaded file: if the file already
                        // exists the notification is shown at once, otherwise the file is
                        // downloaded first and the notification waits for it.
                        if(soundType.equalsIgnoreCase("custom")) {

                            // to retrieve the file name from the sound url
                            String fileUrl = soundValue.substring(soundValue.lastIndexOf("/") + 1, soundValue.length());

                            // to split the file name from its extension
                            String[] nameUrls = fileUrl.split("\\.");
                            Log.e(TAG, "File name :: "+fileUrl + "  &&  nameUrls.length :: "+nameUrls.length);


                            for (int i = 0; i < nameUrls.length; i++) {
                                Log.e(TAG, "nameUrls["+i+"] :: "+nameUrls[i]);
                            }

                            // For a value ending in /sounds/alert.mp3 the file name is alert.mp3,
                            // giving alert and .mp3; a name with no dot gets an empty extension.
                            String strFileName = nameUrls[0];
                            String fileExtention = nameUrls.length > 1 ? "." + nameUrls[1] : "";
                            if(GeneralUtil.checkFileExist(strFileName, fileExtention)) {

                                // The sound URI points at download/<name><extension> under
                                // external storage, or under the data directory when the state
                                // string is null.
                                if(Environment.getExternalStorageState() == null) {
                                    //create new file directory object
                                    defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory()
                                            + "/download/" + strFileName + fileExtention));

                                } else {
                                    defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                                            + "/download/" + strFileName + fileExtention));

                                }

                                Log.e(TAG, " .....File exists....File path :: " + defaultSoundUri);

                                notificationBuilder.setSound(defaultSoundUri);

                                if (decorationParts[2] != null && decorationParts[2] instanceof Integer) {
                                    notificationBuilder.setSmallIcon((int) decorationParts[2]);
                                }

                                if (decorationParts[3] != null && decorationParts[3] instanceof Bitmap) {
                                    notificationBuilder.setLargeIcon((Bitmap) decorationParts[3]);
                                }

                                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                // The current time in milliseconds, cut to int, gives a new id per
                                // push, so pushes add notifications instead of replacing one
                                // another.
                                int notifID = (int) System.currentTimeMillis();
                                notificationManager.notify(notifID, notificationBuilder.build());


                            } else {

                                Log.e(TAG, "GameName: "+strFileName + "  &&  Download url :: "+soundValue);

                                try {
                                    // Create request for android download manager
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));

                                    // The request uses the trimmed sound value as its URL, and the
                                    // system download manager shows its own notification when the
                                    // file is complete.
                                    request.allowScanningByMediaScanner();

                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                    // The saved name is lowercased with an English locale, so
                                    // Alert.mp3 is stored as alert.mp3 in the public Downloads
                                    // folder.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + fileExtention);

                                    //Enqueue download and save into referenceId
                                    DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                    // enqueue returns at once with an id; the thread below uses
                                    // that id to follow this one download.
                                    final long downloadId = manager.enqueue(request);

                                    // This thread polls the download manager until the download
                                    // has succeeded, failed or been removed, and posts the
                                    // notification once, on success.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {

                                            boolean downloading = true;

                                            // Each pass queries the row for downloadId and then
                                            // sleeps 500 ms, so a download taking three seconds is
                                            // seen as finished after about six passes.
                                            while (downloading) {

                                                DownloadManager.Query q = new DownloadManager.Query();
                                                q.setFilterById(downloadId);

                                                Cursor cursor = manager.query(q);
                                                // A removed download has no row; it ends the polling like a failed one.
                                                int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                                // A failed or removed download ends the thread
                                                // without a notification.
                                                if (status == DownloadManager.STATUS_FAILED) {
                                                    cursor.close();
                                                    break;
                                                }

                                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                                    downloading = false;
                                                }

                                                // On success the notification is posted from this
                                                // background thread and the loop ends after this
                                                // pass; pending, running and paused states just keep
                                                // polling.
                                                if(!downloading) {
                                                    Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");

                                                    notificationBuilder.setSound(defaultSoundUri);

                                                    if(!soundType.equalsIgnoreCase("none"))
                                                        notificationBuilder.setSound(defaultSoundUri);

                                                    if (decorationParts[2] != null && decorationParts[2] instanceof Integer) {
                                                        notificationBuilder.setSmallIcon((int) decorationParts[2]);
                                                    }

                                                    if (decorationParts[3] != null && decorationParts[3] instanceof Bitmap) {
                                                        notificationBuilder.setLargeIcon((Bitmap) decorationParts[3]);
                                                    }

                                                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                    int notifID = (int) System.currentTimeMillis();
                                                    notificationManager.notify(notifID, notificationBuilder.build());
                                                }


                                                if (Environment.getExternalStorageState() == null) {
                                                    //create new file directory object
                                                    defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory()
                                                            + "/download/" + strFileName + fileExtention));
                                                } else {
                                                    defaultSoundUri = Uri.fromFile(new File(Environment
                                                            .getExternalStorageDirectory()
                                                            + "/download/" + strFileName + fileExtention));
                                                }

                                                cursor.close();
                                                try {
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                    // An interrupt during the sleep ends the polling
                                                    // without a notification.
                                                    break;
                                                }
                                            }

                                        }
                                    }).start();


                                } catch (Exception e) {
                                    // Any exception while building or enqueuing the request is
                                    // printed and no notification is shown.
                                    System.out.println("Exception while downloading..." + e.getMessage());
                                }
                            }

                        } else {	// will set default or none sound
                            // none leaves the builder with no sound set; every other non-custom
                            // type uses the URI chosen above.
                            if(!soundType.equalsIgnoreCase("none"))
                                notificationBuilder.setSound(defaultSoundUri);

                            if (decorationParts[2] != null && decorationParts[2] instanceof Integer) {
                                notificationBuilder.setSmallIcon((int) decorationParts[2]);
                            }

                            if (decorationParts[3] != null && decorationParts[3] instanceof Bitmap) {
                                notificationBuilder.setLargeIcon((Bitmap) decorationParts[3]);
                            }

                            Log.e(TAG, " .....Sound file path :: " + defaultSoundUri);
                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            int notifID = (int) System.currentTimeMillis();
                            notificationManager.notify(notifID, notificationBuilder.build());
                        }

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        NLog.e("Unable to display notification");


                    }
                }
            }.execute(jDecoration);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //########################################## SEND PUSH LATER/SCHEDULED ################################

    /**
     * This is to display the push notification at later as mentioned in DisplayTime & DisplayMeridian fields
     * @param strDisplayTime display time in hh:mm
     * @param strDisplayMeridian display meridian (AM/PM)
     */
    private void sendPushLater(String strDisplayTime, String strDisplayMeridian) {



        try {

            // The input is parsed as a 12-hour time with English AM/PM markers, whatever the
            // device language, and reformatted as 24-hour, so "07:30" with "PM" gives "19:30".
            SimpleDateFormat sdfInput = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date dateObj = sdf.parse(strDisplayTime + " "+ strDisplayMeridian);

            System.out.println(sdf.format(dateObj) + " = " + sdfInput.format(dateObj));

            // Both times end up as HH:mm strings, so the seconds of the current time are dropped
            // before comparing.
            String scheduledTime = sdfInput.format(dateObj);
            long millisToCheckTime = System.currentTimeMillis();
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(millisToCheckTime);
            String currentTime = outputFormat.format(cal1.getTime());

            System.out.println("currentTime = " + currentTime + "  &&  scheduledTime = " + scheduledTime);
            //Now check the remaining time before showing the notification
            long remainingTime = calculateDiff(scheduledTime, currentTime);
            System.out.println("Remaining time in Milliseconds = " + remainingTime);


            // A scheduled time earlier in the day than now, or equal to it, gives zero or less and
            // nothing is scheduled; a parse failure inside calculateDiff also returns 0 and ends
            // here.
            if(remainingTime > 0) {
                if(alarm != null) {
                    // Only the delay in milliseconds is passed; this method hands the alarm no
                    // payload data.
                    alarm.setOnetimeTimer(mContext, remainingTime);
                } else {
                    Log.e(TAG, " ******** Alarm is null ********** ");
                }

            } else {
                Log.e(TAG, " ******** PUSH already Scheduled and sent********** ");
            }

        } catch (Exception e) {
            // A time or meridian that does not fit hh:mm a, such as a missing AM or PM, makes the
            // parse throw; the push is then neither shown nor scheduled.
            e.printStackTrace();
        }
    }

    /**
     * Calculate Time difference between two dates
     * @param scheduledTimeStr Scheduled Time
     * @param currentTimeStr current Time
     * @return returns difference between time in milliseconds
     */
    private long calculateDiff(String scheduledTimeStr, String currentTimeStr) {

        long differenceInMilliseconds = 0;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "HH:mm");
            // Both strings parse to the same default date, so the difference is just the gap
            // within the day: 19:30 minus 18:45 is 2,700,000 ms.
            Date d1 = simpleDateFormat.parse(currentTimeStr);
            Date d2 = simpleDateFormat.parse(scheduledTimeStr);

            // Get msec from each, and subtract.
            long diff = d2.getTime() - d1.getTime();
            // The hour, minute and second parts are only logged, so 2,700,000 ms shows as 0 hours,
            // 45 minutes and 0 seconds; the full difference is what gets returned.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;

            Log.e(TAG, "Hours: " + diffHours + "  &&&&      Mins: " + diffMinutes + "  &&&&&     Seconds: " + diffSeconds);
            return diff;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when parsing fails; the 0 returned means nothing is scheduled.
        return differenceInMilliseconds;
    }

    /**
     * Type tags for decoration entries; DEFAULT is compared case-insensitively as a sound type and
     * is the type filled in when a decoration has no sound.
     */
    public static final class NotificationType {

        public static final String URL = "URL";
        public static final String DRAWABLE = "DRAWABLE";
        public static final String URI = "URI";
        public static final String DEFAULT = "DEFAULT";
        public static final String FILE = "FILE";

    }
}
