package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Reads the current user's statistics, which the server computes from the matches reported
 * through {@link MatchHistoryManager}.
 */
public class StatisticsManager {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final String REQUEST_NAME_GET = "statistics.get";


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Smarty smarty;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    StatisticsManager(Smarty smarty) {
        this.smarty = smarty;
    }


    // ****************************************************************
    // * STATISTICS METHODS
    // ****************************************************************

    /**
     * Gets the statistics of the current user.
     *
     * @return Pending result with the statistics.
     */
    public PendingResult<UserStatistics> getMyStatistics() {
        // The request has no parameters; the server answers for the user who sent it
        Request request = new Request(REQUEST_NAME_GET, new SFSObject());

        RequestTask<UserStatistics> statisticsTask = new RequestTask<>(request, smarty.getRequestSender(),
                new RequestTask.ResultConverter<UserStatistics>() {
                    @Override
                    public UserStatistics convert(ISFSObject content) {
                        return new UserStatistics(content.getInt("played"), content.getInt("won"),
                                content.getLong("coins"));
                    }
                });

        return smarty.getTaskManager().runTask(statisticsTask);
    }
}
