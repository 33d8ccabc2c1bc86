/*
 * Sets up process-wide SDKs once, when the application process starts. It reads analytics switches
 * and keys from string resources by name, splices them into an inline JSON config, and passes that
 * config with the app secret to NAZARASDK.init. The version and base URL overrides are applied
 * only after init. Facebook setup runs last in its own try block, so any exception there is logged
 * and startup goes on.
 */
package com.nordedex.sticksports.stickcricketVR;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.FlurryAnalyticsManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class GlobalApplication extends MultiDexApplication {

	/**
	 * Passed to NAZARASDK.App.updateVersion once init has run.
	 */
	public static final String NSDK_UPDATE_VERSION = "1.00";
	public static final String NSDK_BASE_URL = "https://gateway.sdk.example/api/v1";

	@Override
	public void onCreate() {
		super.onCreate();

		Log.v("FindME", "Application onCreate started");

		FlurryAnalyticsManager.enableLogBeforeInit(true);
		Context objApplicationContext = getApplicationContext();
		// Each lookup resolves a string resource by its name through ViewUtil.getResId, then reads
		// its text.
		String flurry_enable = getResources().getString(ViewUtil.getResId(objApplicationContext, "flurry_enable", "string"));
		String flurry_app_key = getResources().getString(ViewUtil.getResId(objApplicationContext, "flurry_app_key", "string"));
		String td_enable = getResources().getString(ViewUtil.getResId(objApplicationContext, "td_enable", "string"));
		String td_key = getResources().getString(ViewUtil.getResId(objApplicationContext, "td_key", "string"));
		String td_db_name = getResources().getString(ViewUtil.getResId(objApplicationContext, "td_db_name", "string"));
		String td_table_name = getResources().getString(ViewUtil.getResId(objApplicationContext, "td_table_name", "string"));
		String nsdk_events = getResources().getString(ViewUtil.getResId(objApplicationContext, "nsdk_events", "string"));
		String game_events = getResources().getString(ViewUtil.getResId(objApplicationContext, "game_events", "string"));

		// The enable, nsdk_events and game_events values are inserted without quotes, so their
		// resources must hold JSON literals such as true or false. The key and name values are
		// inserted inside quotes, so they must contain no double quote. For example, flurry_enable
		// "true" with flurry_app_key "abc" yields {"name":"FLURRY","enable":true,"key":"abc"} as
		// the first analytics entry.
		String initConfigJson = "{" +
				"\"packetzoom\":{" +
				"\"enable\":false," +
				"\"key\":\"xyz\"," +
				"\"key2\":\"xyza\"}," +

				"\"google\":{" +
				"\"enable\":true," +
				"\"client_id\":\"client_id\"," +
				"\"client_secret\":\"client_secret\"," +
				"\"redirect_uri\":\"https://developers.google.com\"," +
				"\"scope\":\"https://www.googleapis.com\"}," +

				"\"analytics\":[" +
				"{" +
				"\"name\":\"FLURRY\"," +
				"\"enable\":" + flurry_enable + "," +
				"\"key\":\"" + flurry_app_key + "\"" +
				"}," +
				"{" +
				"\"name\":\"TREASUREDATA\"," +
				"\"enable\":" + td_enable + "," +
				"\"databaseName\":\"" + td_db_name + "\"," +
				"\"tableName\":\"" + td_table_name + "\"," +
				"\"key\":\"" + td_key + "\"," +
				"\"nsdk_events\":" + nsdk_events + "," +
				"\"game_events\":" + game_events +
				"}," +
				"{" +
				"\"name\": \"FIREBASE\"," +
				"\"enable\": true," +
				"\"key\": \"xyz\"," +
				"\"nsdk_events\": true," +
				"\"game_events\": true" +
				"}" +
				"]," +
				"\"ad\":{" +
				"\"incentive\":[" +
				"{" +
				"\"name\":\"sequential\"," +
				"\"sequential\":true," +
				"\"enable\":true," +
				"\"cache_top_priority\":true," +
				"\"retry_video\":4," +
				"\"retry_interstitial\":4" +
				"}" +
				"]" +
				"}," +
				"\"push\":[" +
				"{" +
				"\"name\":\"gcm\"," +
				"\"enable\":true," +
				"\"sender_id\":\"YOUR_GCM_SENDER_ID\"," +
				"\"server_key\":\"YOUR_GCM_SERVER_KEY\"" +
				"}" +
				"]," +
				"\"game\":{}," +
				"\"leaderboard\":[]" +
				"}";

		NAZARASDK.Logger.setLogLevel(Log.INFO);
		HashMap<String, String> map = new HashMap<String, String>();
		String app_secret = getResources().getString(ViewUtil.getResId(objApplicationContext, "app_secret", "string"));
		Log.e("NSDK", "====== Application app_secret loaded");
		// The map carries two entries into init: the secret under its header-style key and the
		// JSON under AppConfig_INITIAL_CONFIG.
		map.put("x-nordedex-app-secret-key", app_secret);
		map.put("AppConfig_INITIAL_CONFIG", initConfigJson);
		NAZARASDK.init(this, map);
		// Runs after init, so it changes the SDK that init has just set up.
		NAZARASDK.App.updateVersion(NSDK_UPDATE_VERSION);
		NAZARASDK.URL.changeBaseURL(NSDK_BASE_URL);

		//Initiallise facebook
		try {
			// sdkInitialize comes before the logger is created and the app is activated. Debug
			// mode and APP_EVENTS logging are switched on only after the activation event has been
			// logged.
			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			AppEventsLogger.activateApp(this);
			logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);

			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}catch (Exception e)
		{
			Log.e("NSDK", "Excpetion in facebook "+ e.toString());
		}
	}
}
