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

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the global summary of one leaderboard around the current user, one line per entry:
 * rank, user name and score. If the summary can't be had, the error text is shown instead.
 */
public class LeaderboardActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(LeaderboardActivity.class);

    private static final String EXTRA_LEADERBOARD_ID = "LeaderboardId";

    // Number of entries shown above and below the current user's own entry
    private static final int FUTURE_LENGTH = 5;
    private static final int PAST_LENGTH = 5;

    private PendingResult<LeaderboardSummary> pendingSummary;

    public static Intent createIntent(@NonNull Context context, @NonNull String leaderboardId) {
        Intent intent = new Intent(context, LeaderboardActivity.class);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarty_activity_leaderboard);

        final String leaderboardId = getIntent().getStringExtra(EXTRA_LEADERBOARD_ID);

        final ListView listView = findViewById(R.id.smarty__activity_leaderboard__list);
        final TextView messageView = findViewById(R.id.smarty__activity_leaderboard__text_message);
        // The message ("Loading…" at first) is shown for as long as the list has no lines
        listView.setEmptyView(messageView);

        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        pendingSummary = smarty.getLeaderboardManager().getLeaderboardSummary(leaderboardId,
                FUTURE_LENGTH, PAST_LENGTH, LeaderboardSummaryType.GLOBAL, null);
        pendingSummary.setOnFinishListener(new PendingResult.OnFinishListener<LeaderboardSummary>() {
            @Override
            public void onFinish(LeaderboardSummary summary, Error error) {
                if (error == null) {
                    List<String> lines = new ArrayList<>();
                    for (LeaderboardSummary.Entry entry : summary.getEntries()) {
                        lines.add(getString(R.string.smarty__leaderboard__text_entry,
                                entry.getRank(), entry.getUserName(), entry.getScore()));
                    }

                    messageView.setText(R.string.smarty__leaderboard__text_empty);
                    listView.setAdapter(new ArrayAdapter<>(LeaderboardActivity.this,
                            android.R.layout.simple_list_item_1, lines));
                } else {
                    logger.error("Getting leaderboard summary failed. leaderboardId: {}, error: {}", leaderboardId, error);
                    messageView.setText(new ErrorPrinter(LeaderboardActivity.this).print(error));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A cancelled result never calls its finish listener, so it won't touch the dead views
        pendingSummary.cancel();
        super.onDestroy();
    }
}
