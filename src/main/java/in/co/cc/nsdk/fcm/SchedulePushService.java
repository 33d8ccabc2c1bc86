/*
 * Turns a stored Firebase push payload into a device notification on a background worker. Each
 * intent reads the payload map from FirebaseNSDK; when its "advanced" entry is "true", the
 * "decoration" and "advancedAttributes" JSON entries are parsed into a NotificationPayload, its
 * images are cached under a private per-notification directory, and a CarouselNotification is
 * built on the main thread. Otherwise only "decoration" is used: an AsyncTask loads text, icons
 * and sound settings in the background, then onPostExecute builds a plain NotificationCompat
 * notification, possibly after downloading a custom sound file through DownloadManager. The
 * payload and defaultSoundUri fields carry state between these steps.
 */
package in.co.cc.nsdk.fcm;

import android.app.DownloadManager;
import android.app.IntentService;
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
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so schedulePush
 * may block on network downloads; the work it hands to the main thread or to an AsyncTask runs
 * after that call has returned.
 */
public class SchedulePushService extends IntentService {
	private static final String TAG = "SchedulePushService" ;
	/**
	 * Rebuilt at the start of every advanced push; the main-thread runnable reads it only through
	 * the final copy taken before posting.
	 */
	NotificationPayload payload = null;
	/**
	 * Sound chosen in onPostExecute; the custom-sound polling thread reassigns it to the download
	 * path while it polls.
	 */
	private Uri defaultSoundUri = null;
	
