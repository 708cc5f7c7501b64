package com.brasavo.smarty.sdk;

/**
 * Totals the server computed from the matches the user reported.
 */
public class UserStatistics {
    private int gamesPlayed;
    private int gamesWon;
    private long coins;

    UserStatistics(int gamesPlayed, int gamesWon, long coins) {
        this.gamesPlayed = gamesPlayed;
        this.gamesWon = gamesWon;
        this.coins = coins;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    /**
     * @return The sum of the coins awarded for the won matches.
     */
    public long getCoins() {
        return coins;
    }
}
