package com.brasavo.smarty.sdk;

import java.util.List;

/**
 * A part of one leaderboard as the server ranked it: the entries around a user, best score first.
 */
public class LeaderboardSummary {
    private String leaderboardId;
    private LeaderboardSummaryType type;
    private List<Entry> entries;

    LeaderboardSummary(String leaderboardId, LeaderboardSummaryType type, List<Entry> entries) {
        this.leaderboardId = leaderboardId;
        this.type = type;
        this.entries = entries;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public LeaderboardSummaryType getType() {
        return type;
    }

    /**
     * Ordered by rank. For a FRIENDS summary the ranks count only the user and his buddies.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * One ranked player with his best score.
     */
    public static class Entry {
        private int rank;
        private String userName;
        private long score;

        Entry(int rank, String userName, long score) {
            this.rank = rank;
            this.userName = userName;
            this.score = score;
        }

        /**
         * @return 1 for the best score.
         */
        public int getRank() {
            return rank;
        }

        public String getUserName() {
            return userName;
        }

        public long getScore() {
            return score;
        }
    }
}
