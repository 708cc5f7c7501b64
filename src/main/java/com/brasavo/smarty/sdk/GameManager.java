/*
 * Every public call and every server-side happening becomes an event for one state machine that
 * starts in IDLE. Answers to sent requests come back as REQUEST_SUCCEEDED or REQUEST_FAILED,
 * SmartFox room and connection events come from the dispatcher listener, and a finished game comes
 * from a listener attached to the game room only while in IN_GAME. processStateEvent performs each
 * state's side effects, such as sending requests and storing or clearing the current rooms, and
 * picks the next state. State listeners are notified around that handling, and game room pings are
 * answered only while in a game.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Takes the user through a lobby (created, joined or found by automatching) into a game room. The
 * server moves the user between the rooms; the state machine here follows it. Calls that have no
 * caller-side result hand their errors to the ErrorHandler.
 */
public class GameManager {

    /**
     * IDLE holds no room; JOINING_LOBBY waits for the create or join answer; IN_LOBBY holds
     * lobbyRoom; AUTOMATCHING may get its lobby from a room join; IN_GAME holds gameRoom.
     */
    public enum State {
        IDLE,
        JOINING_LOBBY,
        IN_LOBBY,
        AUTOMATCHING,
        IN_GAME
    }

    /**
     * Notified from the state machine's event handler for each enter and exit event it processes.
     */
    public interface StateListener {
        void onStateEnter(GameManager gameManager, State state);

        void onStateExit(GameManager gameManager, State state);
    }

    /**
     * The first five come from public calls, the two REQUEST_ events from sendRequest's callbacks,
     * GAME_ROOM_FINISHED from the game room's state listener, and the rest from the SmartFox event
     * listener.
     */
    private enum EventType {
        CREATE_AND_JOIN_LOBBY,
        JOIN_LOBBY,
        START_AUTOMATCHING,
        CANCEL,
        RESET,
        REQUEST_SUCCEEDED,
        REQUEST_FAILED,
        LOBBY_ROOM_JOINED,
        GAME_ROOM_JOINED,
        ROOM_LEFT,
        GAME_ROOM_FINISHED,
        DISCONNECTED
    }


    // ****************************************************************
    // @ CONSTANTS
    // ****************************************************************

    private static final String REQUEST_NAME_CREATE_LOBBY = "game.lobby.create";
    private static final String REQUEST_NAME_JOIN_LOBBY = "game.lobby.join";
    private static final String REQUEST_NAME_LEAVE_LOBBY = "game.lobby.leave";
    private static final String REQUEST_NAME_START_AUTOMATCH = "game.automatch.start";
    /**
     * Not sent but matched against the cmd argument of incoming extensionResponse events.
     */
    private static final String EVENT_NAME_GAME_ROOM_PING = "game.room.ping";

    private static final Logger logger = LoggerFactory.getLogger(GameManager.class);


    // ****************************************************************
    // @ FIELDS
    // ****************************************************************

    private Smarty smarty;
    /**
     * Every public call and callback reaches it through handleEvent.
     */
    private StateMachine<State, EventType> stateMachine;
    private Listeners<StateListener> stateListeners;
    /**
     * One instance is kept so that the listener added on entering IN_GAME is the same one removed
     * on exit.
     */
    private GameRoom.StateListener gameRoomStateListener;

    /**
     * lobbyRoom, lobbyRoomPassword and lobbyCreatedByMe are cleared on entering IDLE and on
     * entering IN_GAME.
     */
    private LobbyRoom lobbyRoom;
    /**
     * Taken from joinLobby's argument, or from the server's answer when this manager created the
     * lobby.
     */
    private String lobbyRoomPassword;
    private boolean lobbyCreatedByMe;
    /**
     * Set on entering IN_GAME and cleared on leaving it, so it is non-null only in that state.
     */
    private GameRoom gameRoom;


    // ****************************************************************
    // @ CONSTRUCTORS
    // ****************************************************************

