/*
 * Tests the leaderboard, match history, statistics and pending-result paths of the SDK against the
 * server that ServerFixture holds. Each test gets one or more logged-in Smarty clients from the
 * fixture and sends requests through LeaderboardManagerSync and the other ...Sync classes. It then
 * blocks with ServerFixture.await until each PendingResult is done before asserting on its result
 * or error. setUp adds the leaderboard "main" before every test, and every score request relies on
 * it; "nope" is never added, so it serves as the unknown leaderboard. The Unity test drives
 * screens that the provider asks UnityPlayer.currentActivity to start, and builds them with
 * Robolectric.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.LeaderboardSummaryType.FRIENDS;
import static com.brasavo.smarty.sdk.LeaderboardSummaryType.GLOBAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultOnFinishListenerOnFinishUnity;
import com.brasavo.smarty.sdk.pendingresult.PendingResultSync;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Rule
    public ServerFixture fixture = new ServerFixture();

    @Before
    public void setUp() {
        // An id that was not added here, such as "nope", fails with LEADERBOARD_UNKNOWN, as the
        // first test checks.
        fixture.server.addLeaderboard("main");
    }

    /**
     * Blocks until the request is answered, then hands back the same object so calls can chain. It
     * does not look at the error, so the failure checks use it directly.
     */
    private static <T> PendingResult<T> done(PendingResult<T> result) {
        ServerFixture.await(result::isDone);
        return result;
    }

    /**
     * Fails the test when the request finished with an error, so getResult is read only for a
     * successful answer.
     */
    private static <T> T ok(PendingResult<T> result) {
        assertNull(done(result).getError());
        return result.getResult();
    }

    /** "rank name score" per entry. */
    private static String entries(Smarty smarty, int future, int past, LeaderboardSummaryType type, String user) {
        // With user null the window centres on the asking client, and with a name it centres on
        // that user, as the first test's two calls from a show. The summary must echo the
        // requested id and type before its entries are joined.
        LeaderboardSummary summary = ok(LeaderboardManagerSync.getLeaderboardSummary(
                smarty.getLeaderboardManager(), "main", future, past, type, user));
        assertEquals("main", summary.getLeaderboardId());
        assertEquals(type, summary.getType());
        StringBuilder text = new StringBuilder();
        for (LeaderboardSummary.Entry entry : summary.getEntries()) {
            // Every entry ends with ';', the last included, so an expected string such as "1
            // <name> 100;2 <name> 50;" ends with ';', and an empty summary gives "".
            text.append(entry.getRank()).append(' ').append(entry.getUserName()).append(' ').append(entry.getScore()).append(';');
        }
        return text.toString();
    }

    @Test
    public void leaderboardKeepsBestScoresAndRanksAroundTheUserGloballyAndAmongBuddies() {
        // Three separate clients, each logged in as its own user; names are read from getMySelf
        // rather than assumed.
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        Smarty c = fixture.newLoggedInSmarty();
        String an = a.getMySelf().getName(), bn = b.getMySelf().getName(), cn = c.getMySelf().getName();

        // a submits 50 and then 30; the asserts below show that only the higher 50 is kept.
        ok(LeaderboardManagerSync.submitScore(a.getLeaderboardManager(), "main", 50));
        ok(LeaderboardManagerSync.submitScore(a.getLeaderboardManager(), "main", 30));
        ok(LeaderboardManagerSync.submitScore(b.getLeaderboardManager(), "main", 100));
        // c has no score yet: he gets the top 1 + 0 + 1
        assertEquals("1 " + bn + " 100;2 " + an + " 50;", entries(c, 1, 0, GLOBAL, null));
        // c submits 10 and then 20, and 20 is what ranks, so a later higher score replaces a lower
        // one.
        ok(LeaderboardManagerSync.submitScore(c.getLeaderboardManager(), "main", 10));
        ok(LeaderboardManagerSync.submitScore(c.getLeaderboardManager(), "main", 20));

        // the lower second score of a did not count; one above and one below him
        assertEquals("1 " + bn + " 100;2 " + an + " 50;3 " + cn + " 20;", entries(a, 1, 1, GLOBAL, null));
        // Centred on c, who is last at rank 3: one entry above (a) and none below. Ranks stay
        // global (2 and 3) rather than being renumbered from 1.
        assertEquals("2 " + an + " 50;3 " + cn + " 20;", entries(a, 1, 1, GLOBAL, cn));

        // FRIENDS ranks only c and his buddy b
        c.getBuddyManager().addBuddy(bn);
        // addBuddy is answered asynchronously, so the test waits until the buddy list holds b
        // before it asks for the FRIENDS board.
        ServerFixture.await(() -> c.getBuddyManager().getBuddyByName(bn) != null);
        // Among friends b is rank 1 and c rank 2, while a, who is not c's buddy, is left out even
        // though 50 beats 20.
        assertEquals("1 " + bn + " 100;2 " + cn + " 20;", entries(c, 1, 1, FRIENDS, null));

        // an unknown leaderboard fails both requests with its own error and text
        for (PendingResult<?> failed : new PendingResult<?>[]{
                LeaderboardManagerSync.getLeaderboardSummary(a.getLeaderboardManager(), "nope", 1, 1, GLOBAL, null),
                LeaderboardManagerSync.submitScore(a.getLeaderboardManager(), "nope", 5)}) {
            // The loop runs the same checks for a summary request and a submit request.
            Error error = done(failed).getError();
            assertEquals(Error.LEADERBOARD_UNKNOWN, error.getId());
            // ErrorPrinter must turn the error into exactly the localized leaderboard-unknown
            // string, the same text the leaderboard screen shows in the Unity test.
            assertEquals(fixture.context().getString(R.string.smarty__error_msg__leaderboard_unknown),
                    new ErrorPrinter(fixture.context()).print(error));
        }
    }

    @Test
    public void reportedMatchesGiveNewestFirstHistoryAndStatistics() {
        Smarty smarty = fixture.newLoggedInSmarty();
        MatchHistoryManager history = smarty.getMatchHistoryManager();
        // A won match with score 7 goes first, then a lost one with score 3, as the isWon and
        // getScore checks below read them.
        ok(MatchHistoryManagerSync.reportMatch(history, true, 7));
        ok(MatchHistoryManagerSync.reportMatch(history, false, 3));

        // Offset 0 and limit 1 return the loss, the record reported last, which shows newest-first
        // order, while the total count still counts both.
        PaginatedResult<MatchHistoryRecord> page = ok(MatchHistoryManagerSync.getMatchHistory(history, 0, 1));
        assertEquals(1, page.getItems().size());
        assertFalse(page.getItems().get(0).isWon());
        assertEquals(3, page.getItems().get(0).getScore());
        assertEquals(2, page.getTotalCount());
        // Offset 1 with limit 5 returns only the older win, and getOffset echoes the offset that
        // was asked for.
        page = ok(MatchHistoryManagerSync.getMatchHistory(history, 1, 5));
        assertEquals(1, page.getOffset());
        assertTrue(page.getItems().get(0).isWon());
        // Only checks that some timestamp was set.
        assertTrue(page.getItems().get(0).getDate() > 0);
        // Offset 2 equals the total count and gives an empty page rather than an error.
        assertEquals(0, ok(MatchHistoryManagerSync.getMatchHistory(history, 2, 5)).getItems().size());

        UserStatistics statistics = ok(StatisticsManagerSync.getMyStatistics(smarty.getStatisticsManager()));
        assertEquals(2, statistics.getGamesPlayed());
        assertEquals(1, statistics.getGamesWon());
        assertEquals(smarty.getCoinsAwardValue(), statistics.getCoins());
    }

    /** Starts the screen the wrapper asked Unity's activity for, and waits until its list or message is filled. */
    private static <A extends Activity> A open(Activity unity, Class<A> screen, int listId, int messageId, String awaited) {
        // Robolectric's getNextStartedActivity removes the oldest recorded start, so each open
        // consumes one request and the next screen needs a new one.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = activity.findViewById(listId);
        TextView message = activity.findViewById(messageId);
        // Either outcome ends the wait: an adapter on the list means data arrived, and message
        // text equal to awaited means the error path. With awaited null, equals(null) is false, so
        // only the list can end it.
        ServerFixture.await(() -> list.getAdapter() != null || message.getText().toString().equals(awaited));
        return activity;
    }

    private static String line(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Requires exactly one row (each screen here has one score or one match) and reads it
        // through the adapter item's toString.
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getItem(0).toString();
    }

    @Test
    public void screensOpenThroughTheUnityProviderAndListWhatTheServerReturned() {
        SmartyUnityProvider provider = GamesTest.initializeUnity();
        // Read after initializeUnity, because the screens are started from this activity.
        Activity unity = UnityPlayer.currentActivity;
        Smarty smarty = provider.getSmarty();
        // Calls the manager directly rather than a ...Sync helper; ok accepts any PendingResult.
        ok(smarty.getLeaderboardManager().submitScore("main", 42));
        ok(smarty.getMatchHistoryManager().reportMatch(true, 9));

        // Only asks the Unity activity to start LeaderboardActivity; open then builds that screen
        // from the recorded intent.
        SmartyUnityProviderSync.showLeaderboard(provider, "main");
        Activity screen = open(unity, LeaderboardActivity.class, R.id.smarty__activity_leaderboard__list,
                R.id.smarty__activity_leaderboard__text_message, null);
        // A row reads "rank. name score", e.g. "1. <name> 42".
        assertEquals("1. " + smarty.getMySelf().getName() + " 42", line(screen, R.id.smarty__activity_leaderboard__list));

        SmartyUnityProviderSync.showMatchHistory(provider);
        screen = open(unity, MatchHistoryActivity.class, R.id.smarty__activity_match_history__list,
                R.id.smarty__activity_match_history__text_message, null);
        String record = line(screen, R.id.smarty__activity_match_history__list);
        // The regex takes any text before " Won", one or more spaces, then 9, so the leading
        // column can vary. Passing record as the message shows the actual row on failure.
        assertTrue(record, record.matches(".+ Won +9"));

        // an unknown leaderboard shows the error text instead of a list
        String unknown = screen.getString(R.string.smarty__error_msg__leaderboard_unknown);
        SmartyUnityProviderSync.showLeaderboard(provider, "nope");
        // Passing the error text makes the wait end on the message instead of the list; reaching
        // that text is the whole check.
        open(unity, LeaderboardActivity.class, R.id.smarty__activity_leaderboard__list,
                R.id.smarty__activity_leaderboard__text_message, unknown);
    }

    @Test
    public void cancelledPendingResultNeverCallsItsFinishListener() {
        Smarty smarty = fixture.newLoggedInSmarty();
        final List<Object[]> calls = new ArrayList<>();
        // The same listener is set on both requests, so calls records every finish of either one
        // as a (result, error) pair.
        PendingResultOnFinishListenerOnFinishUnity listener = new PendingResultOnFinishListenerOnFinishUnity(1,
                (result, error) -> calls.add(new Object[]{result, error}));

        PendingResult<UserStatistics> cancelled = StatisticsManagerSync.getMyStatistics(smarty.getStatisticsManager());
        PendingResultSync.setOnFinishListener(cancelled, listener);
        // Cancelled right after the listener is set, before the test waits on anything.
        PendingResultSync.cancel(cancelled);
        // requests of one name are answered in order, so this one finishes after the cancelled one was answered
        PendingResult<UserStatistics> next = StatisticsManagerSync.getMyStatistics(smarty.getStatisticsManager());
        PendingResultSync.setOnFinishListener(next, listener);
        // Waiting for next therefore also means cancelled's answer has come back, so any listener
        // call for it would already be in calls.
        done(next);

        assertTrue(PendingResultSync.isCancelled(cancelled));
        // A cancelled result stays not done even after its answer has arrived.
        assertFalse(PendingResultSync.isDone(cancelled));
        // Exactly one call, carrying next's result and a null error, so it came from next and not
        // from the cancelled request.
        assertEquals(1, calls.size());
        assertEquals(next.getResult(), calls.get(0)[0]);
        assertNull(calls.get(0)[1]);
    }
}
