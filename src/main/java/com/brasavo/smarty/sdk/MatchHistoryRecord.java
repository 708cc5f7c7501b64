package com.brasavo.smarty.sdk;

/**
 * One match the user reported through {@link MatchHistoryManager#reportMatch(boolean, long)}.
 */
public class MatchHistoryRecord {
    private long date;
    private boolean won;
    private long score;

    MatchHistoryRecord(long date, boolean won, long score) {
        this.date = date;
        this.won = won;
        this.score = score;
    }

    /**
     * @return When the server received the report, in milliseconds since the epoch.
     */
    public long getDate() {
        return date;
    }

    public boolean isWon() {
        return won;
    }

    public long getScore() {
        return score;
    }
}