    GameManager(Smarty smarty) {
        this.smarty = smarty;

        stateListeners = new Listeners<>(this);
        // Built before the machine starts so the IN_GAME handler can rely on it.
        gameRoomStateListener = createGameRoomStateListener();

        stateMachine = new StateMachine<>(this, createEventHandler());
        // Started before the SmartFox listener is registered, so the events that listener forwards
        // reach a running machine.
        stateMachine.start(State.IDLE);

        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }


    // ****************************************************************
    // * GAME METHODS
    // ****************************************************************

    public void createAndJoinLobby(GameSettings settings) {
        logger.debug("Create and join lobby. settings: {}, smarty: {}", settings, smarty);
        // Settings may be null; the IDLE handler then sends an empty params object.
        handleEvent(EventType.CREATE_AND_JOIN_LOBBY, settings);
    }

    public void joinLobby(int lobbyRoomId, String password) {
        logger.debug("Join lobby. lobbyRoomId: {}, smarty: {}", lobbyRoomId, smarty);
        // Id and password travel as one Pair because an event carries a single data object; only
        // IDLE acts on JOIN_LOBBY.
        handleEvent(EventType.JOIN_LOBBY, new Pair<Integer, String>(lobbyRoomId, password));
    }

    /**
     * From IN_LOBBY the lobby is opened to automatching. From IDLE the server puts the user into a
     * lobby of other automatching users.
     */
    public void startAutomatching() {
        logger.debug("Start automatching. smarty: {}", smarty);
        // In JOINING_LOBBY, AUTOMATCHING and IN_GAME this reaches Command.unexpectedEvent.
        handleEvent(EventType.START_AUTOMATCHING, null);
    }

    /**
     * Leaves the lobby, or the attempt to get into one. A game room is not left by this.
     */
    public void cancel() {
        logger.debug("Cancel. smarty: {}", smarty);
        // Ignored in IDLE; in IN_GAME it reaches Command.unexpectedEvent.
        handleEvent(EventType.CANCEL, null);
    }

    /**
     * Leaves whatever room the manager is in. A game room that is no longer answered with pongs
     * also drops the user.
     */
    public void reset() {
        logger.debug("Reset. smarty: {}", smarty);
        // Unlike cancel, RESET also ends IN_GAME with a leave request; in IDLE it does nothing.
        handleEvent(EventType.RESET, null);
    }

    public State getState() {
        return stateMachine.getState();
    }

    public LobbyRoom getLobbyRoom() {
        return lobbyRoom;
    }

    public String getLobbyRoomPassword() {
        return lobbyRoomPassword;
    }

    /**
     * True while the lobby was made by createAndJoinLobby of this manager.
     */
    boolean isLobbyCreatedByMe() {
        return lobbyCreatedByMe;
    }

    public GameRoom getGameRoom() {
        return gameRoom;
    }

    public Smarty getSmarty() {
        return smarty;
    }

    /**
     * Pings of the game room are answered only while this voting passes.
     */
    public UnanimousVoting getKeepAliveVoting() {
        // The voting belongs to the Smarty instance, not to this manager.
        return smarty.getKeepAliveVoting();
    }


