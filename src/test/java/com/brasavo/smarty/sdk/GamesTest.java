/*
 * Drives match making end to end against a test server. It uses GameManager states, the
 * MatchMakingActivityProxy and MatchMakingActivity screens under Robolectric, and the Unity
 * bridge, whose calls are recorded in UnityPlayer.messages. open builds a proxy from an intent,
 * takes the activity the proxy started for a result, and builds that activity. Screen.result later
 * feeds the screen's result back to the proxy. Because screens read their Smarty from
 * SmartyProvider, open points the provider at the user who opens the screen. Other helpers wait
 * for GameManager states, put a user in a lobby for two, turn the looper for a span of real time,
 * and collect started games.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.SetRoomVariablesRequest;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    @Rule
    public ServerFixture fixture = new ServerFixture();

    /**
     * The ready button, pressed by the tests; its text also shows the countdown.
     */
    static final int READY = R.id.smarty__activity_match_making__button_ready;

    /** A match-making screen as a user has it open: the proxy and the screen it started. */
    static class Screen {
        /**
         * The request is the intent the proxy started, kept so the result can be delivered against
         * it.
         */
        MatchMakingActivityProxy proxy;
        Intent request;
        MatchMakingActivity activity;

        void press(int id) {
            activity.findViewById(id).performClick();
        }

        /** Waits until the screen finishes and hands its result to the proxy. */
        int result() {
            ServerFixture.await(() -> activity.isFinishing());
            int code = shadowOf(activity).getResultCode();
            shadowOf(proxy).receiveResult(request, code, shadowOf(activity).getResultIntent());
            assertTrue(proxy.isFinishing());
            return code;
        }
    }

    /** Opens the proxy's intent as the user of the given Smarty. */
    static Screen open(Intent proxyIntent, Smarty smarty) {
        // A new SmartyProvider is built only when none exists or it holds another Smarty, so
        // several opens by one user keep the same provider.
        if (SmartyProvider.getInstance() == null || SmartyProvider.getInstance().getSmarty() != smarty) {
            new SmartyProvider(smarty);
        }
        Screen screen = new Screen();
        screen.proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class, proxyIntent).setup().get();
        // The proxy starts the match-making screen for a result; that started intent becomes the
        // screen's own intent.
        screen.request = shadowOf(screen.proxy).getNextStartedActivityForResult().intent;
        screen.activity = Robolectric.buildActivity(MatchMakingActivity.class, screen.request).setup().get();
        return screen;
    }

    static void awaitState(Smarty smarty, GameManager.State state) {
        ServerFixture.await(() -> smarty.getGameManager().getState() == state);
    }

    static Smarty inLobby(Smarty smarty) {
        // Settings for two players; callers rely on the second user's join to move the lobby into
        // a game.
        smarty.getGameManager().createAndJoinLobby(new GameSettings(2));
        awaitState(smarty, GameManager.State.IN_LOBBY);
        return smarty;
    }

    /** Turns the looper while the server's timers run for the given real time. */
    static void waitReal(int ms) {
        // Loops on wall-clock time, idling in 10 ms steps, so main-looper callbacks keep running
        // while the server's real timers fire.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ServerFixture.idle(10);
        }
    }

    static List<String> gamesStarted() {
        List<String> ids = new ArrayList<>();
        // Each recorded message is {object, method, argument}; only GameStarted calls to the
        // plugin object count, and their argument is the room id as text.
        for (String[] message : UnityPlayer.messages) {
            if (message[0].equals("SmartySDKUnityPlugin") && message[1].equals("GameStarted")) {
                ids.add(message[2]);
            }
        }
        return ids;
    }

    /** Unity's side: the provider with its own Smarty, logged in. */
    static SmartyUnityProvider initializeUnity() {
        // The provider starts its screens from this activity; the tests read the started intents
        // back from it.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        SmartyUnityProviderSync.initialize("key", 1, "secret", 10, "1.0");
        SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
        // Returns only after the provider's own Smarty is logged in, so callers can use it as a
        // player at once.
        ServerFixture.await(() -> provider.getSmarty().isAuthenticated());
        return provider;
    }

    /** a's screen with a lobby for two that b joins: the game room waits for them to be ready. */
    static Screen gameFromScreen(Smarty a, Smarty b) {
        // Only a's side has a screen; b joins by id and password through the API, and reaching
        // IN_GAME on a shows the lobby became a game room.
        Screen screen = open(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(a.getContext(), new GameSettings(2), null), a);
        awaitState(a, GameManager.State.IN_LOBBY);
        b.getGameManager().joinLobby(a.getGameManager().getLobbyRoom().getId(), a.getGameManager().getLobbyRoomPassword());
        awaitState(a, GameManager.State.IN_GAME);
        return screen;
    }

    @Test
    public void twoPlayersMeetThroughTheScreensAndPlay() throws Exception {
        SmartyUnityProvider provider = initializeUnity();
        Smarty a = provider.getSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        List<Integer> joined = new ArrayList<>();
        List<Object> created = new ArrayList<>();
        // The join listener records room ids and the create listener records the lists of rooms it
        // is given.
        SmartyUnityProviderSync.addGameJoinListener(provider, new GameJoinListenerOnGameJoinUnity(1, (source, id, name) -> joined.add(id)));
        SmartyUnityProviderSync.addGameCreateListener(provider, new GameCreateListenerOnGameCreateUnity(4, (source, games) -> created.add(games)));

        SmartyUnityProviderSync.showMatchMakingCreateAndJoinLobby(provider, new GameSettings(2), null);
        // The provider started the screen from the Unity activity; opening that intent as a makes
        // a the player of the first screen.
        Screen screenA = open(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity(), a);
        awaitState(a, GameManager.State.IN_LOBBY);
        // One create callback is expected, whose list holds only a's lobby.
        assertEquals(List.of(List.of(a.getGameManager().getLobbyRoom())), created);
        SmartyUnityProviderSync.showMatchMakingJoinLobby(provider, a.getGameManager().getLobbyRoom().getId(), a.getGameManager().getLobbyRoomPassword());
        // Opening b's screen points the provider at b, while a's screen keeps the Smarty it was
        // built with.
        Screen screenB = open(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity(), b);
        awaitState(a, GameManager.State.IN_GAME);
        awaitState(b, GameManager.State.IN_GAME);

        // Each screen keeps the Smarty it started with and shows both players.
        assertTrue(((TextView) screenA.activity.findViewById(R.id.smarty__activity_match_making__text_players)).getText().toString().contains("\n"));
        // Both must press ready before either screen returns RESULT_OK.
        screenA.press(READY);
        screenB.press(READY);
        assertEquals(Activity.RESULT_OK, screenA.result());
        assertEquals(Activity.RESULT_OK, screenB.result());

        GameRoom roomA = a.getGameManager().getGameRoom();
        GameRoom roomB = b.getGameManager().getGameRoom();
        String roomId = Integer.toString(roomA.getId());
        // GameStarted is expected twice, both times for the one shared room.
        assertEquals(List.of(roomId, roomId), gamesStarted());
        // Only the provider's Smarty, a, reports the join to Unity.
        assertEquals(List.of(roomA.getId()), joined);
        assertEquals(roomA.getId(), roomB.getId());
        // Exactly one player starts, and both rooms agree on who that is.
        assertNotEquals(roomA.isMeStarts(), roomB.isMeStarts());
        assertEquals(roomA.getStartingPlayer(), roomB.getStartingPlayer());

        List<Object[]> messages = new ArrayList<>();
        // The listener is added on B's room, so the message A sends must arrive there with A as
        // sender and the move value intact.
        GameRoom.MessageListener messageListener = new GameRoomMessageListenerOnMessageUnity(2, (room, data, sender) -> messages.add(new Object[] {data, sender}));
        GameRoomSync.addMessageListener(roomB, messageListener);
        Data data = new Data();
        data.putInt("move", 7);
        GameRoomSync.sendMessage(roomA, data);
        ServerFixture.await(() -> messages.size() == 1);
        assertEquals(7, (int) ((Data) messages.get(0)[0]).getInt("move"));
        assertEquals(a.getMySelf(), messages.get(0)[1]);

        List<Object> loaded = new ArrayList<>();
        GameRoom.UserResourcesLoadedListener loadedListener = new GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(3, (room, user) -> loaded.add(user));
        GameRoomSync.addUserResourcesLoadedListener(roomB, loadedListener);
        // A marks his resources loaded; B's room then reports A as loaded and B as not.
        GameRoomSync.setMyResourcesLoaded(roomA);
        ServerFixture.await(() -> loaded.size() == 1);
        assertEquals(a.getMySelf(), loaded.get(0));
        assertTrue(roomB.isUserResourcesLoaded(a.getMySelf()));
        assertFalse(roomB.isUserResourcesLoaded(b.getMySelf()));

        // An update that deletes the counter still tells of the resources loaded with it
        b.getSmartFox().send(new SetRoomVariablesRequest(List.<RoomVariable>of(new SFSRoomVariable(GameRoom.ROOM_VARIABLE_READY_COUNTER, null),
                new SFSRoomVariable(String.format(GameRoom.ROOM_VARIABLE_RESOURCES_LOADED, b.getMySelf().getId()), true)), roomB.getSfsRoom()));
        // B sends both variables in one request, deleting the counter with a null value; the
        // loaded callback must still fire for B, and the countdown then reads null.
        ServerFixture.await(() -> loaded.size() == 2);
        assertNull(roomB.getCountdownValue());

        // Unity removes its listeners with the instances it added
        GameRoom.StateListener stateListener = new GameRoomStateListenerOnStateChangeUnity(5, room -> {});
        GameRoomSync.addStateListener(roomB, stateListener);
        // The contains checks below confirm that each removal matched the very instance that was
        // added.
        assertTrue(GameRoomSync.containsStateListener(roomB, stateListener));
        GameRoomSync.removeStateListener(roomB, stateListener);
        GameRoomSync.removeMessageListener(roomB, messageListener);
        GameRoomSync.removeUserResourcesLoadedListener(roomB, loadedListener);
        assertFalse(GameRoomSync.containsStateListener(roomB, stateListener));
        assertFalse(GameRoomSync.containsMessageListener(roomB, messageListener));
        assertFalse(GameRoomSync.containsUserResourcesLoadedListener(roomB, loadedListener));
        // The room's notify and notifyAll are checked through both GameRoomSync and RoomSync.
        SmartyTest.assertWakeWaiters(roomB, () -> GameRoomSync.notify(roomB), () -> GameRoomSync.notifyAll(roomB),
                () -> RoomSync.notify(roomB), () -> RoomSync.notifyAll(roomB));
    }

    @Test
    public void automatchingPutsTwoUsersInOneGame() {
        // Both from no lobby: the first one's lobby is found by the second.
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        a.getGameManager().startAutomatching();
        // b starts only after a is AUTOMATCHING, so a's lobby already exists for b to find.
        awaitState(a, GameManager.State.AUTOMATCHING);
        b.getGameManager().startAutomatching();
        awaitState(a, GameManager.State.IN_GAME);
        awaitState(b, GameManager.State.IN_GAME);
        assertEquals(a.getGameManager().getGameRoom().getId(), b.getGameManager().getGameRoom().getId());

        // From a lobby of the screen: "play with anyone" opens it to a user who automatches.
        Smarty c = fixture.newLoggedInSmarty();
        Smarty d = fixture.newLoggedInSmarty();
        Screen screen = open(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(c.getContext(), new GameSettings(2), null), c);
        awaitState(c, GameManager.State.IN_LOBBY);
        // Play-with-anyone turns c's lobby into automatching; the short idle lets that settle
        // before d starts looking.
        screen.press(R.id.smarty__activity_match_making__button_play_with_anyone);
        awaitState(c, GameManager.State.AUTOMATCHING);
        ServerFixture.idle(100);
        d.getGameManager().startAutomatching();
        awaitState(c, GameManager.State.IN_GAME);
        awaitState(d, GameManager.State.IN_GAME);
        assertEquals(c.getGameManager().getGameRoom().getId(), d.getGameManager().getGameRoom().getId());
    }

    @Test
    public void countdownRunOutFinishesTheRoomAndTheNextGameStillPlays() {
        // A one-second countdown that nobody answers, so the ready button shows 1 at first.
        fixture.server.setReadyCountdownSeconds(1);
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        Screen screen = gameFromScreen(a, b);
        GameRoom room = a.getGameManager().getGameRoom();
        TextView ready = screen.activity.findViewById(READY);
        assertEquals(screen.activity.getString(R.string.smarty__match_making__button_ready_countdown, 1), ready.getText().toString());

        // Without a ready press the screen cancels, the room ends FINISHED, both users go back to
        // IDLE, and no game is reported to Unity.
        assertEquals(Activity.RESULT_CANCELED, screen.result());
        assertEquals(GameRoom.State.FINISHED, room.getState());
        assertEquals(GameManager.State.IDLE, a.getGameManager().getState());
        awaitState(b, GameManager.State.IDLE);
        assertTrue(gamesStarted().isEmpty());

        // A finished room is left, so the pongs of the next game count for that game.
        fixture.server.setReadyCountdownSeconds(30);
        fixture.server.setPingIntervalMs(100);
        fixture.server.setMaxMissedPings(2);
        inLobby(a);
        b.getGameManager().joinLobby(a.getGameManager().getLobbyRoom().getId(), a.getGameManager().getLobbyRoomPassword());
        awaitState(a, GameManager.State.IN_GAME);
        waitReal(600);
        assertEquals(2, a.getGameManager().getGameRoom().getJoinedUsers().size());
    }

    @Test
    public void wrongPasswordAndMissingSettingsAreRefused() {
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        inLobby(a);

        // A wrong password cancels b's screen, leaves b IDLE, and shows the printed text of
        // INVALID_REQUEST_DATA as the toast.
        Screen screen = open(MatchMakingActivityProxy.intentForJoinLobbyAction(b.getContext(), a.getGameManager().getLobbyRoom().getId(), "wrong"), b);
        assertEquals(Activity.RESULT_CANCELED, screen.result());
        assertEquals(GameManager.State.IDLE, b.getGameManager().getState());
        assertEquals(new ErrorPrinter(b.getContext()).print(new Error(Error.INVALID_REQUEST_DATA, null, null)), ShadowToast.getTextOfLatestToast());
        assertTrue(gamesStarted().isEmpty());

        // Null settings still pass through JOINING_LOBBY, then fall back to IDLE with no lobby.
        b.getGameManager().createAndJoinLobby(null);
        awaitState(b, GameManager.State.JOINING_LOBBY);
        awaitState(b, GameManager.State.IDLE);
        assertNull(b.getGameManager().getLobbyRoom());
    }

    @Test
    public void cancelLeavesTheLobby() {
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        Screen screen = open(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(a.getContext(), new GameSettings(2), null), a);
        awaitState(a, GameManager.State.IN_LOBBY);
        int lobby = a.getGameManager().getLobbyRoom().getId();
        String password = a.getGameManager().getLobbyRoomPassword();
        screen.press(R.id.smarty__activity_match_making__button_cancel);
        // Cancel sets IDLE at once, with no wait for the server's answer.
        assertEquals(GameManager.State.IDLE, a.getGameManager().getState());
        // A new lobby at once: the late answer of the leave is not taken for its answer.
        a.getGameManager().createAndJoinLobby(new GameSettings(2));
        // The old screen still cancels, and the new lobby gets an id different from the one just
        // left.
        assertEquals(Activity.RESULT_CANCELED, screen.result());
        awaitState(a, GameManager.State.IN_LOBBY);
        assertNotEquals(lobby, a.getGameManager().getLobbyRoom().getId());

        // The lobby went with its last user.
        b.getGameManager().joinLobby(lobby, password);
        awaitState(b, GameManager.State.JOINING_LOBBY);
        awaitState(b, GameManager.State.IDLE);
    }

    @Test
    public void cancelInTheReadyCountdownLeavesTheGameRoom() {
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        Screen screen = gameFromScreen(a, b);
        GameRoom roomB = b.getGameManager().getGameRoom();

        // Cancelling during the ready countdown takes a out of the game room, so B's room falls to
        // one user.
        screen.press(R.id.smarty__activity_match_making__button_cancel);
        assertEquals(Activity.RESULT_CANCELED, screen.result());
        assertEquals(GameManager.State.IDLE, a.getGameManager().getState());
        ServerFixture.await(() -> roomB.getJoinedUsers().size() == 1);

        // The next screen starts afresh with its own lobby.
        open(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(a.getContext(), new GameSettings(2), null), a);
        awaitState(a, GameManager.State.IN_LOBBY);
        // The new screen's lobby comes with no game room left over from the last one.
        assertNull(a.getGameManager().getGameRoom());
    }

    @Test
    public void playerWithKeepAliveVotedOffIsDropped() {
        // Short pings make keep-alive decisions fast enough for this test.
        fixture.server.setPingIntervalMs(100);
        fixture.server.setMaxMissedPings(2);
        Smarty a = fixture.newLoggedInSmarty();
        Smarty b = fixture.newLoggedInSmarty();
        inLobby(a);
        b.getGameManager().joinLobby(a.getGameManager().getLobbyRoom().getId(), a.getGameManager().getLobbyRoomPassword());
        awaitState(b, GameManager.State.IN_GAME);
        GameRoom roomB = b.getGameManager().getGameRoom();

        UnanimousVoting voting = a.getGameManager().getKeepAliveVoting();
        // A voter built with false is added to a's keep-alive voting; a then goes IDLE and B's
        // room falls to one user.
        voting.addVoter(voting.new ImpatientVoter(false));
        awaitState(a, GameManager.State.IDLE);
        ServerFixture.await(() -> roomB.getJoinedUsers().size() == 1);
        // Half a second of real time passes, and b, left alone in the room, must still be IN_GAME.
        waitReal(500);
        assertEquals(GameManager.State.IN_GAME, b.getGameManager().getState());
    }
}
