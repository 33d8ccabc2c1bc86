/* Stand-in for Google Play services' LeaderboardScore, which no registry serves: one entry of a
   leaderboard. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String getScoreHolderDisplayName();

    String getDisplayScore();

    String getDisplayRank();
}