    // ****************************************************************
    // * STATE LISTENERS
    // ****************************************************************

    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateEnter(final State state) {
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(GameManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(GameManager.this, state);
            }
        });
    }


    // ****************************************************************
    // * STATE MACHINE
    // ****************************************************************

    private void handleEvent(EventType type, Object data) {
        // The event's source is this manager, and the data is whatever the caller passed, cast
        // back by the state handlers.
        stateMachine.handleEvent(Event.createEvent(type, this, data));
    }

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // Listeners hear an exit before the state lets go of its room and an enter after
                // the state took it, so getLobbyRoom and getGameRoom answer in both.
                if (event.isExit()) {
                    notifyStateExit(state);
                }

                // Performs the current state's side effects and decides whether to stay, switch or
                // report the event.
                Command<State, EventType> command = processStateEvent(state, event);

                if (event.isEnter()) {
                    notifyStateEnter(state);
                }

                return command;
            }
        };
    }

    /**
     * The cast of JOIN_LOBBY data to Pair is unchecked; it holds because only joinLobby creates
     * that event.
     */
    @SuppressWarnings("unchecked")
    private Command<State, EventType> processStateEvent(State state, Event<EventType> event) {
        switch (state) {
            case IDLE: {
                // gameRoom needs no reset here because leaving IN_GAME already cleared it.
                if (event.isEnter()) {
                    lobbyRoom = null;
                    lobbyRoomPassword = null;
                    lobbyCreatedByMe = false;
                    return Command.noop();
                } else if (event.isExit()) {
                    // Late answers and room events of a lobby already given up reach the final
                    // branch of this state and are dropped.
                    return Command.noop();
                } else if (event.getType() == EventType.CREATE_AND_JOIN_LOBBY) {
                    GameSettings settings = (GameSettings) event.getData();
                    ISFSObject params = new SFSObject();
                    // Without settings the server answers with its invalid params error.
                    if (settings != null) {
                        params.putInt("numOfPlayers", settings.getNumOfPlayers());
                    }
                    // Set before sending because the JOINING_LOBBY success branch reads it to
                    // decide whether the answer's password is stored.
                    lobbyCreatedByMe = true;
                    // The answer is handled in JOINING_LOBBY; in IDLE a REQUEST_ event falls to
                    // the final branch.
                    sendRequest(REQUEST_NAME_CREATE_LOBBY, params);
                    return Command.switchState(State.JOINING_LOBBY, null);
                } else if (event.getType() == EventType.JOIN_LOBBY) {
                    Pair<Integer, String> lobby = (Pair<Integer, String>) event.getData();
                    ISFSObject params = new SFSObject();
                    params.putInt("room", lobby.first);
                    params.putUtfString("password", lobby.second);
                    // Stored now because, for a lobby joined by id, the server's answer is not
                    // read for a password.
                    lobbyRoomPassword = lobby.second;
                    sendRequest(REQUEST_NAME_JOIN_LOBBY, params);
                    return Command.switchState(State.JOINING_LOBBY, null);
                } else if (event.getType() == EventType.START_AUTOMATCHING) {
                    // AUTOMATCHING sends the start request on its enter, so nothing is sent here.
                    return Command.switchState(State.AUTOMATCHING, null);
                } else if (event.getType() == EventType.GAME_ROOM_JOINED) {
                    // The server may join the game room after a lobby was cancelled.
                    return Command.switchState(State.IN_GAME, event.getData());
                } else {
                    // Late answers and room events of a lobby already given up end here.
                    return Command.noop();
                }
            }
            case JOINING_LOBBY: {
                if (event.isEnter() || event.isExit()) {
                    return Command.noop();
                } else if (event.getType() == EventType.REQUEST_SUCCEEDED) {
                    // The server joins the lobby before it answers, so the room manager knows it.
                    ISFSObject content = (ISFSObject) event.getData();
                    // The answer's room value is the lobby's id; the cast expects the room manager
                    // to hold it as a LobbyRoom.
                    lobbyRoom = (LobbyRoom) smarty.getRoomManager().getRoomById(content.getInt("room"));
                    // Only a created lobby takes its password from the answer; a joined lobby
                    // keeps the one the caller gave.
                    if (lobbyCreatedByMe) {
                        lobbyRoomPassword = content.getUtfString("password");
                    }
                    return Command.switchState(State.IN_LOBBY, null);
                } else if (event.getType() == EventType.REQUEST_FAILED) {
                    // The error has already been logged and shown by sendRequest's failure
                    // callback.
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.GAME_ROOM_JOINED) {
                    // Joining the last free place starts the game at once.
                    return Command.switchState(State.IN_GAME, event.getData());
                } else if (event.getType() == EventType.CANCEL || event.getType() == EventType.RESET) {
                    // A leave is sent even though the join may not have finished, so a lobby the
                    // server joins afterwards is left again.
                    sendLeaveRequest();
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.DISCONNECTED) {
                    // No leave is sent because the connection or login is already gone.
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.LOBBY_ROOM_JOINED || event.getType() == EventType.ROOM_LEFT) {
                    // The user's own lobby join or leave events are ignored here; only the
                    // request's answer moves to IN_LOBBY.
                    return Command.noop();
                } else {
                    // For example a second JOIN_LOBBY or START_AUTOMATCHING while the first
                    // request is still pending.
                    return Command.unexpectedEvent(state, event);
                }
            }
            case IN_LOBBY: {
                if (event.isEnter() || event.isExit()) {
                    return Command.noop();
                } else if (event.getType() == EventType.START_AUTOMATCHING) {
                    // lobbyRoom is kept, and entering AUTOMATCHING sends the start request for
                    // this lobby.
                    return Command.switchState(State.AUTOMATCHING, null);
                } else if (event.getType() == EventType.GAME_ROOM_JOINED) {
                    return Command.switchState(State.IN_GAME, event.getData());
                } else if (event.getType() == EventType.CANCEL || event.getType() == EventType.RESET) {
                    sendLeaveRequest();
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.DISCONNECTED) {
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.CREATE_AND_JOIN_LOBBY || event.getType() == EventType.JOIN_LOBBY) {
                    // A second lobby cannot be created or joined while one is held; cancel first.
                    return Command.unexpectedEvent(state, event);
                } else {
                    // The lobby is left by the server when its game starts; the game room's join
                    // is what counts.
                    return Command.noop();
                }
            }
            case AUTOMATCHING: {
                if (event.isEnter()) {
                    // Sent with empty params from both IDLE and IN_LOBBY; the server decides which
                    // lobby is used.
                    sendRequest(REQUEST_NAME_START_AUTOMATCH, new SFSObject());
                    return Command.noop();
                } else if (event.isExit()) {
                    return Command.noop();
                } else if (event.getType() == EventType.LOBBY_ROOM_JOINED) {
                    // Stored without a state change, so getLobbyRoom answers during automatching
                    // once the server placed the user.
                    lobbyRoom = (LobbyRoom) event.getData();
                    return Command.noop();
                } else if (event.getType() == EventType.GAME_ROOM_JOINED) {
                    return Command.switchState(State.IN_GAME, event.getData());
                } else if (event.getType() == EventType.REQUEST_FAILED
                        || event.getType() == EventType.CANCEL || event.getType() == EventType.RESET) {
                    sendLeaveRequest();
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.DISCONNECTED) {
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.CREATE_AND_JOIN_LOBBY || event.getType() == EventType.JOIN_LOBBY
                        || event.getType() == EventType.START_AUTOMATCHING) {
                    // Automatching is left by cancel or reset before anything else can be started.
                    return Command.unexpectedEvent(state, event);
                } else {
                    return Command.noop();
                }
            }
            case IN_GAME: {
                if (event.isEnter()) {
                    // The lobby is gone once its game started.
                    lobbyRoom = null;
                    lobbyRoomPassword = null;
                    lobbyCreatedByMe = false;
                    // The data is the GameRoom that the SmartFox listener passed with
                    // GAME_ROOM_JOINED.
                    gameRoom = (GameRoom) event.getData();
                    // From here the room reports FINISHED through GAME_ROOM_FINISHED.
                    gameRoom.addStateListener(gameRoomStateListener);
                    return Command.noop();
                } else if (event.isExit()) {
                    // Removed before clearing the field, on every switch away from IN_GAME.
                    gameRoom.removeStateListener(gameRoomStateListener);
                    gameRoom = null;
                    return Command.noop();
                } else if (event.getType() == EventType.ROOM_LEFT) {
                    // Only leaving this game room ends the game; for example ROOM_LEFT with 7
                    // while gameRoom's id is 12 is ignored, such as the old lobby being left.
                    if (((Integer) event.getData()) == gameRoom.getId()) {
                        return Command.switchState(State.IDLE, null);
                    }
                    return Command.noop();
                } else if (event.getType() == EventType.GAME_ROOM_FINISHED || event.getType() == EventType.RESET) {
                    // A finished room is left too, or the server would take my pongs for this room
                    // instead of the next game's.
                    sendLeaveRequest();
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.DISCONNECTED) {
                    return Command.switchState(State.IDLE, null);
                } else if (event.getType() == EventType.REQUEST_SUCCEEDED || event.getType() == EventType.REQUEST_FAILED
                        || event.getType() == EventType.LOBBY_ROOM_JOINED) {
                    return Command.noop();
                } else {
                    // Includes CANCEL, which does not leave a game room, and calls to create, join
                    // or automatch.
                    return Command.unexpectedEvent(state, event);
                }
            }
            default: {
                // Reached only if a State value is added without a case here.
                return Command.unexpectedState(state);
            }
        }
    }


    // ****************************************************************
    // * REQUESTS
    // ****************************************************************

    private void sendRequest(String name, ISFSObject params) {
        // Both outcomes come back through handleEvent, so the state current when the answer
        // arrives decides what it means.
        smarty.getRequestSender().send(new Request(name, params), new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseData) {
                handleEvent(EventType.REQUEST_SUCCEEDED, responseData);
            }

            @Override
            public void onRequestFailed(Error error) {
                // Reported before the event, so the error is shown even in states where
                // REQUEST_FAILED is ignored.
                smarty.getErrorHandler().handleError(error);
                handleEvent(EventType.REQUEST_FAILED, error);
            }
        });
    }

    /**
     * Its answer moves no state: it may come while the next lobby is being joined.
     */
    private void sendLeaveRequest() {
        smarty.getRequestSender().send(new Request(REQUEST_NAME_LEAVE_LOBBY, new SFSObject()));
    }


    // ****************************************************************
    // * LISTENERS
    // ****************************************************************

    private GameRoom.StateListener createGameRoomStateListener() {
        return new GameRoom.StateListener() {
            @Override
            public void onStateChange(GameRoom gameRoom) {
                // Any other game room state change is ignored.
                if (gameRoom.getState() == GameRoom.State.FINISHED) {
                    // In IN_GAME this sends a leave and goes to IDLE, and that exit removes this
                    // listener.
                    handleEvent(EventType.GAME_ROOM_FINISHED, gameRoom);
                }
            }
        };
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent smartFoxEvent) throws SFSException {
                String type = smartFoxEvent.getType();
                Map<String, Object> arguments = smartFoxEvent.getArguments();

                if (type.equals("roomJoin")) {
                    // The room manager hears this event first and already holds the room.
                    sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) arguments.get("room");
                    Room room = smarty.getRoomManager().getRoomById(sfsRoom.getId());
                    // A joined room that is neither a GameRoom nor a LobbyRoom produces no event.
                    if (room instanceof GameRoom) {
                        handleEvent(EventType.GAME_ROOM_JOINED, room);
                    } else if (room instanceof LobbyRoom) {
                        handleEvent(EventType.LOBBY_ROOM_JOINED, room);
                    }
                } else if (type.equals("userExitRoom")) {
                    sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) arguments.get("user");
                    // Other users leaving a room do not concern this manager.
                    if (sfsUser.isItMe()) {
                        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) arguments.get("room");
                        // Only the id is passed; IN_GAME compares it with the current game room's
                        // id.
                        handleEvent(EventType.ROOM_LEFT, sfsRoom.getId());
                    }
                } else if (type.equals("logout") || type.equals("connectionLost")) {
                    // Both end any state in IDLE without sending a leave request.
                    handleEvent(EventType.DISCONNECTED, null);
                } else if (type.equals("extensionResponse") && EVENT_NAME_GAME_ROOM_PING.equals(arguments.get("cmd"))) {
                    onGameRoomPing();
                }
            }
        };
    }

    /**
     * Not answering lets the server drop the user from the game room after a few pings.
     */
    private void onGameRoomPing() {
        // The state check also guards gameRoom, which is non-null only in IN_GAME.
        if (getState() == State.IN_GAME && smarty.isKeepAliveEnabled()) {
            gameRoom.sendPong();
        }
    }
}
