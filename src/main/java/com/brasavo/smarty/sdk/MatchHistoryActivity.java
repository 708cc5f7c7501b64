package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the first page of the current user's match history, newest match first, one line per
 * match: date, won or lost, and score. If the history can't be had, the error text is shown instead.
 */
public class MatchHistoryActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(MatchHistoryActivity.class);

    // Number of matches shown; older ones are left out
    private static final int PAGE_LIMIT = 20;

    private PendingResult<PaginatedResult<MatchHistoryRecord>> pendingHistory;

    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, MatchHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarty_activity_match_history);

        final ListView listView = findViewById(R.id.smarty__activity_match_history__list);
        final TextView messageView = findViewById(R.id.smarty__activity_match_history__text_message);
        // The message ("Loading…" at first) is shown for as long as the list has no lines
        listView.setEmptyView(messageView);

        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        pendingHistory = smarty.getMatchHistoryManager().getMatchHistory(0, PAGE_LIMIT);
        pendingHistory.setOnFinishListener(new PendingResult.OnFinishListener<PaginatedResult<MatchHistoryRecord>>() {
            @Override
            public void onFinish(PaginatedResult<MatchHistoryRecord> page, Error error) {
                if (error == null) {
                    // Date and time in the default locale's short style
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    List<String> lines = new ArrayList<>();
                    for (MatchHistoryRecord record : page.getItems()) {
                        lines.add(getString(R.string.smarty__match_history__text_record,
                                dateFormat.format(new Date(record.getDate())),
                                getString(record.isWon() ? R.string.smarty__match_history__text_won
                                        : R.string.smarty__match_history__text_lost),
                                record.getScore()));
                    }

                    messageView.setText(R.string.smarty__match_history__text_empty);
                    listView.setAdapter(new ArrayAdapter<>(MatchHistoryActivity.this,
                            android.R.layout.simple_list_item_1, lines));
                } else {
                    logger.error("Getting match history failed. error: {}", error);
                    messageView.setText(new ErrorPrinter(MatchHistoryActivity.this).print(error));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A cancelled result never calls its finish listener, so it won't touch the dead views
        pendingHistory.cancel();
        super.onDestroy();
    }
}