	public SchedulePushService() {
		super("SchedulePushService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e(TAG, "********** Entered SchedulePushService ******");
		schedulePush(intent);
	}

	/**
	 * The payload is read from FirebaseNSDK, not from the intent; the intent is kept only so it
	 * can be passed to stopService later. Any failure, including a payload with no "advanced" key
	 * (getString throws), lands in the final catch and ends the intent without a notification.
	 */
	private void schedulePush(final Intent intent) {
		try {
			payload = new NotificationPayload();
			Map<String, String> fcmPayloadMap = NAZARASDK.FirebaseNSDK.getFirebasePushPayload();
			JSONObject fcm_object = new JSONObject(fcmPayloadMap);
			String strIsAdvanced = fcm_object.getString("advanced");
			if(strIsAdvanced.equalsIgnoreCase("true")){
				Log.e(" JSON_OBJECT response ", fcmPayloadMap.toString());
				ArrayList<Action> actionArrayList = new ArrayList<>();
				ArrayList<NotificationImageGroup> notificationImageGroups = null ;
	
				// The two cases write separate payload fields, so the map's iteration order does
				// not change the result; keys other than these two are ignored.
				for (Map.Entry<String, String> me : fcmPayloadMap.entrySet()) {
					switch (me.getKey()) {
						case "decoration":
	
							// A malformed decoration entry is logged and skipped, but fields set
							// before the failing key stay set, e.g. the title is kept when
							// "subtitle" is missing.
							try {
								JSONObject jsonObject = new JSONObject(me.getValue());
								payload.setTitle(jsonObject.getString("title"));
								payload.setMessage(jsonObject.getString("subtitle"));
	
	
								// Sound and the three icons are optional, but each object that is
								// present must hold both "type" and "value".
								if (jsonObject.has("sound")) {
									JSONObject soundObject = jsonObject.getJSONObject("sound");
									payload.setSoundType(soundObject.getString("type"));
									payload.setSoundValue(soundObject.getString("value"));
								}
	
								if (jsonObject.has("smallIcon")) {
									JSONObject object = jsonObject.getJSONObject("smallIcon");
									payload.setSmallIconType(object.getString("type"));
									payload.setSmallIconName(object.getString("value"));
								}
	
								if (jsonObject.has("bigIcon")) {
									JSONObject object = jsonObject.getJSONObject("bigIcon");
									payload.setBigIconType(object.getString("type"));
									payload.setBigIconURL(object.getString("value"));
								}
	
								if (jsonObject.has("largeIcon")) {
									JSONObject object = jsonObject.getJSONObject("largeIcon");
									payload.setLargeIconType(object.getString("type"));
									payload.setLargeIconURL(object.getString("value"));
								}
	
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
	
							break;
						case "advancedAttributes":
	
							try {
								JSONObject jsonObject = new JSONObject(me.getValue());
	
								if (jsonObject.has("layout")) {
									payload.setLayoutType(jsonObject.getString("layout"));
								}
								if (jsonObject.has("notificationType")) {
									payload.setDisplayType(jsonObject.getString("notificationType"));
								}
								if (jsonObject.has("pushBackgroundColour")) {
									payload.setPushBgColor(jsonObject.getString("pushBackgroundColour"));
								}
								// showcase is required; without it the JSONException skips the
								// rest of this entry, leaving layout, type and colour already set.
								JSONArray jsonArray = jsonObject.getJSONArray("showcase");
	
								// Single-slide types use only the first showcase element, which
								// must exist or getJSONObject(0) throws.
								if(payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("banner")
										|| payload.getDisplayType().equalsIgnoreCase("text")){
	
									if(jsonArray.getJSONObject(0).has("image")){
										payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
										Log.d("ImageURL", ""+payload.getImageUrl());
									}
	
									if(jsonArray.getJSONObject(0).has("deepLink")){
										JSONObject deepLinkObj = jsonArray.getJSONObject(0).getJSONObject("deepLink");
										payload.setDeepLinkType(deepLinkObj.getString("type"));
										payload.setDeepLinkValue(deepLinkObj.getString("value"));
									} else {
										Log.e(TAG,  " Deeplink not available :: Showcase 11:: Not set from Dashboard ");
									}
	
									// Only buttons carrying a deepLink become actions; the rest
									// are logged and dropped, so three buttons of which one has a
									// link yield one Action.
									if (jsonArray.getJSONObject(0).has("buttons")) {
										JSONArray jsonArray_Buttons = jsonArray.getJSONObject(0).getJSONArray("buttons");
										for (int i = 0; i < jsonArray_Buttons.length(); i++) {
	
											Action action = new Action();
											JSONObject obj = jsonArray_Buttons.getJSONObject(i);
											action.setColor(obj.getString("bTextColour"));
											action.setText(obj.getString("bText"));
											action.setBg_color(obj.getString("bgColour"));
	
											if (obj.has("deepLink")) {
												JSONObject btnDeepLinkObj = obj.getJSONObject("deepLink");
												action.setDeepLinkType(btnDeepLinkObj.getString("type"));
												action.setDeepLinkValue(btnDeepLinkObj.getString("value"));
	
												actionArrayList.add(action);
											} else {
												Log.e(TAG,  " Deeplink not available :: Buttons 11:: Not set from Dashboard ");
											}
										}
									}
								}
								else if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")){
									// Animated types turn every showcase element into an image
									// group, and each element must have an "image" key.
									notificationImageGroups = new ArrayList<>();
									ArrayList<NotificationAction> notificationActionArrayList = null;
	
									for (int i = 0; i < jsonArray.length(); i++) {
										NotificationImageGroup notificationImageGroup = new NotificationImageGroup();
										JSONObject obj = jsonArray.getJSONObject(i);
	
										if (obj.has("caption")) {
											notificationImageGroup.setTitle(obj.getString("caption"));
										}
	
										if (obj.has("description")) {
											notificationImageGroup.setText(obj.getString("description"));
										}
	
										notificationImageGroup.setImageUrl(obj.getString("image"));
	
										// Each slide's deepLink overwrites the payload-level one,
										// so the last slide that has a link decides where the
										// notification opens.
										if(obj.has("deepLink")){
											JSONObject deepLinkObj = obj.getJSONObject("deepLink");
											payload.setDeepLinkType(deepLinkObj.getString("type"));
											payload.setDeepLinkValue(deepLinkObj.getString("value"));
										} else {
											Log.e(TAG,  " Deeplink not available :: Showcase 22:: Not set from Dashboard ");
										}
	
										if(obj.has("buttons")){
											// The buttons array is read as its JSON text and
											// parsed again. Unlike the single-slide case, every
											// button is kept here with or without a deepLink, and
											// each slide gets its own new list.
											JSONArray actionArray = new JSONArray(obj.getString("buttons"));
	
											notificationActionArrayList = new ArrayList<>();
											for (int j = 0; j < actionArray.length(); j++) {
												NotificationAction notificationAction = new NotificationAction();
												JSONObject actionObject = actionArray.getJSONObject(j);
												notificationAction.setColor(actionObject.getString("bTextColour"));
												notificationAction.setText(actionObject.getString("bText"));
												notificationAction.setBg_color(actionObject.getString("bgColour"));
	
												if(actionObject.has("deepLink")){
													JSONObject btnDeepLinkObj = actionObject.getJSONObject("deepLink");
													notificationAction.setDeepLinkType(btnDeepLinkObj.getString("type"));
													notificationAction.setDeepLinkValue(btnDeepLinkObj.getString("value"));
												} else {
													Log.e(TAG,  " Deeplink not available :: Buttons 22:: Not set from Dashboard ");
												}
												notificationActionArrayList.add(notificationAction);
											}
											notificationImageGroup.setActions(notificationActionArrayList);
										}
										notificationImageGroups.add(notificationImageGroup);
									}
								}
	
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
	
							break;
					}
	
				}
	
				// The id ties together the payload, its private cache directory and the per-image
				// cache keys.
				final int id = NotificationId.getID();
	
				payload.setNotificationId(id);
				payload.setActions(actionArrayList);
				payload.setImages(notificationImageGroups);
	
				// Files for this notification go to an app-private directory keyed by the id, so
				// images of different notifications cannot overwrite each other.
				final File directory = getApplicationContext().getDir(id + "_noti", Context.MODE_PRIVATE);
				if (!directory.exists()) {
					directory.mkdir();
				}

			/*For the basic push types cache the single image and icons, otherwise download and cache every showcase image (animation types only).*/

				if(payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("text")){
					// Caching happens only when an image URL is present; the icon checks sit
					// inside this test, so a push with icons but no image caches nothing.
					// storeBitmapInCache receives the whole payload on each call.
					if(payload.getImageUrl() != null ){
						if(!payload.getImageUrl().isEmpty()){
							NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory,payload);
						}
						if(!payload.getLargeIconURL().isEmpty() && payload.getLargeIconType().equalsIgnoreCase("url")){
							NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory,payload);
						}
						if(!payload.getBigIconURL().isEmpty() && payload.getBigIconType().equalsIgnoreCase("url")){
							NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory,payload);
						}
					}
				}else {
					// Each showcase image is downloaded, decoded and kept twice, in the memory
					// cache and as a PNG file, both keyed id_index, e.g. 42_0 and 42_1 for a
					// two-slide push with id 42.
					for (int i = 0; notificationImageGroups != null && i < notificationImageGroups.size(); i++) {

						if (notificationImageGroups != null) {
							FileOutputStream fos = null;
							try {
								File myPath = new File(directory, payload.getNotificationId() + "_" + i);
								try {
									fos = new FileOutputStream(myPath);

									Log.e(TAG, "File path ---- 1 :: " + myPath);
									NotificationImageGroup group = notificationImageGroups.get(i);
									Bitmap bitmap;
									// getContent on an http(s) URL yields an InputStream;
									// try-with-resources closes it whether or not decoding
									// succeeds.
									try (InputStream in = (InputStream) new URL(group.getImageUrl()).getContent()) {
										bitmap = BitmapFactory.decodeStream(in);
									}

									// decodeStream returns null for data that is not an image;
									// such a slide is left with an empty file and no memory-cache
									// entry.
									if (bitmap != null) {
										NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap);
										bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
									}
								} catch (Exception e) {
									// A failed download or decode affects only this slide; the
									// loop continues with the next index.
									e.printStackTrace();
								}
							} finally {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// The notification is shown on the main thread from a final copy of the payload,
				// so a later intent that replaces the payload field cannot change what this
				// runnable shows.
				if (payload != null) {
					final NotificationPayload shownPayload = payload;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CarouselNotification notification = new CarouselNotification(getApplicationContext(), shownPayload);
							notification.customProgressAnimationNotification();
							Log.e(TAG, "********** Closing SchedulePushService ******");
	
							// Passing the original intent to stopService asks the system to stop
							// this service once the notification has been posted.
							stopService(intent);
						}
					});
				}
			} else {
				// Non-advanced pushes use only the decoration entry; every other key is ignored.
				for (Map.Entry<String, String> me : fcmPayloadMap.entrySet()) {
					switch (me.getKey()) {
						case "decoration":
							try {
								JSONObject jsonObject = new JSONObject(me.getValue());
								sendBasicTextPush(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Loads the decoration parts off the main thread, then builds and posts the notification in
	 * onPostExecute. The six-slot array passed between the two steps is ordered title, subtitle,
	 * small icon id, large icon, big icon, sound object.
	 */
	private void sendBasicTextPush(final JSONObject jDecoration) {
		try {
			new AsyncTask<JSONObject, Void, Object[]>() {
				// Never returns null: on missing input or any failure, all six slots are null.
				protected Object[] doInBackground(final JSONObject... params) {
					Object[] os = null;
	
			/*=========================== Load decoration values and icon bitmaps ===================*/
					if (params != null && params[0] != null) {
						try {
							// optString yields an empty string for an absent key, so a missing
							// title shows as blank instead of failing.
							String title = params[0].optString("title");
							String subtitle = params[0].optString("subtitle");
							// Each part is optional: a missing icon gets the launcher icon or none, a missing sound the default.
							Integer smallIcon = GeneralUtil.getResourceIdFromDecoration(SchedulePushService.this, params[0].optJSONObject("smallIcon"));
							Bitmap largeIcon = GeneralUtil.getBitmapFromDecoration(SchedulePushService.this, params[0].optJSONObject("largeIcon"));
							Bitmap bigIcon = GeneralUtil.getBitmapFromDecoration(SchedulePushService.this, params[0].optJSONObject("bigIcon"));
							// A missing sound object becomes type "default" with an empty value,
							// so onPostExecute always finds both keys.
							JSONObject soundObj = params[0].has("sound") ? params[0].getJSONObject("sound")
									: new JSONObject().put("type", "default").put("value", "");
							os = new Object[]{title, subtitle, smallIcon, largeIcon, bigIcon, soundObj};
						} catch (Throwable t) {
							t.printStackTrace();
							os = new Object[]{
									null,
									null,
									null,
									null,
									null,
									null,
							};
						}
					} else {
						os = new Object[]{
								null,
								null,
								null,
								null,
								null,
								null,
						};
					}
					return os;
				}
	
	
				/*After images loaded with text, now set data in the
				 * objects which handles push showing events
				 */
		
				@Override
				protected void onPostExecute(Object[] decorationParts) {
					// If doInBackground failed, slot 5 is null and reading the sound throws, so
					// the outer catch logs the error and nothing is posted.
					try {
						super.onPostExecute(decorationParts);
						// Tapping opens the class that openDefaultClass returns for an empty
						// argument; CLEAR_TOP closes activities above an existing instance in the
						// task, and FLAG_ONE_SHOT lets the PendingIntent fire only once.
						Intent intent = new Intent(SchedulePushService.this, NAZARASDK.FirebaseNSDK.openDefaultClass(SchedulePushService.this, ""));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pIntent = PendingIntent.getActivity(SchedulePushService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			
						JSONObject soundObj = (JSONObject) decorationParts[5];
	
						String soundType = soundObj.getString("type");
						String soundValue = soundObj.getString("value");
	
						Log.e(TAG, "soundType :: " + soundType + "    &&&    soundValue :: " + soundValue);
						// The launcher icon is the default large icon; a decoded largeIcon from
						// the payload replaces it further down.
						Bitmap b = BitmapFactory.decodeResource(getResources(), ViewUtil.getResId(SchedulePushService.this,"ic_launcher","drawable"));
						NotificationCompat.Builder builder = new NotificationCompat.Builder(SchedulePushService.this)
								.setLargeIcon(b)
								.setContentTitle((String) decorationParts[0])
								.setContentText((String) decorationParts[1])
								.setAutoCancel(true)
								.setContentIntent(pIntent);
			
						// Type selects the base sound: "unique" points at a raw resource named by
						// the value, while anything else, including "custom" and "none", starts
						// from the system notification tone.
						if(soundType.equalsIgnoreCase("default")){
							defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						}
						else if (soundType.equalsIgnoreCase("unique")){
							int resId = ViewUtil.getResId(SchedulePushService.this, soundValue, "raw");
							defaultSoundUri = Uri.parse("android.resource://" + SchedulePushService.this.getPackageName() + "/" + resId);
						}
						else{
							defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						}
			
						/*
						 * Custom sound: the value is a URL; the last path segment is split
						 * into file name and extension, e.g. "tone.mp3" -> "tone", ".mp3".
						 */
			
						if (soundType.equalsIgnoreCase("custom")){
				
							String name = soundValue.substring(soundValue.lastIndexOf("/") + 1, soundValue.length());
							String[] nameUrls = name.split("\\.");
							Log.e(TAG, "File name :: " + name + "  &&  nameUrls.length :: " + nameUrls.length);
			
							for(int i = 0; i < nameUrls.length; i++){
								Log.e(TAG, "nameUrls[" + i + "] :: " + nameUrls[i]);
							}
							
							String strFileName = nameUrls[0];
							String extension = nameUrls.length > 1 ? "." + nameUrls[1] : "";
		
							// When the file is already on disk, the notification is posted at once
							// with that file as its sound; otherwise the file is downloaded first
							// and the notification is posted only if the download succeeds.
							boolean mp3ExistsLocal = GeneralUtil.checkFileExist(strFileName, extension);
				
							if (mp3ExistsLocal){
								// The data directory is the fallback only when
								// getExternalStorageState returns null; any state string selects
								// external storage.
								if (Environment.getExternalStorageState() == null){
									defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
								} else {
									defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
								}
								Log.e(TAG, " .....File exists....File path :: " + defaultSoundUri);
								builder.setSound(defaultSoundUri);
						
								if (decorationParts[2] != null && decorationParts[2] instanceof Integer) {
									builder.setSmallIcon((Integer) decorationParts[2]);
								}
						
								if (decorationParts[3] != null && decorationParts[3] instanceof Bitmap) {
									builder.setLargeIcon((Bitmap) decorationParts[3]);
								}

								NotificationManager notificationManager = (NotificationManager) SchedulePushService.this.getSystemService(Context.NOTIFICATION_SERVICE);
								// The low 32 bits of the current time serve as the id, so
								// notifications posted in different milliseconds get separate ids
								// and do not replace each other.
								int notifID = (int) System.currentTimeMillis();
								notificationManager.notify(notifID, builder.build());
				
							} else {
								Log.e(TAG, "GameName: " + strFileName + "  &&  Download url :: " + soundValue);
								final DownloadManager manager;
					
								try {
									// A non-http(s) sound URL makes the Request constructor throw;
									// the catch below prints it and nothing is posted.
									DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
									request.allowScanningByMediaScanner();
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
									// The file name is lowercased with Locale.ENGLISH so that
									// device locale rules, such as the Turkish dotted i, cannot
									// change it.
									request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + extension);
									manager = (DownloadManager) SchedulePushService.this.getSystemService(Context.DOWNLOAD_SERVICE);
									final long downloadId = manager.enqueue(request);
						
									// DownloadManager works in the background, so a separate
									// thread polls its status every 500 ms instead of blocking the
									// main thread.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											boolean downloading = true;
									
											while (downloading) {
												DownloadManager.Query q = new DownloadManager.Query();
												q.setFilterById(downloadId);
								
												// Each poll opens a new cursor, and every exit path,
												// whether failure, success or interrupt, closes it
												// before leaving.
												Cursor cursor = manager.query(q);
												// A removed download has no row; it ends the polling like a failed one.
												int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
												if (status == DownloadManager.STATUS_FAILED) {
													cursor.close();
													break;
												}
												
												if (status == DownloadManager.STATUS_SUCCESSFUL) {
													downloading = false;
												}
												
												// Posted once, when the download has succeeded.
												if (!downloading){
													Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
		
													builder.setSound(defaultSoundUri);
													
													if (!soundType.equalsIgnoreCase("none")) {
														builder.setSound(defaultSoundUri);
													}
												
													if (decorationParts[2] != null && decorationParts[2] instanceof Integer) {
														builder.setSmallIcon((Integer) decorationParts[2]);
													}

												
													if (decorationParts[3] != null && decorationParts[3] instanceof Bitmap) {
														builder.setLargeIcon((Bitmap) decorationParts[3]);
													}
			
													NotificationManager notificationManager = (NotificationManager) SchedulePushService.this.getSystemService(Context.NOTIFICATION_SERVICE);
													int notifID = (int) System.currentTimeMillis();
													notificationManager.notify(notifID, builder.build());
												}
										
										// After each poll, the sound URI points at the expected
										// download path, built the same way as for an existing
										// file.
										if (Environment.getExternalStorageState() == null){
											defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
										} else {
											defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
										}
	
										cursor.close();
										try {
											// An interrupt ends polling without posting the
											// notification.
											Thread.sleep(500);
										} catch (InterruptedException e) {
											break;
										}
									}
								}
							}).start();
				} catch (Exception e) {
					System.out.println("Exception while downloading..." + e.getMessage());
				}
			}
		}else{
			// Non-custom sounds are posted immediately, and type "none" leaves the builder without
			// any sound.
			if (!soundType.equalsIgnoreCase("none")) {
				builder.setSound(defaultSoundUri);
			}
						
			if (decorationParts[2] != null && decorationParts[2] instanceof Integer) {
				builder.setSmallIcon((Integer) decorationParts[2]);
			}
						
			if (decorationParts[3] != null && decorationParts[3] instanceof Bitmap) {
				builder.setLargeIcon((Bitmap) decorationParts[3]);
			}
			Log.e(TAG, " .....Sound file path :: " + defaultSoundUri);
			NotificationManager notificationManager = (NotificationManager) SchedulePushService.this.getSystemService(Context.NOTIFICATION_SERVICE);
			int notifID = (int) System.currentTimeMillis();
			notificationManager.notify(notifID, builder.build());
			}
		} catch (final Throwable t) {
			t.printStackTrace();
			NLog.e("Unable to display notification");
		}
	}
	}.execute(jDecoration);
	} catch (final Throwable t) {
	// Failures while creating or starting the AsyncTask are only printed.
	t.printStackTrace();
	}
	}

}
