package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Submits scores to the leaderboards of the game and reads summaries of them. The leaderboards
 * themselves are kept by the server, which knows their identifiers and keeps each user's best
 * score per leaderboard.
 */
public class LeaderboardManager {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final String REQUEST_NAME_SUBMIT_SCORE = "leaderboard.submitScore";
    private static final String REQUEST_NAME_GET_SUMMARY = "leaderboard.getSummary";


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Smarty smarty;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    LeaderboardManager(Smarty smarty) {
        this.smarty = smarty;
    }


    // ****************************************************************
    // * LEADERBOARD METHODS
    // ****************************************************************

    /**
     * Submits a score of the current user. A score lower than the user's best one is accepted but
     * does not change the leaderboard.
     *
     * @param leaderboardId Identifier of the leaderboard.
     * @param score         Score to submit.
     * @return Pending result which fails with {@link Error#LEADERBOARD_UNKNOWN} for an identifier
     * the server does not know.
     */
    public PendingResult<Void> submitScore(String leaderboardId, long score) {
        ISFSObject params = new SFSObject();
        params.putUtfString("leaderboard", leaderboardId);
        params.putLong("score", score);

        Request request = new Request(REQUEST_NAME_SUBMIT_SCORE, params);

        RequestTask<Void> submitTask = new RequestTask<>(request, smarty.getRequestSender(), RequestTask.NO_RESULT);

        return smarty.getTaskManager().runTask(submitTask);
    }

    /**
     * Gets the entries of a leaderboard around a user: up to {@code futureLength} entries ranked
     * just above the user, the user's own entry and up to {@code pastLength} entries just below.
     * For a user with no score yet the summary holds the top {@code futureLength + pastLength + 1}
     * entries.
     *
     * @param leaderboardId Identifier of the leaderboard.
     * @param futureLength  Maximum number of entries above the user.
     * @param pastLength    Maximum number of entries below the user.
     * @param type          Which players are ranked.
     * @param user          Name of the user, or {@code null} for the current user.
     * @return Pending result with the summary; fails with {@link Error#LEADERBOARD_UNKNOWN} for an
     * identifier the server does not know.
     */
    public PendingResult<LeaderboardSummary> getLeaderboardSummary(String leaderboardId, int futureLength,
                                                                   int pastLength, LeaderboardSummaryType type,
                                                                   String user) {
        ISFSObject params = new SFSObject();
        params.putUtfString("leaderboard", leaderboardId);
        params.putInt("futureLength", futureLength);
        params.putInt("pastLength", pastLength);
        params.putUtfString("type", type.name());
        // Without a user name the server takes the user who sent the request
        if (user != null) {
            params.putUtfString("user", user);
        }

        Request request = new Request(REQUEST_NAME_GET_SUMMARY, params);

        RequestTask<LeaderboardSummary> summaryTask = new RequestTask<>(request, smarty.getRequestSender(),
                new RequestTask.ResultConverter<LeaderboardSummary>() {
                    @Override
                    public LeaderboardSummary convert(ISFSObject content) {
                        // Entries come ordered by rank, best first
                        ISFSArray sfsEntries = content.getSFSArray("entries");
                        List<LeaderboardSummary.Entry> entries = new ArrayList<>();
                        for (int i = 0; i < sfsEntries.size(); i++) {
                            ISFSObject sfsEntry = sfsEntries.getSFSObject(i);
                            entries.add(new LeaderboardSummary.Entry(sfsEntry.getInt("rank"),
                                    sfsEntry.getUtfString("user"), sfsEntry.getLong("score")));
                        }

                        return new LeaderboardSummary(content.getUtfString("leaderboard"),
                                LeaderboardSummaryType.valueOf(content.getUtfString("type")), entries);
                    }
                });

        return smarty.getTaskManager().runTask(summaryTask);
    }
}
