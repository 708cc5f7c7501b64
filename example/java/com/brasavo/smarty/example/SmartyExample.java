package com.brasavo.smarty.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionUnity;
import com.brasavo.smarty.sdk.LeaderboardManager;
import com.brasavo.smarty.sdk.LeaderboardManagerSync;
import com.brasavo.smarty.sdk.LeaderboardSummary;
import com.brasavo.smarty.sdk.LeaderboardSummaryType;
import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartySync;
import com.brasavo.smarty.sdk.SmartyUnityProvider;
import com.brasavo.smarty.sdk.SmartyUnityProviderSync;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.UserProfileActivity;
import com.brasavo.smarty.sdk.UserProfileSync;
import com.brasavo.smarty.sdk.UserSync;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultOnFinishListenerOnFinishUnity;
import com.brasavo.smarty.sdk.pendingresult.PendingResultSync;
import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Plays Unity's part: starts the SDK the way a Unity game does and uses it only through the
 * wrappers the game calls (the *Sync classes, the *Unity listeners with DelegateCallback
 * implementations). Robolectric hosts Android, the stand-in plays the game server; every step
 * prints its result. Run with {@code mvn -B test -Pexample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartyExample {

    private static final String LEADERBOARD_ID = "main";

    private long deadline;

    @Test
    public void run() {
        deadline = System.currentTimeMillis() + 30000;

        // Android would create the manifest's content providers (Picasso's) at the start; Robolectric does not
        Robolectric.buildContentProvider(PicassoProvider.class).create();

        // The game server, with the game's leaderboard
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int port = activity.getResources().getInteger(R.integer.smarty_server_port);
        StandInServer server = new StandInServer(port);
        server.addLeaderboard(LEADERBOARD_ID);
        server.start();
        print("Server started on port " + port);

        try {
            // Unity: the game's activity, then the plug-in's start
            UnityPlayer.currentActivity = activity;
            SmartyUnityProviderSync.initialize("example-app-key", 1, "example-app-secret", 10, "1.0");
            SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
            Smarty smarty = SmartyUnityProviderSync.getSmarty(provider);
            print("Initialized, SDK version " + SmartySync.getVersion());

            SmartySync.addConnectionListener(smarty, new ConnectionListenerOnConnectionUnity(1, new DelegateCallbackO() {
                @Override
                public void call(Object source) {
                    print("onConnection: connected " + SmartySync.isConnected((Smarty) source));
                }
            }));

            while (!SmartySync.isAuthenticated(smarty)) {
                turnMainLooper();
            }
            User mySelf = SmartySync.getMySelf(smarty);
            print("Logged in as " + UserSync.getName(mySelf) + " (id " + UserSync.getId(mySelf) + ")");
            print("My display name: " + UserProfileSync.getDisplayName(UserSync.getProfile(mySelf)));

            LeaderboardManager leaderboardManager = SmartySync.getLeaderboardManager(smarty);
            awaitFinish("submitScore", LeaderboardManagerSync.submitScore(leaderboardManager, LEADERBOARD_ID, 1200));
            awaitFinish("getLeaderboardSummary", LeaderboardManagerSync.getLeaderboardSummary(leaderboardManager,
                    LEADERBOARD_ID, 5, 5, LeaderboardSummaryType.GLOBAL, null));

            // The profile screen starts over the game's activity
            SmartyUnityProviderSync.showUserProfile(provider);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
            TextView displayName = screen.findViewById(R.id.smarty__activity_user_profile__text_display_name);
            print("Profile screen " + screen.getClass().getSimpleName() + " shows \"" + displayName.getText() + "\"");
        } finally {
            server.stop();
        }
    }

    /**
     * Registers a finish listener as Unity does, and turns the main looper until it was called.
     */
    @SuppressWarnings("unchecked")
    private <T> void awaitFinish(final String name, PendingResult<T> pendingResult) {
        PendingResultSync.setOnFinishListener(pendingResult, new PendingResultOnFinishListenerOnFinishUnity(
                name.hashCode(), new DelegateCallbackOO() {
                    @Override
                    public void call(Object result, Object error) {
                        print(name + " finished: result " + describe(result) + ", error " + error);
                    }
                }));

        while (!PendingResultSync.isDone(pendingResult)) {
            turnMainLooper();
        }
    }

    private static String describe(Object result) {
        if (!(result instanceof LeaderboardSummary)) {
            return String.valueOf(result);
        }

        LeaderboardSummary summary = (LeaderboardSummary) result;
        StringBuilder text = new StringBuilder(summary.getLeaderboardId() + " " + summary.getType() + ":");
        for (LeaderboardSummary.Entry entry : summary.getEntries()) {
            text.append(" #").append(entry.getRank()).append(' ').append(entry.getUserName())
                    .append(' ').append(entry.getScore());
        }
        return text.toString();
    }

    /**
     * The main looper is paused under Robolectric: runs it a little while the server and the
     * connection work on their own threads.
     */
    private void turnMainLooper() {
        if (System.currentTimeMillis() > deadline) {
            throw new AssertionError("The example did not finish in time");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
