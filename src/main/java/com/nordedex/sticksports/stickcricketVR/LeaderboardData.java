/*
 * Turns Play Games leaderboard score results into hand-built JSON strings.
 * processPendingLeaderboardResult formats a page of scores, caches it in one of four fields picked
 * by the social flag and time span, then has composeLeaderboardsDataJSON wrap that cache with its
 * type name. processPendingUserResult formats only the first score into topLeaderboardDataJSON.
 * setUserName must be called before a load for entries to carry is_user.
 */
package com.nordedex.sticksports.stickcricketVR;

import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONObject;

public class LeaderboardData {

	private static final String TAG = "StickCricket";

	/**
	 * One cached ranks array per leaderboard, null until its first result arrives and replaced by
	 * each later one.
	 */
	private String allTimeLeaderboardDataJSON = null;
	private String dailyLeaderboardDataJSON = null;
	private String weeklyLeaderboardDataJSON = null;
	private String socialLeaderboardDataJSON = null;

	private String userName = null;
	public String topLeaderboardDataJSON = null;

	public void setUserName(String userNameOnGPS) {
		this.userName = userNameOnGPS;
	}

	public String processPendingLeaderboardResult(Leaderboards.LoadScoresResult loadScoresResult,
			int timeSpan, boolean isSocial) {
		String loadedDataJSON = null;

		// Status codes 0 and 3 both build data; 1, 2, 4 and 7 show a toast and return "error"; any
		// other code falls through and the method returns null.
		switch (loadScoresResult.getStatus().getStatusCode()) {
		case 0:
		case 3:
			Log.v(TAG, "loadLeaderBoardsData processing result.");
			String name;
			String score;
			String rank;
			LeaderboardScoreBuffer scoresBuffer = loadScoresResult.getScores();

			// An empty buffer still yields "[\n]\n"; with two scores the text is
			// "[\n{\n...}\n,{\n...}\n]\n", with a comma prefixed to each object after the first.
			loadedDataJSON = "[" + "\n";

			for (int i = 0; i < scoresBuffer.getCount(); i++) {
				loadedDataJSON += (i == 0 ? "{" + "\n" : ","
						+ "{" + "\n");
				LeaderboardScore scoreObject = scoresBuffer.get(i);
				name = scoreObject.getScoreHolderDisplayName();
				score = scoreObject.getDisplayScore();
				rank = scoreObject.getDisplayRank();

				// Added only on an exact match with the name from setUserName, and written as the
				// string "true" rather than a JSON boolean.
				if (userName != null) {
					if (name.equals(userName)) {
						loadedDataJSON += "\"is_user\" : \"true\"," ;
					}
				}

				// Only the name is escaped and quoted by JSONObject.quote; score and rank go
				// between literal quotes as given.
				loadedDataJSON += "\"name\" : " + JSONObject.quote(name) + "," ;
				loadedDataJSON += "\"runs_scored\" : \"" + score + "\"" + ",";
				loadedDataJSON += "\"rank\" : \"" + rank + "\"";

				loadedDataJSON += "}" + "\n";
			}
			loadedDataJSON += "]" + "\n";

			// The social flag wins; otherwise 2 is stored as all time, 1 as weekly and any other
			// value as daily.
			if (isSocial) {
				Log.v(TAG,"Leaderboards: social loaded" );
				socialLeaderboardDataJSON = loadedDataJSON;
			} else if (timeSpan == 2) { // ALL_TIME
				Log.v(TAG, "Leaderboards: all time loaded");
				allTimeLeaderboardDataJSON = loadedDataJSON;
			} else if (timeSpan == 1) { // Week
				Log.v(TAG, "Leaderboards: weekly loaded");
				weeklyLeaderboardDataJSON = loadedDataJSON;
			} else {
				Log.v(TAG, "Leaderboards: daily loaded");
				dailyLeaderboardDataJSON = loadedDataJSON;
			}

			// The caller gets the wrapped object, e.g. {"type" : "weekly", "ranks" : [...]} for
			// timeSpan 1.
			loadedDataJSON = composeLeaderboardsDataJSON(timeSpan, (isSocial ? 1 : 0));

			break;

		case 1:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			loadedDataJSON = "error";
			break;
		case 2:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			loadedDataJSON = "error";
			break;
		case 4:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			loadedDataJSON = "error";
			break;
		case 7:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			loadedDataJSON = "error";
			break;

		}

		return loadedDataJSON;
	}

	public void processPendingUserResult(Leaderboards.LoadScoresResult loadPlayerResult) {
		String name;
		String score;
		String rank;
		LeaderboardScoreBuffer scoresBuffer;
		Log.v( TAG, "processPendingUserResult called with loadPlayerResult = " + loadPlayerResult.toString());
		String loadedDataJSON = "";
		switch (loadPlayerResult.getStatus().getStatusCode()) {
		case 0:
		case 3:
			Log.v(TAG, "loadLeaderBoardsData processing result.");
			scoresBuffer = loadPlayerResult.getScores();
			// An empty buffer, like a failure code, leaves the string empty, so
			// topLeaderboardDataJSON keeps its last value.
			if (scoresBuffer.getCount() > 0) {
				LeaderboardScore scoreObject = scoresBuffer.get(0);
				name = scoreObject.getScoreHolderDisplayName();
				score = scoreObject.getDisplayScore();
				rank = scoreObject.getDisplayRank();

				loadedDataJSON+="{";
				loadedDataJSON += "\"name\" : " + JSONObject.quote(name) + ",";
				loadedDataJSON += "\"runs_scored\" : \"" + score + "\"" + ",";
				loadedDataJSON += "\"rank\" : \"" + rank + "\"";
				loadedDataJSON += "}" + "\n";
			}
			break;

		case 1:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			break;
		case 2:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			break;
		case 4:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			break;
		case 7:
			NordedexMediationSDK.showToast("Cannot load leaderboard data.");
			break;

		}
		Log.v( TAG, "loadLeaderBoardsData processed user result : " + loadedDataJSON);
		if (loadedDataJSON != "") {
			topLeaderboardDataJSON = loadedDataJSON;
		}
	}

	/**
	 * loadUser 1 picks social whatever timeSpan is; otherwise 2 picks all time, 0 daily and any
	 * other value weekly.
	 */
	public String composeLeaderboardsDataJSON(int timeSpan, int loadUser) {
		String leaderboardsJSON = "";

		String ranksJSON = ""; // either one of the above, -- eg:
								// allTimeLeaderboardDataJSON
		String leaderboardTypeJSON = ""; // just the name of the leaderboard

		// concatenate the various leaderboards into a JSON string

		if (loadUser == 1) {
			leaderboardTypeJSON = "social";
			ranksJSON = socialLeaderboardDataJSON;
		} else if (timeSpan == 2) { // ALL_TIME
			leaderboardTypeJSON = "alltime";
			ranksJSON = allTimeLeaderboardDataJSON;
		} else if (timeSpan == 0) { // DAILY
			leaderboardTypeJSON = "daily";
			ranksJSON = dailyLeaderboardDataJSON;
		} else { // weekly
			leaderboardTypeJSON = "weekly";
			ranksJSON = weeklyLeaderboardDataJSON;
		}

		// A list not yet loaded gives the empty string, not an object with null ranks.
		if (ranksJSON != null) {
			leaderboardsJSON += "{" + "\n";
			leaderboardsJSON += "\"type\" : \"" + leaderboardTypeJSON + "\","
					+ "\n";
			leaderboardsJSON += "\"ranks\" : " + ranksJSON;
			leaderboardsJSON += "}" + "\n";
		}

		return leaderboardsJSON;
	}

}
