package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the matches the current user finished and reads them back. The server keeps the history
 * and computes the user's statistics from it (see {@link StatisticsManager}).
 */
public class MatchHistoryManager {

    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final String REQUEST_NAME_REPORT = "matchHistory.report";
    private static final String REQUEST_NAME_GET = "matchHistory.get";


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Smarty smarty;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    MatchHistoryManager(Smarty smarty) {
        this.smarty = smarty;
    }


    // ****************************************************************
    // * MATCH HISTORY METHODS
    // ****************************************************************

    /**
     * Reports a finished match of the current user. A won match also awards the coins set when
     * Smarty was created; a lost one awards none.
     *
     * @param won   {@code true} if the user won the match.
     * @param score User's score in the match.
     * @return Pending result of the report.
     */
    public PendingResult<Void> reportMatch(boolean won, long score) {
        ISFSObject params = new SFSObject();
        params.putBool("won", won);
        params.putLong("score", score);
        params.putInt("coins", won ? smarty.getCoinsAwardValue() : 0);

        Request request = new Request(REQUEST_NAME_REPORT, params);

        RequestTask<Void> reportTask = new RequestTask<>(request, smarty.getRequestSender(), RequestTask.NO_RESULT);

        return smarty.getTaskManager().runTask(reportTask);
    }

    /**
     * Gets one page of the current user's match history, newest match first.
     *
     * @param offset Position of the first record in the whole history (0 for the newest).
     * @param limit  Maximum number of records in the page.
     * @return Pending result with the page and the number of all records.
     */
    public PendingResult<PaginatedResult<MatchHistoryRecord>> getMatchHistory(final int offset, int limit) {
        ISFSObject params = new SFSObject();
        params.putInt("offset", offset);
        params.putInt("limit", limit);

        Request request = new Request(REQUEST_NAME_GET, params);

        RequestTask<PaginatedResult<MatchHistoryRecord>> historyTask = new RequestTask<>(request,
                smarty.getRequestSender(), new RequestTask.ResultConverter<PaginatedResult<MatchHistoryRecord>>() {
                    @Override
                    public PaginatedResult<MatchHistoryRecord> convert(ISFSObject content) {
                        ISFSArray sfsRecords = content.getSFSArray("records");
                        List<MatchHistoryRecord> records = new ArrayList<>();
                        for (int i = 0; i < sfsRecords.size(); i++) {
                            ISFSObject sfsRecord = sfsRecords.getSFSObject(i);
                            records.add(new MatchHistoryRecord(sfsRecord.getLong("date"),
                                    sfsRecord.getBool("won"), sfsRecord.getLong("score")));
                        }

                        // The server does not echo the offset, so the requested one is kept
                        return new PaginatedResult<>(records, offset, content.getInt("total"));
                    }
                });

        return smarty.getTaskManager().runTask(historyTask);
    }
}
