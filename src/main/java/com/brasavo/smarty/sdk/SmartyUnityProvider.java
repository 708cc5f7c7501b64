/*
 * Bridges a Unity game to the SDK: initialize builds the one Smarty from Unity's current activity
 * and registers this provider as the process-wide instance, which the SDK's screens later read
 * back. The constructor subscribes to GameManager state changes. Entering IN_LOBBY for a lobby
 * this user created notifies game-create listeners with that lobby, and entering IN_GAME notifies
 * game-join listeners with the game room's id and name. Each show method builds an intent for one
 * SDK screen and starts it from the activity Unity has current at that moment, so initialize must
 * have run first.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The provider a Unity game starts the SDK with. Besides the Smarty it tells the game when a
 * lobby it created exists and when a game starts, and it opens the SDK's screens over the game's
 * current activity.
 */
public class SmartyUnityProvider extends SmartyProvider {

    private static final Logger logger = LoggerFactory.getLogger(SmartyUnityProvider.class);

    /**
     * Filled through the add methods below and fired only from the GameManager state listener,
     * each list on its own kind of state entry.
     */
    private Listeners<GameCreateListener> gameCreateListeners;
    private Listeners<GameJoinListener> gameJoinListeners;

    private SmartyUnityProvider(Smarty smarty) {
        super(smarty);

        gameCreateListeners = new Listeners<GameCreateListener>(this);
        gameJoinListeners = new Listeners<GameJoinListener>(this);

        // initialize returns early once an instance exists, so through that path only one such
        // listener reaches the GameManager.
        smarty.getGameManager().addStateListener(createGameManagerStateListener());
    }

    /**
     * Creates the Smarty, with the application context of Unity's current activity. Only the first
     * call does anything.
     *
     * @param appMiniVersionString The game's own version, sent at login.
     */
    static void initialize(String appKey, int appId, String appSecret, int coinsAwardValue, String appMiniVersionString) {
        // This resolves to this class's getInstance, reading the instance the SmartyProvider
        // constructor set; a later call with other keys is ignored and the first keys stay in
        // force.
        if (getInstance() != null) {
            logger.warn("Already initialized.");
            return;
        }

        // The Smarty gets the application context, which outlives any single activity.
        Smarty smarty = new Smarty(UnityPlayer.currentActivity.getApplicationContext(), appKey, appId, appSecret, coinsAwardValue, appMiniVersionString);
        // The result isn't kept here, because the SmartyProvider constructor already made it the
        // instance.
        new SmartyUnityProvider(smarty);
    }

    static SmartyUnityProvider getInstance() {
        return (SmartyUnityProvider) SmartyProvider.getInstance();
    }

    boolean containsGameCreateListener(GameCreateListener listener) {
        return gameCreateListeners.containsListener(listener);
    }

    void addGameCreateListener(GameCreateListener listener) {
        gameCreateListeners.addListener(listener);
    }

    void removeGameCreateListener(GameCreateListener listener) {
        gameCreateListeners.removeListener(listener);
    }

    boolean containsGameJoinListener(GameJoinListener listener) {
        return gameJoinListeners.containsListener(listener);
    }

    void addGameJoinListener(GameJoinListener listener) {
        gameJoinListeners.addListener(listener);
    }

    void removeGameJoinListener(GameJoinListener listener) {
        gameJoinListeners.removeListener(listener);
    }

    void showMatchMakingCreateAndJoinLobby(GameSettings gameSettings, List<Integer> inviteesIds) {
        // Read at call time, so the screen opens over whatever activity Unity shows now; the other
        // show methods follow the same pattern.
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(activity, gameSettings, inviteesIds));
    }

    void showMatchMakingJoinLobby(int lobbyRoomId, String lobbyRoomPassword) {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(MatchMakingActivityProxy.intentForJoinLobbyAction(activity, lobbyRoomId, lobbyRoomPassword));
    }

    void showLeaderboard(String leaderboardIdentifier) {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(LeaderboardActivity.createIntent(activity, leaderboardIdentifier));
    }

    void showMatchHistory() {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(MatchHistoryActivity.createIntent(activity));
    }

    void showUserProfile() {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(UserProfileActivity.createIntent(activity));
    }

    void showPlayers() {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(PlayersActivity.createIntent(activity));
    }

    private GameManager.StateListener createGameManagerStateListener() {
        return new GameManager.StateListener() {
            @Override
            public void onStateEnter(GameManager gameManager, GameManager.State state) {
                // A lobby joined through someone else's invitation also enters IN_LOBBY but fires
                // nothing here; only its creator is told.
                if (state == GameManager.State.IN_LOBBY && gameManager.isLobbyCreatedByMe()) {
                    notifyGameCreate(gameManager.getLobbyRoom());
                } else if (state == GameManager.State.IN_GAME) {
                    notifyGameJoin(gameManager.getGameRoom());
                }
            }

            // Leaving a state triggers nothing.
            @Override
            public void onStateExit(GameManager gameManager, GameManager.State state) {
            }
        };
    }

    private void notifyGameCreate(LobbyRoom lobbyRoom) {
        // One immutable list is built before notifying and handed to every listener.
        final List<LobbyRoom> games = Collections.singletonList(lobbyRoom);
        logger.debug("Notify game create. lobbyRoom: {}", lobbyRoom.getName());
        gameCreateListeners.notifyListeners(new Listeners.Notifier<GameCreateListener>() {
            @Override
            public void notify(GameCreateListener listener) {
                listener.onGameCreate(SmartyUnityProvider.this, games);
            }
        });
    }

    /**
     * The parameter is final because the anonymous Notifier captures it; id and name are read as
     * each listener is notified.
     */
    private void notifyGameJoin(final GameRoom gameRoom) {
        logger.debug("Notify game join. gameRoom: {}", gameRoom.getName());
        gameJoinListeners.notifyListeners(new Listeners.Notifier<GameJoinListener>() {
            @Override
            public void notify(GameJoinListener listener) {
                listener.onGameJoin(SmartyUnityProvider.this, gameRoom.getId(), gameRoom.getName());
            }
        });
    }
}
