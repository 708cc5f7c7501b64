/*
 * Drives the screen from listener callbacks. GameManager state changes call showState, which reads
 * the manager again, moves the user listener to whichever room is current and attaches the game
 * room listeners once. User, game room state and countdown events then refresh only their own part
 * of the views. The views are looked up before the manager is used because showState writes to
 * them, both at the end of onCreate and from listeners. Every way out goes through
 * finishWithResult, so the first outcome decides the result and later events are ignored.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates or joins a lobby through the GameManager and shows the way into the game: the state,
 * the players, automatching and the ready countdown. It finishes with RESULT_OK and the int extra
 * "gameRoomId" once the game room plays, and with RESULT_CANCELED otherwise.
 */
public class MatchMakingActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(MatchMakingActivity.class);

    /**
     * These two actions pick what onCreate asks the GameManager to do; any other action only logs
     * an error and leaves the manager as it is.
     */
    public static final String ACTION_CREATE = "com.brasavo.smarty.sdk.ActionMatchMakingCreate";
    public static final String ACTION_JOIN = "com.brasavo.smarty.sdk.ActionMatchMakingJoin";

    private GameManager gameManager;
    /**
     * Players to invite on entering the lobby. Null or empty means no invitation; it is set to
     * null after inviting, so a later IN_LOBBY entry invites nobody.
     */
    private List<Integer> inviteesIds;
    /**
     * The room whose players are shown: the lobby, then the game room.
     */
    private Room room;
    /**
     * Set once, to the first game room showState finds; its state and countdown listeners stay
     * attached until onDestroy.
     */
    private GameRoom gameRoom;

    private TextView stateView;
    private TextView playersView;
    private Button playWithAnyoneButton;
    private Button readyButton;

    // The proxy's intents, with the same action and extras, for this activity.
    public static Intent intentForCreateAndJoinLobbyAction(@NonNull Context context, @Nullable GameSettings gameSettings, @Nullable List<Integer> inviteesIds) {
        // onCreate reads the extras under the keys InviteesIds, GameSettings, LobbyRoomId and
        // LobbyRoomPassword, so the proxy's intents must use the same keys.
        return MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(context, gameSettings, inviteesIds).setClass(context, MatchMakingActivity.class);
    }

    public static Intent intentForJoinLobbyAction(@NonNull Context context, int lobbyRoomId, @Nullable String password) {
        return MatchMakingActivityProxy.intentForJoinLobbyAction(context, lobbyRoomId, password).setClass(context, MatchMakingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarty_activity_match_making);

        stateView = findViewById(R.id.smarty__activity_match_making__text_state);
        playersView = findViewById(R.id.smarty__activity_match_making__text_players);
        playWithAnyoneButton = findViewById(R.id.smarty__activity_match_making__button_play_with_anyone);
        readyButton = findViewById(R.id.smarty__activity_match_making__button_ready);

        playWithAnyoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click changes no view itself; the button goes away when stateListener
                // reports a state other than IN_LOBBY.
                gameManager.startAutomatching();
            }
        });
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showGameRoomState shows this button only once gameRoom is set. Disabling it
                // keeps a second tap from sending ready twice, and nothing on this screen enables
                // it again.
                gameRoom.sendReady();
                readyButton.setEnabled(false);
            }
        });
        findViewById(R.id.smarty__activity_match_making__button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the lobby, or the game room while it counts down to the start.
                gameManager.reset();
                // Finishes at once instead of waiting for IDLE; the later IDLE event finds the
                // activity finishing and changes nothing.
                finishWithResult(RESULT_CANCELED, null);
            }
        });

        // Assigned before the state check so that onDestroy, which runs even after a refused
        // start, has a manager to remove the listener from.
        gameManager = SmartyProvider.getInstance().getSmarty().getGameManager();
        // Only an idle manager takes a create or join; the room it is in is not this screen's.
        if (savedInstanceState == null && gameManager.getState() != GameManager.State.IDLE) {
            logger.warn("Match making refused. state: {}", gameManager.getState());
            finishWithResult(RESULT_CANCELED, null);
            return;
        }
        // Registered before the create or join call below, so no state entry caused by that call
        // is missed.
        gameManager.addStateListener(stateListener);

        Intent intent = getIntent();
        inviteesIds = intent.getIntegerArrayListExtra("InviteesIds");

        // A recreated activity finds the GameManager where the first one left it.
        if (savedInstanceState == null) {
            if (ACTION_CREATE.equals(intent.getAction())) {
                gameManager.createAndJoinLobby((GameSettings) intent.getSerializableExtra("GameSettings"));
            } else if (ACTION_JOIN.equals(intent.getAction())) {
                // Without a LobbyRoomId extra, -1 is passed.
                gameManager.joinLobby(intent.getIntExtra("LobbyRoomId", -1), intent.getStringExtra("LobbyRoomPassword"));
            } else {
                logger.error("Unknown action: {}", intent.getAction());
            }
        }

        // Shows the state the manager is already in; a recreated activity gets no state event
        // until the next change.
        showState();
    }

    @Override
    protected void onDestroy() {
        // Each listener this activity added is removed here; otherwise the manager and rooms would
        // keep calling into the views of a destroyed activity.
        gameManager.removeStateListener(stateListener);
        if (room != null) {
            room.removeUserListener(userListener);
        }
        if (gameRoom != null) {
            gameRoom.removeStateListener(gameRoomStateListener);
            gameRoom.removeCountdownListener(countdownListener);
        }
        super.onDestroy();
    }

    private void showState() {
        GameManager.State state = gameManager.getState();
        // The string array is indexed by the enum ordinal, so it needs one entry per
        // GameManager.State in declaration order; e.g. the state with ordinal 2 takes the third
        // string.
        stateView.setText(getResources().getStringArray(R.array.smarty__match_making__text_states)[state.ordinal()]);
        playWithAnyoneButton.setVisibility(state == GameManager.State.IN_LOBBY ? View.VISIBLE : View.GONE);

        GameRoom currentGameRoom = gameManager.getGameRoom();
        // The game room takes precedence over the lobby; with neither, room becomes null and the
        // player list is emptied.
        Room currentRoom = (currentGameRoom != null) ? currentGameRoom : gameManager.getLobbyRoom();
        // A reference comparison: the user listener moves only when the current room is another
        // object, so it is never added twice to the same room.
        if (room != currentRoom) {
            if (room != null) {
                room.removeUserListener(userListener);
            }
            room = currentRoom;
            if (room != null) {
                room.addUserListener(userListener);
            }
        }
        // The activity ends with its game room, so it never watches a second one.
        if (gameRoom == null && currentGameRoom != null) {
            gameRoom = currentGameRoom;
            gameRoom.addStateListener(gameRoomStateListener);
            gameRoom.addCountdownListener(countdownListener);
        }

        showPlayers();
        showGameRoomState();
    }

    private void showPlayers() {
        List<String> names = new ArrayList<>();
        if (room != null) {
            for (User user : room.getJoinedUsers()) {
                // A user's profile comes with a user variable, which may not be there yet.
                UserProfile profile = user.getProfile();
                names.add((profile != null) ? profile.getDisplayName() : user.getName());
            }
        }
        // One name per line; an empty or missing room gives empty text.
        playersView.setText(TextUtils.join("\n", names));
    }

    private void showGameRoomState() {
        if (gameRoom == null) {
            // Without a game room there is nothing to get ready for.
            readyButton.setVisibility(View.GONE);
        } else if (gameRoom.getState() == GameRoom.State.WAITING_FOR_PLAYERS_READY) {
            readyButton.setVisibility(View.VISIBLE);
            showCountdown();
        } else if (gameRoom.getState() == GameRoom.State.PLAYING) {
            // gameRoomId is the only extra of the OK result.
            finishWithResult(RESULT_OK, new Intent().putExtra("gameRoomId", gameRoom.getId()));
        } else {
            // Any state other than waiting for ready or playing ends the screen as cancelled.
            finishWithResult(RESULT_CANCELED, null);
        }
    }

    private void showCountdown() {
        // Null while no countdown runs, which brings back the plain label.
        Integer countdownValue = gameRoom.getCountdownValue();
        if (countdownValue != null) {
            readyButton.setText(getString(R.string.smarty__match_making__button_ready_countdown, countdownValue));
        } else {
            readyButton.setText(R.string.smarty__match_making__button_ready);
        }
    }

    /**
     * Only the first result counts; events that arrive while finishing change nothing.
     */
    private void finishWithResult(int resultCode, Intent data) {
        if (!isFinishing()) {
            logger.debug("Finish. resultCode: {}, data: {}", resultCode, data);
            setResult(resultCode, data);
            finish();
        }
    }


    // ****************************************************************
    // * LISTENERS
    // ****************************************************************

    private final GameManager.StateListener stateListener = new GameManager.StateListener() {
        @Override
        public void onStateEnter(GameManager gameManager, GameManager.State state) {
            // The invitees are invited on the first IN_LOBBY entry only; nulling the list makes
            // later entries skip this.
            if (state == GameManager.State.IN_LOBBY && inviteesIds != null && !inviteesIds.isEmpty()) {
                gameManager.getSmarty().getInvitationManager().invite(inviteesIds);
                inviteesIds = null;
            }

            // Cancelled, failed, dropped or ended: nothing is left to wait for.
            if (state == GameManager.State.IDLE) {
                finishWithResult(RESULT_CANCELED, null);
            } else {
                showState();
            }
        }

        @Override
        public void onStateExit(GameManager gameManager, GameManager.State state) {
        }
    };

    private final Room.UserListener userListener = new Room.UserListener() {
        @Override
        public void onUserEnterRoom(Room room, User user) {
            // Any join or leave rebuilds the whole list instead of editing one line.
            showPlayers();
        }

        @Override
        public void onUserExitRoom(Room room, User user) {
            showPlayers();
        }
    };

    private final GameRoom.StateListener gameRoomStateListener = new GameRoom.StateListener() {
        @Override
        public void onStateChange(GameRoom gameRoom) {
            // The game room's current state decides between showing the ready button, finishing
            // with OK and cancelling.
            showGameRoomState();
        }
    };

    private final GameRoom.CountdownListener countdownListener = new GameRoom.CountdownListener() {
        @Override
        public void onTick(GameRoom gameRoom) {
            // Only the button label changes per tick.
            showCountdown();
        }
    };
}
