/*
 * Client-side view of a game room, kept in step with SmartFoxServer room variables and extension
 * messages. State and starting player are read from room variables when the room is built and
 * re-read in onSmartFoxRoomVariablesUpdate, which also fires the state, countdown and
 * resources-loaded listeners. onSmartFoxExtensionRequest turns "game.room.msg" payloads into
 * message-listener calls. Outgoing traffic either sets this player's private room variables
 * (ready, resources loaded) or sends extension requests for messages and pong, and messages go out
 * only while PLAYING.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;

public class GameRoom extends Room {
    /**
     * Server state ids are used as indexes into values(), so declaration order is the wire
     * mapping: 0 is WAITING_FOR_PLAYERS_READY, 1 is PLAYING and 2 is FINISHED. Reordering these
     * constants changes what each id means.
     */
    public enum State {
        WAITING_FOR_PLAYERS_READY,
        PLAYING,
        FINISHED;
        
        /**
         * Never returns null: a missing, negative or too-large id becomes FINISHED. For example, 1
         * gives PLAYING, while 3 or -1 give FINISHED. The state field is only assigned from here,
         * so it is never null, which the state.equals call in sendMessage relies on.
         */
        static State getSafelyFromId(Integer id) {
            State result;
            
            if (id == null || (id < 0) || (id >= values().length)) {
                result = FINISHED;
            } else {
                result = values()[id];
            }
            
            return result;
        }
    }
    
    public interface MessageListener {
        void onMessage(GameRoom gameRoom, Data data, User sender);
    }
    
    public interface StateListener {
        void onStateChange(GameRoom gameRoom);
    }
    
    public interface UserResourcesLoadedListener {
        void onUserResourcesLoaded(GameRoom gameRoom, User user);
    }
    
    /**
     * onTick carries no counter value; getCountdownValue returns the current one.
     */
    static interface CountdownListener {
        void onTick(GameRoom gameRoom);
    }
    
    /**
     * Per-user names are filled with the user id, so id 42 gives "ready_42" and "resLoaded_42".
     * The prefix constant must equal the text before %d in ROOM_VARIABLE_RESOURCES_LOADED for the
     * update handler to parse ids back out.
     */
    static final String ROOM_VARIABLE_READY = "ready_%d";
    static final String ROOM_VARIABLE_READY_COUNTER = "readyCounter";
    static final String ROOM_VARIABLE_RESOURCES_LOADED = "resLoaded_%d";
    static final String ROOM_VARIABLE_RESOURCES_LOADED_PREFIX = "resLoaded_";
    static final String ROOM_VARIABLE_STATE = "state";
    static final String ROOM_VARIABLE_STARTING_PLAYER = "startingPlayer";
    
    private static final Logger logger = LoggerFactory.getLogger(GameRoom.class);
    
    private Listeners<MessageListener> messageListeners;
    private Listeners<CountdownListener> countdownListeners;
    private Listeners<StateListener> stateListeners;
    private Listeners<UserResourcesLoadedListener> userResourcesLoadedListeners;
    /**
     * Null until the server has set the startingPlayer variable; only the id is stored, and it is
     * resolved to a User on each request.
     */
    private Integer startingPlayerId;
    private State state;
    
    GameRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        super(smarty, sfsRoom);
        // A room whose state variable has not been written yet starts as FINISHED, through the
        // fallback in getSafelyFromId.
        state = State.getSafelyFromId(Utils.getRoomVariableInteger(sfsRoom, ROOM_VARIABLE_STATE, null));
        startingPlayerId = Utils.getRoomVariableInteger(sfsRoom, ROOM_VARIABLE_STARTING_PLAYER, null);
        stateListeners = new Listeners<StateListener>(this);
        countdownListeners = new Listeners<CountdownListener>(this);
        userResourcesLoadedListeners = new Listeners<UserResourcesLoadedListener>(this);
        messageListeners = new Listeners<MessageListener>(this);
    }
    
    public State getState() {
        return state;
    }
    
    /**
     * False when no starting id is known or getUserById finds no user for it; otherwise the result
     * compares that user with smarty.getMySelf() using equals.
     */
    public boolean isMeStarts() {
        User startingPlayer = getStartingPlayer();
        return startingPlayer != null && startingPlayer.equals(smarty.getMySelf());
    }
    
    public User getStartingPlayer() {
        // Null when no starting id is known; otherwise whatever getUserById returns for that id.
        return (startingPlayerId != null) ? getUserById(startingPlayerId) : null;
    }
    
    void sendReady() {
        logger.debug("Send ready. gameRoom: {}, smarty: {}", this, smarty);
        // Locale.US keeps %d as ASCII digits, so the name has the same form whatever the device
        // locale. The flag is set to true and nothing in this class clears it.
        SFSRoomVariable sfsRoomVariable = new SFSRoomVariable(String.format(Locale.US, ROOM_VARIABLE_READY, smarty.getMySelf().getId()), true);
        sfsRoomVariable.setPrivate(true);
        SetRoomVariablesRequest request = new SetRoomVariablesRequest(Collections.singletonList(sfsRoomVariable), getSfsRoom());
        smarty.getSmartFox().send(request);
    }
    
    /**
     * Null whenever the counter variable is absent, including after the server deletes it.
     */
    Integer getCountdownValue() {
        RoomVariable roomVariable = getSfsRoom().getVariable(ROOM_VARIABLE_READY_COUNTER);
        return (roomVariable != null) ? roomVariable.getIntValue() : null;
    }
    
    boolean containsCountdownListener(CountdownListener countdownListener) {
        return countdownListeners.containsListener(countdownListener);
    }
    
    void addCountdownListener(CountdownListener countdownListener) {
        countdownListeners.addListener(countdownListener);
    }
    
    void removeCountdownListener(CountdownListener countdownListener) {
        countdownListeners.removeListener(countdownListener);
    }
    
    private void notifyCountdownTick() {
        // Captured because, inside the anonymous Notifier, this would refer to the Notifier rather
        // than the room.
        final GameRoom gameRoom = this;
        RoomVariable roomVariable = getSfsRoom().getVariable(ROOM_VARIABLE_READY_COUNTER);
        // A deleted counter is listed as changed too, and logs as null.
        Integer counter = (roomVariable != null) ? roomVariable.getIntValue() : null;
        logger.debug("Notify countdown tick. counter: {}, this: {}, smarty: {}", counter, this, smarty);
        countdownListeners.notifyListeners(new Listeners.Notifier<CountdownListener>() {
            @Override
            public void notify(CountdownListener listener) {
                listener.onTick(gameRoom);
            }
        });
    }
    
    /**
     * A user without the variable counts as not loaded; otherwise the stored boolean is returned.
     */
    public boolean isUserResourcesLoaded(User user) {
        String variableName = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, user.getId());
        RoomVariable roomVariable = getSfsRoom().getVariable(variableName);
        return (roomVariable != null) ? roomVariable.getBoolValue() : false;
    }
    
    /**
     * Same steps as sendReady, under the resLoaded_<id> name built from this player's id.
     */
    public void setMyResourcesLoaded() {
        logger.debug("Set resources loaded. gameRoom: {}, smarty: {}", this, smarty);
        String roomVariableName = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, smarty.getMySelf().getId());
        SFSRoomVariable sfsRoomVariable = new SFSRoomVariable(roomVariableName, true);
        sfsRoomVariable.setPrivate(true);
        SetRoomVariablesRequest request = new SetRoomVariablesRequest(Collections.singletonList(sfsRoomVariable), getSfsRoom());
        smarty.getSmartFox().send(request);
    }
    
    public boolean containsUserResourcesLoadedListener(UserResourcesLoadedListener userResourcesLoadedListener) {
        return userResourcesLoadedListeners.containsListener(userResourcesLoadedListener);
    }
    
    public void addUserResourcesLoadedListener(UserResourcesLoadedListener userResourcesLoadedListener) {
        userResourcesLoadedListeners.addListener(userResourcesLoadedListener);
    }
    
    public void removeUserResourcesLoadedListener(UserResourcesLoadedListener userResourcesLoadedListener) {
        userResourcesLoadedListeners.removeListener(userResourcesLoadedListener);
    }
    
    /**
     * The user passed in is the one whose resLoaded variable changed, already resolved by the
     * update handler.
     */
    private void notifyUserResourcesLoaded(final User user) {
        final GameRoom gameRoom = this;
        logger.debug("Notify user resources loaded. user: {}, this: {}, smarty: {}", user, this, smarty);
        userResourcesLoadedListeners.notifyListeners(new Listeners.Notifier<UserResourcesLoadedListener>() {
            @Override
            public void notify(UserResourcesLoadedListener listener) {
                listener.onUserResourcesLoaded(gameRoom, user);
            }
        });
    }

    public boolean containsMessageListener(MessageListener messageListener) {
        return messageListeners.containsListener(messageListener);
    }
    
    public void addMessageListener(MessageListener messageListener) {
        messageListeners.addListener(messageListener);
    }
    
    public void removeMessageListener(MessageListener messageListener) {
        messageListeners.removeListener(messageListener);
    }
    
    /**
     * Only called from onSmartFoxExtensionRequest, after the payload and sender have been checked.
     */
    private void notifyMessage(final Data message, final User sender) {
        final GameRoom gameRoom = this;
        messageListeners.notifyListeners(new Listeners.Notifier<MessageListener>() {
            @Override
            public void notify(MessageListener listener) {
                listener.onMessage(gameRoom, message, sender);
            }
        });
    }

    public void sendMessage(Data message) {
        sendMessage(message, (Collection<User>) null);
    }
    
    /**
     * A null recipient becomes a null collection, which behaves exactly like the one-argument
     * overload; otherwise the recipient is wrapped in a one-element list.
     */
    public void sendMessage(Data message, User recipient) {
        ArrayList<User> recipients = null;
        if (recipient != null) {
            recipients = new ArrayList<User>();
            recipients.add(recipient);
        }
        
        sendMessage(message, recipients);
    }
    
    public void sendMessage(Data message, Collection<User> recipients) {
        // Outside PLAYING the message is dropped with a warning. Inside PLAYING the payload holds
        // the room id under "room" and the message object under "msg". Recipient ids go under
        // "recs" only when recipients is non-null.
        if (state.equals(State.PLAYING)) {
            ISFSObject params = new SFSObject();
            params.putInt("room", getId());
            params.putSFSObject("msg", message.getSfsObject());
            
            if (recipients != null) {
                params.putIntArray("recs", toSFSUsersIds(recipients));
            } 
            
            // No target room is given and the last argument selects TCP rather than UDP.
            ExtensionRequest request = new ExtensionRequest("game.room.msg", params, null, false);
            smarty.getSmartFox().send(request);
        } else {
            logger.warn("Failed to send message. Game isn't started.");
        }
    }
    
    void sendPong() {
        // Pong is sent only while waiting for ready players or while playing; in FINISHED it logs
        // a warning and returns. The params object is empty, so the command name alone carries the
        // meaning.
        if (!Objects.equal(state, State.WAITING_FOR_PLAYERS_READY) && !Objects.equal(state, State.PLAYING)) {
            logger.warn("Can't send game pong in current state. state: {}", state);
            return;
        }
        
        logger.debug("Send pong");
        ISFSObject params = new SFSObject();
        ExtensionRequest extensionRequest = new ExtensionRequest("game.room.pong", params, null, false);
        smarty.getSmartFox().send(extensionRequest);
    }

    @Override
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        // Names of deleted variables also appear in changedVars, so each branch re-reads the
        // variable instead of assuming it exists.
        List<String> changedVars = (List<String>) event.getArguments().get("changedVars");
        
        // The starting player is refreshed before the state branch, so state listeners fired by
        // the same event already see the new id through getStartingPlayer.
        if (changedVars.indexOf(ROOM_VARIABLE_STARTING_PLAYER) != -1) {
            startingPlayerId = Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STARTING_PLAYER, null);
        }
        
        // Listeners fire on every listed change of the state variable, even if the value is
        // unchanged. A deleted state variable turns into FINISHED.
        if (changedVars.indexOf(ROOM_VARIABLE_STATE) != -1) {
            Integer stateId = Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STATE, null);
            state = State.getSafelyFromId(stateId);
            
            notifyStateChange();
        }
        
        if (changedVars.indexOf(ROOM_VARIABLE_READY_COUNTER) != -1) {
            notifyCountdownTick();
        }
        
        // For each "resLoaded_<id>" name, the id is the text after the 10-character prefix, so
        // "resLoaded_42" gives 42. Listeners fire whenever the variable exists, whatever its
        // boolean value. A deleted variable is skipped, and an id with no matching user is logged.
        // A suffix that isn't an integer makes Integer.valueOf throw NumberFormatException.
        for (String changedVar : changedVars) {
            if (changedVar.startsWith(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX)) {
                RoomVariable roomVariable = getSfsRoom().getVariable(changedVar);
                if (roomVariable != null) {
                    Integer userId = Integer.valueOf(changedVar.substring(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX.length(), changedVar.length()));
                    User user = getUserById(userId);
                    if (user != null) {
                        notifyUserResourcesLoaded(user);
                    } else {
                        logger.error("Invalid userId. varName: {}", changedVar);
                    }
                }
            }
        }
    }

    @Override
    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
        // Only "game.room.msg" is handled; any other command is logged and ignored. A message
        // needs both a "msg" object and a "sender" id naming a user in this room. Otherwise it is
        // logged and dropped before any listener runs.
        if (cmd.equals("game.room.msg")) {
            ISFSObject messageObj = params.getSFSObject("msg");
            Integer senderId = params.getInt("sender");
            
            if (messageObj == null) {
                // The guard means getDump, which builds a text dump of the whole payload, runs
                // only when error logging is on.
                if (logger.isErrorEnabled()) {
                    logger.error("Invalid message. Message param is missing. obj: {}", params.getDump(true));
                }
                return;
            }
            
            Data message = new Data(messageObj);
            
            if (senderId == null) {
                if (logger.isErrorEnabled()) {
                    logger.error("Invalid message. Sender param is missing. obj: {}", params.getDump(true));
                }
                return;
            }
            
            User sender = getUserById(senderId);
            if (sender == null) {
                logger.error("Unknown sender. id: {}", senderId);
                return;
            }
            
            notifyMessage(message, sender);
        } else {
            logger.error("Unknown command. cmd: {}, roomId: {}, roomName: {}", cmd, getSfsRoom().getId(), getSfsRoom().getName());
        }
    }
    
    public boolean containsStateListener(StateListener stateListener) {
        return stateListeners.containsListener(stateListener);
    }
    
    public void addStateListener(StateListener stateListener) {
        stateListeners.addListener(stateListener);
    }
    
    public void removeStateListener(StateListener stateListener) {
        stateListeners.removeListener(stateListener);
    }
    
    /**
     * Each listener receives only the room and reads the new value through getState.
     */
    private void notifyStateChange() {
        final GameRoom gameRoom = this;
        logger.debug("Notify state change. gameRoomName: {}, state: {}", getName(), state.toString());
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateChange(gameRoom);
            }
        });
    }
}
