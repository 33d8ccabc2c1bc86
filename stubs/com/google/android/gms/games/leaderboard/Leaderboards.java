/* Stand-in for Google Play services' Leaderboards, which no registry serves: the result of a
   scores load, its status and scores. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.Status;

public final class Leaderboards {
    public static final class LoadScoresResult {
        private final Status status;
        private final LeaderboardScoreBuffer scores;

        public LoadScoresResult(Status status, LeaderboardScoreBuffer scores) {
            this.status = status;
            this.scores = scores;
        }

        public Status getStatus() {
            return status;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }
}
