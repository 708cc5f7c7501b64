package com.brasavo.smarty.sdk;

/**
 * Which players a leaderboard summary ranks. The name is sent to the server as the summary's
 * "type", so renaming a constant changes the protocol.
 */
public enum LeaderboardSummaryType {
    /**
     * All players of the leaderboard.
     */
    GLOBAL,
    /**
     * The user and the user's buddies only.
     */
    FRIENDS
}
