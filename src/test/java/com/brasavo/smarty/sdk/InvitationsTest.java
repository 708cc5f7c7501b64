/*
 * Drives invitations end to end: one Smarty invites another through the server, and the tests read
 * the posted notification, then fire its action or delete intents as a tap or swipe would. They
 * then check the lobby, game, block or server-side pending map that results. Each test gets a new
 * server from the ServerFixture rule and uses GamesTest's helpers for lobbies, screens and game
 * state. Nothing happens on the paused main looper until ServerFixture.await or idle turns it
 * while the server's threads run in real time, so every assertion follows such a wait.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.GamesTest.awaitState;
import static com.brasavo.smarty.sdk.GamesTest.inLobby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {

    /**
     * Before each test the rule clears the provider singleton, the stored account and the Unity
     * messages, then starts a server on the configured port; after the test it stops that server.
     */
    @Rule
    public ServerFixture fixture = new ServerFixture();

    @Before
    public void setUp() {
        // Robolectric creates no provider of the manifest; the notification's icon needs Picasso's.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Robolectric's shadow of the system NotificationManager, which records what was posted so
     * tests can count and read it.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf(ServerFixture.context().getSystemService(NotificationManager.class));
    }

    /**
     * Waits, up to the ten seconds of ServerFixture.await, until exactly one notification is
     * showing and returns it; two at once fail the wait just as none would.
     */
    static Notification awaitNotification() {
        ServerFixture.await(() -> notifications().getAllNotifications().size() == 1);
        return notifications().getAllNotifications().get(0);
    }

    /**
     * Sends the intent as the system would on a tap, then turns the main looper 10 ms so the
     * receiver or activity start it causes is handled before the test asserts.
     */
    static void tap(PendingIntent intent) throws Exception {
        intent.send();
        ServerFixture.idle(10);
    }

    /** The invitations the server still holds. */
    Map<?, ?> pendingInvitations() {
        // Walks two private fields by reflection, the server's invitations object and then its
        // pending map; a missing field becomes an AssertionError, so callers need not declare a
        // checked exception.
        try {
            Field invitations = fixture.server.getClass().getDeclaredField("invitations");
            invitations.setAccessible(true);
            Object manager = invitations.get(fixture.server);
            Field pending = manager.getClass().getDeclaredField("pending");
            pending.setAccessible(true);
            return (Map<?, ?>) pending.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void acceptedInvitationJoinsTheLobbyAndTheGameStarts() throws Exception {
        // A 20 second timeout keeps the invitation alive long enough to see the countdown: after
        // 11 seconds of looper time the subtext is expected to read 9 s, since 20 − 11 = 9.
        fixture.server.setInvitationTimeoutSeconds(20);
        SmartyUnityProvider provider = GamesTest.initializeUnity();
        Smarty a = provider.getSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        // The Unity wrapper creates a two-seat lobby and invites b; the matchmaking screen it
        // starts from Unity's current activity is opened as a's screen.
        SmartyUnityProviderSync.showMatchMakingCreateAndJoinLobby(provider, new GameSettings(2), List.of(b.getMySelf().getId()));
        GamesTest.Screen screenA = GamesTest.open(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity(), a);

        Notification notification = awaitNotification();
        assertEquals("Smarty", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(a.getMySelf().getName() + " invites you to a game.", notification.extras.getString(Notification.EXTRA_TEXT));
        // A non-buddy inviter gives two actions, accept at index 0 and block at index 1, as the
        // swipe test uses them.
        assertEquals(2, notification.actions.length);
        // Counted down each second; posted again once ten seconds went by.
        ServerFixture.idle(11000);
        assertEquals("9 s", awaitNotification().extras.getString(Notification.EXTRA_SUB_TEXT));

        // Accepting removes the notification and starts an activity from the application context,
        // which Android only allows with FLAG_ACTIVITY_NEW_TASK set.
        tap(notification.actions[0].actionIntent);
        assertTrue(notifications().getAllNotifications().isEmpty());
        Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((proxy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        GamesTest.Screen screenB = GamesTest.open(proxy, b);
        awaitState(a, GameManager.State.IN_GAME);
        awaitState(b, GameManager.State.IN_GAME);
        screenA.press(GamesTest.READY);
        screenB.press(GamesTest.READY);
        // Both players pressing ready finishes both screens with RESULT_OK, and the start is
        // reported once per player with the same room id.
        assertEquals(Activity.RESULT_OK, screenA.result());
        assertEquals(Activity.RESULT_OK, screenB.result());
        String roomId = Integer.toString(b.getGameManager().getGameRoom().getId());
        assertEquals(List.of(roomId, roomId), GamesTest.gamesStarted());
    }

    @Test
    public void invitationAcceptedDuringAGameStartsNoSecondGame() throws Exception {
        // b and c share b's lobby so a game starts and reaches PLAYING before a's invitation
        // arrives; a needs a lobby of its own, since inviting without one is refused.
        Smarty a = inLobby(fixture.newLoggedInSmarty());
        Smarty b = inLobby(fixture.newLoggedInSmarty());
        Smarty c = fixture.newLoggedInSmarty();
        c.getGameManager().joinLobby(b.getGameManager().getLobbyRoom().getId(), b.getGameManager().getLobbyRoomPassword());
        awaitState(c, GameManager.State.IN_GAME);
        awaitState(b, GameManager.State.IN_GAME);
        GameRoom game = b.getGameManager().getGameRoom();
        game.sendReady();
        c.getGameManager().getGameRoom().sendReady();
        ServerFixture.await(() -> game.getState() == GameRoom.State.PLAYING);

        a.getInvitationManager().invite(List.of(b.getMySelf().getId()));
        tap(awaitNotification().actions[0].actionIntent);
        // The accept still opens a screen for b, but it must finish cancelled, start no game and
        // leave b in its current game room.
        GamesTest.Screen screen = GamesTest.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), b);
        assertEquals(Activity.RESULT_CANCELED, screen.result());
        assertTrue(GamesTest.gamesStarted().isEmpty());
        assertEquals(game, b.getGameManager().getGameRoom());
    }

    @Test
    public void swipedInvitationIsRejectedAndBlockBlocksTheInviter() throws Exception {
        Smarty a = inLobby(fixture.newLoggedInSmarty());
        Smarty b = fixture.newLoggedInSmarty();
        List<Integer> invitees = List.of(b.getMySelf().getId());

        a.getInvitationManager().invite(invitees);
        // Firing the delete intent is what a swipe does; it must reject the invitation so the
        // server empties its pending map.
        tap(awaitNotification().deleteIntent);
        assertTrue(notifications().getAllNotifications().isEmpty());
        ServerFixture.await(() -> pendingInvitations().isEmpty());

        a.getInvitationManager().invite(invitees);
        // The block action rejects the invitation too, and adds the inviter to b's buddies marked
        // as blocked.
        tap(awaitNotification().actions[1].actionIntent);
        assertTrue(notifications().getAllNotifications().isEmpty());
        String inviter = a.getMySelf().getName();
        ServerFixture.await(() -> b.getBuddyManager().getBuddyByName(inviter) != null && b.getBuddyManager().getBuddyByName(inviter).isBlocked());
        ServerFixture.await(() -> pendingInvitations().isEmpty());

        // A blocked inviter's invitations no longer come.
        a.getInvitationManager().invite(invitees);
        // A plain real-time wait, not await, because the expected outcome is that nothing arrives;
        // the pause gives the server's threads time to act before the check.
        GamesTest.waitReal(300);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void buddyGetsNoBlockButtonAndUnansweredInvitationTimesOut() throws Exception {
        // A 2 second timeout, so idling 2000 ms further down lets the invitation expire and its
        // notification be withdrawn.
        fixture.server.setInvitationTimeoutSeconds(2);
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        List<Integer> invitees = List.of(b.getMySelf().getId());

        // Without a lobby the invitation is refused.
        a.getInvitationManager().invite(invitees);
        // The refusal shows up as a toast carrying the printed text of an INVALID_REQUEST_DATA
        // error.
        ServerFixture.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(new ErrorPrinter(a.getContext()).print(new Error(Error.INVALID_REQUEST_DATA, null, null)), ShadowToast.getTextOfLatestToast());

        // Once a is on b's buddy list, the notification drops the block action and offers accept
        // alone.
        b.getBuddyManager().addBuddy(a.getMySelf().getName());
        ServerFixture.await(() -> b.getBuddyManager().getBuddyByName(a.getMySelf().getName()) != null);
        inLobby(a).getInvitationManager().invite(invitees);
        Notification notification = awaitNotification();
        assertEquals(1, notification.actions.length);

        ServerFixture.idle(2000);
        assertTrue(notifications().getAllNotifications().isEmpty());
        // A late accept of a timed out invitation opens nothing.
        tap(notification.actions[0].actionIntent);
        // Accepting after the timeout starts no activity, so nothing is queued on the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
