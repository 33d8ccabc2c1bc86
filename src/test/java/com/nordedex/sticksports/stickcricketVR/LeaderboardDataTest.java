/*
 * Tests LeaderboardData, which turns Play Games score loads into the JSON strings the game reads.
 * S is a record whose components match LeaderboardScore's getters, and result wraps such scores
 * with a status code. The span argument 0, 1 or 2 selects the daily, weekly or all-time board
 * unless the social flag is set. Each kind is cached for composeLeaderboardsDataJSON, and error
 * statuses toast and answer "error".
 */
package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.*;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** LeaderboardData turns loaded scores into the JSON the game reads. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardDataTest {

    /**
     * The record's accessors share the names of LeaderboardScore's getters, so the record meets
     * the interface without writing methods.
     */
    record S(String getScoreHolderDisplayName, String getDisplayScore, String getDisplayRank)
            implements LeaderboardScore {}

    static Leaderboards.LoadScoresResult result(int code, LeaderboardScore... s) {
        return new Leaderboards.LoadScoresResult(new Status(code), new LeaderboardScoreBuffer(List.of(s)));
    }

    static final S ANN = new S("Ann", "120", "1"), BOB = new S("Bob", "80", "2");

    @Test
    public void allTimeScoresBecomeRanksWithUserMark() throws Exception {
        LeaderboardData d = new LeaderboardData();
        d.setUserName("Bob");
        // Span 2 without the social flag gives the all-time board; the row whose name equals the
        // set user name gets an is_user field, placed first in its JSON.
        JSONObject o = new JSONObject(d.processPendingLeaderboardResult(result(0, ANN, BOB), 2, false));
        assertEquals("alltime", o.getString("type"));
        JSONArray r = o.getJSONArray("ranks");
        assertEquals(2, r.length());
        assertEquals("{\"name\":\"Ann\",\"runs_scored\":\"120\",\"rank\":\"1\"}", r.getJSONObject(0).toString());
        assertEquals("{\"is_user\":\"true\",\"name\":\"Bob\",\"runs_scored\":\"80\",\"rank\":\"2\"}",
                r.getJSONObject(1).toString());
    }

    static String kind(String json) throws Exception { // "type:first name"
        JSONObject o = new JSONObject(json);
        return o.getString("type") + ":" + o.getJSONArray("ranks").getJSONObject(0).getString("name");
    }

    @Test
    public void eachKindIsCachedUnderItsType() throws Exception {
        LeaderboardData d = new LeaderboardData(); // no user name: nobody marked
        // Before any load a kind has no cached JSON and composes to an empty string.
        assertEquals("", d.composeLeaderboardsDataJSON(1, 0));
        // A result with status 3 is still processed as data here.
        assertEquals("weekly:Ann", kind(d.processPendingLeaderboardResult(result(3, ANN), 1, false)));
        assertEquals("daily:Bob", kind(d.processPendingLeaderboardResult(result(0, BOB), 0, false)));
        // With the social flag the result is cached as social, not under span 2, so the all-time
        // cache stays empty.
        assertEquals("social:Bob", kind(d.processPendingLeaderboardResult(result(0, BOB), 2, true)));
        assertEquals("", d.composeLeaderboardsDataJSON(2, 0)); // social load left all time empty
        assertEquals("weekly:Ann", kind(d.composeLeaderboardsDataJSON(1, 0)));
        assertFalse(d.composeLeaderboardsDataJSON(0, 0).contains("is_user"));
    }

    @Test
    public void playerRowIsTheFirstScoreAndSurvivesEmptyLoads() throws Exception {
        LeaderboardData d = new LeaderboardData();
        // Only the first score of a user result becomes the player row; later scores are ignored.
        d.processPendingUserResult(result(0, BOB, ANN));
        String row = d.topLeaderboardDataJSON;
        assertEquals("{\"name\":\"Bob\",\"runs_scored\":\"80\",\"rank\":\"2\"}", new JSONObject(row).toString());
        // An empty result keeps the previous row, the very same string instance.
        d.processPendingUserResult(result(0));
        assertSame(row, d.topLeaderboardDataJSON);
    }

    @Test
    public void errorCodesToastAndUnknownCodesAnswerNull() {
        Robolectric.buildActivity(AppActivity.class).setup();
        LeaderboardData d = new LeaderboardData();
        d.processPendingLeaderboardResult(result(0, ANN), 2, false);
        String cached = d.composeLeaderboardsDataJSON(2, 0);
        // Statuses 1, 2, 4 and 7 each toast and answer "error", leaving the cached all-time board
        // untouched.
        for (int code : new int[] {1, 2, 4, 7}) {
            assertEquals("error", d.processPendingLeaderboardResult(result(code, BOB), 2, false));
        }
        // An error on the user result also toasts, making five toasts, and the row stays null.
        d.processPendingUserResult(result(4, BOB));
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Cannot load leaderboard data.", ShadowToast.getTextOfLatestToast());
        assertNull(d.topLeaderboardDataJSON);
        // Status 5 answers null without a toast.
        assertNull(d.processPendingLeaderboardResult(result(5, BOB), 2, false));
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(cached, d.composeLeaderboardsDataJSON(2, 0));
    }
}
