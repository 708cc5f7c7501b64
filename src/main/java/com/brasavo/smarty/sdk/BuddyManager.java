/*
 * Tracks the logged-in user's SmartFox buddy list through a three-state machine that every mapped
 * SmartFox event passes through. A login makes it send InitBuddyListRequest. The buddyListInit
 * answer fills the name-keyed map and creates the self Buddy. Later add, remove, block, online and
 * variable events are routed to the matching Buddy or turned into BuddyListener calls. State
 * listeners hear each exit before the state's exit work and each enter after its enter work.
 * Public requests such as addBuddy only send SmartFox requests and change nothing locally; the map
 * changes only when the server's events come back through the state machine.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

/**
 * Keeps the user's buddy list. After each login it asks the server for the list (INITIALIZING);
 * once the list has come (INITIALIZED) it keeps one {@code Buddy} per buddy, plus one for me, and
 * hands the SmartFox buddy events on to them. Logout or a lost connection drops the list
 * (DISCONNECTED).
 */
public class BuddyManager {

    /**
     * DISCONNECTED is the start state. A login moves it to INITIALIZING, and buddyListInit moves
     * that to INITIALIZED. A logout or a lost connection moves either of those back to
     * DISCONNECTED.
     */
    public enum State {
        DISCONNECTED,
        INITIALIZING,
        INITIALIZED
    }

    /**
     * Internal names for the SmartFox event types that toEventType maps. LOGOUT stands for both
     * "logout" and "connectionLost", so the two are handled the same way.
     */
    private enum EventType {
        LOGIN,
        LOGOUT,
        BUDDY_LIST_INIT,
        BUDDY_ADD,
        BUDDY_REMOVE,
        BUDDY_BLOCK,
        BUDDY_ONLINE_STATE_CHANGE,
        BUDDY_VARIABLES_UPDATE,
        BUDDY_ERROR
    }

    private static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);

    private Smarty smarty;

    /**
     * Every mapped SmartFox event goes through this machine, so buddies and mySelf are only
     * changed inside the event handler's processEvent.
     */
    private StateMachine<State, EventType> stateMachine;

    /**
     * Keyed by buddy name, which identifies a buddy in the buddy list requests. In the order the
     * buddies were added.
     */
    private Map<String, Buddy> buddies;
    /**
     * Set when INITIALIZED is entered and cleared when it is left. It is never put into buddies,
     * so getMyBuddies, getBuddyById and getBuddyByName never return it.
     */
    private Buddy mySelf;

    private Listeners<StateListener> stateListeners;
    private Listeners<BuddyListener> buddyListeners;

    BuddyManager(Smarty smarty) {
        this.smarty = smarty;

        // The map and both listener sets are created before the state machine, because the event
        // handler it runs reads them.
        buddies = new LinkedHashMap<>();
        stateListeners = new Listeners<>(this);
        buddyListeners = new Listeners<>(this);

        stateMachine = new StateMachine<>(this, createEventHandler());
        stateMachine.start(State.DISCONNECTED);

        // Registered only after the machine has started in DISCONNECTED, so no SmartFox event can
        // reach handleEvent before there is a state to handle it in.
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }


    // ****************************************************************
    // * BUDDIES
    // ****************************************************************

    public State getState() {
        return stateMachine.getState();
    }

    /**
     * Returns a copy, empty unless INITIALIZED.
     */
    public Collection<Buddy> getMyBuddies() {
        // Values come in the order the buddies were added, and the self Buddy is not among them.
        return new ArrayList<>(buddies.values());
    }

    public Buddy getBuddyById(int id) {
        // A linear scan over the buddy list, since the map is keyed by name and not by id.
        for (Buddy buddy : buddies.values()) {
            if (buddy.getId() == id) {
                return buddy;
            }
        }
        return null;
    }

    public Buddy getBuddyByName(String name) {
        // Returns null for an unknown name, and for every name outside INITIALIZED, because the
        // map is empty then.
        return buddies.get(name);
    }

    /**
     * The buddy that stands for me: my online state and my buddy variables. {@code null} unless
     * INITIALIZED.
     */
    public Buddy getMySelf() {
        return mySelf;
    }

    /**
     * The buddy comes with an onBuddyAdd; errors go to the ErrorHandler.
     */
    public void addBuddy(String name) {
        logger.debug("Add buddy. name: {}, smarty: {}", name, smarty);
        smarty.getSmartFox().send(new AddBuddyRequest(name));
    }

    public void removeBuddy(String name) {
        logger.debug("Remove buddy. name: {}, smarty: {}", name, smarty);
        smarty.getSmartFox().send(new RemoveBuddyRequest(name));
    }

    /**
     * Adds the user to the buddy list if he or she is not there yet, then blocks him or her. The
     * server handles the requests in the order they are sent, so the block finds the buddy added.
     */
    public void addBlockedBuddy(String name) {
        logger.debug("Add blocked buddy. name: {}, smarty: {}", name, smarty);
        // The map is empty until INITIALIZED, so before the list has arrived the AddBuddyRequest
        // is always sent.
        if (!buddies.containsKey(name)) {
            smarty.getSmartFox().send(new AddBuddyRequest(name));
        }
        smarty.getSmartFox().send(new BlockBuddyRequest(name, true));
    }


    // ****************************************************************
    // * STATE MACHINE
    // ****************************************************************

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            @SuppressWarnings("unchecked")
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // Listeners hear an exit before the state's own exit work and an enter after its
                // enter work, so on entering INITIALIZED they find the buddies already there
                if (event.isExit()) {
                    notifyStateExit(state);
                }
                // Errors belong to no state
                if (!event.isEnter() && !event.isExit() && event.getType() == EventType.BUDDY_ERROR) {
                    onSmartFoxBuddyError((BaseEvent) event.getData());
                    return Command.noop();
                }

                Command<State, EventType> command;
                switch (state) {
                    case DISCONNECTED: {
                        if (event.isEnter() || event.isExit()) {
                            command = Command.noop();
                        } else if (event.getType() == EventType.LOGIN) {
                            // The enter work of INITIALIZING sends the list request, so each login
                            // asks for the list exactly once.
                            command = Command.switchState(State.INITIALIZING, null);
                        } else if (event.getType() == EventType.LOGOUT) {
                            // Logout after a lost connection, or a lost connection before login
                            command = Command.noop();
                        } else {
                            // Any other event here, such as a buddyListInit or a buddyAdd, goes to
                            // Command.unexpectedEvent.
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;
                    }
                    case INITIALIZING: {
                        if (event.isEnter()) {
                            // Sent on entering, so the request goes out as part of the switch from
                            // DISCONNECTED. The server's answer comes back as BUDDY_LIST_INIT.
                            smarty.getSmartFox().send(new InitBuddyListRequest());
                            command = Command.noop();
                        } else if (event.isExit()) {
                            command = Command.noop();
                        } else if (event.getType() == EventType.BUDDY_LIST_INIT) {
                            BaseEvent smartFoxEvent = (BaseEvent) event.getData();
                            // The SmartFox list is handed over as the switch's data, and the
                            // INITIALIZED enter branch reads it back from event.getData(). The
                            // "buddyList" key here and the cast there must therefore agree.
                            command = Command.switchState(State.INITIALIZED, smartFoxEvent.getArguments().get("buddyList"));
                        } else if (event.getType() == EventType.LOGOUT) {
                            // If the user logs out before the list arrives, the machine goes back
                            // to DISCONNECTED. A late buddyListInit then lands in DISCONNECTED's
                            // unexpected-event branch.
                            command = Command.switchState(State.DISCONNECTED, null);
                        } else {
                            // Buddy add, remove, block, online or variable events that arrive
                            // before the list are reported as unexpected and are not queued.
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;
                    }
                    case INITIALIZED: {
                        if (event.isEnter()) {
                            // The map is filled here, before notifyStateEnter runs after the
                            // switch.
                            onBuddyListInit((List<sfs2x.client.entities.Buddy>) event.getData());
                            command = Command.noop();
                        } else if (event.isExit()) {
                            // The buddies go without onBuddyRemove: they are not removed from the
                            // list, only no longer known here
                            buddies.clear();
                            mySelf = null;
                            command = Command.noop();
                        } else if (event.getType() == EventType.LOGOUT) {
                            // The exit branch above then clears the map and mySelf before
                            // DISCONNECTED is entered.
                            command = Command.switchState(State.DISCONNECTED, null);
                        } else if (event.getType() == EventType.BUDDY_ADD) {
                            onSmartFoxBuddyAdd((BaseEvent) event.getData());
                            command = Command.noop();
                        } else if (event.getType() == EventType.BUDDY_REMOVE) {
                            onSmartFoxBuddyRemove((BaseEvent) event.getData());
                            command = Command.noop();
                        } else if (event.getType() == EventType.BUDDY_BLOCK) {
                            // findBuddy returns null for a name it doesn't know. It logs a warning
                            // for that case, and the event is then skipped.
                            Buddy buddy = findBuddy((BaseEvent) event.getData());
                            if (buddy != null) {
                                buddy.onSmartFoxBuddyBlock();
                            }
                            command = Command.noop();
                        } else if (event.getType() == EventType.BUDDY_ONLINE_STATE_CHANGE) {
                            Buddy buddy = findBuddy((BaseEvent) event.getData());
                            if (buddy != null) {
                                buddy.onSmartFoxBuddyOnlineStateChange();
                            }
                            command = Command.noop();
                        } else if (event.getType() == EventType.BUDDY_VARIABLES_UPDATE) {
                            BaseEvent smartFoxEvent = (BaseEvent) event.getData();
                            Buddy buddy = findBuddy(smartFoxEvent);
                            if (buddy != null) {
                                // Buddy refreshes a profile it has already handed out only when
                                // "profile" is among these names. It notifies its data listeners
                                // for any change.
                                buddy.onSmartFoxBuddyVariablesUpdate((List<String>) smartFoxEvent.getArguments().get("changedVars"));
                            }
                            command = Command.noop();
                        } else {
                            // A second LOGIN while INITIALIZED also ends up here.
                            command = Command.unexpectedEvent(state, event);
                        }
                        break;
                    }
                    default: {
                        command = Command.unexpectedState(state);
                    }
                }

                if (event.isEnter()) {
                    // Sent after the state's enter work, so a listener entering INITIALIZED can
                    // already read getMyBuddies and getMySelf.
                    notifyStateEnter(state);
                }
                return command;
            }
        };
    }

    private void onBuddyListInit(List<sfs2x.client.entities.Buddy> sfsBuddies) {
        // The null SmartFox buddy is what makes this Buddy answer isItMe() with true.
        mySelf = new Buddy(smarty, null);
        for (sfs2x.client.entities.Buddy sfsBuddy : sfsBuddies) {
            // If two entries share a name, the later one replaces the earlier one in the map.
            buddies.put(sfsBuddy.getName(), new Buddy(smarty, sfsBuddy));
        }
        logger.debug("Buddy list init. buddies: {}, smarty: {}", buddies.keySet(), smarty);
    }

    private void onSmartFoxBuddyAdd(BaseEvent smartFoxEvent) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) smartFoxEvent.getArguments().get("buddy");
        final Buddy buddy = new Buddy(smarty, sfsBuddy);
        // Adding a name that is already known replaces its Buddy object but keeps its place in the
        // insertion order. Listeners on the old object hear nothing more.
        buddies.put(sfsBuddy.getName(), buddy);
        logger.debug("Buddy add. buddy: {}, smarty: {}", sfsBuddy.getName(), smarty);

        buddyListeners.notifyListeners(new Listeners.Notifier<BuddyListener>() {
            @Override
            public void notify(BuddyListener listener) {
                listener.onBuddyAdd(BuddyManager.this, buddy);
            }
        });
    }

    private void onSmartFoxBuddyRemove(BaseEvent smartFoxEvent) {
        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) smartFoxEvent.getArguments().get("buddy");
        // For a name the map doesn't hold, no BuddyListener is called.
        final Buddy buddy = buddies.remove(sfsBuddy.getName());
        logger.debug("Buddy remove. buddy: {}, smarty: {}", sfsBuddy.getName(), smarty);

        if (buddy != null) {
            buddyListeners.notifyListeners(new Listeners.Notifier<BuddyListener>() {
                @Override
                public void notify(BuddyListener listener) {
                    listener.onBuddyRemove(BuddyManager.this, buddy);
                }
            });
        }
    }

    /**
     * The buddy an event is about: me when the event says "isItMe", else the buddy of that name.
     */
    private Buddy findBuddy(BaseEvent smartFoxEvent) {
        Map<String, Object> arguments = smartFoxEvent.getArguments();
        // A missing or null "isItMe" argument counts as false, so such events fall through to the
        // name lookup.
        if (Boolean.TRUE.equals(arguments.get("isItMe"))) {
            return mySelf;
        }

        sfs2x.client.entities.Buddy sfsBuddy = (sfs2x.client.entities.Buddy) arguments.get("buddy");
        // For example, a buddyBlock event without isItMe and carrying buddy "p1" returns the Buddy
        // stored under "p1", and BUDDY_BLOCK then calls its onSmartFoxBuddyBlock.
        Buddy buddy = buddies.get(sfsBuddy.getName());
        if (buddy == null) {
            logger.warn("Event for an unknown buddy. event: {}, buddy: {}, smarty: {}", smartFoxEvent.getType(), sfsBuddy.getName(), smarty);
        }
        return buddy;
    }

    /**
     * Buddy list requests have no caller-side result, so their errors go to the ErrorHandler.
     */
    private void onSmartFoxBuddyError(BaseEvent smartFoxEvent) {
        String errorMessage = (String) smartFoxEvent.getArguments().get("errorMessage");
        logger.error("Buddy list error. errorMessage: {}, smarty: {}", errorMessage, smarty);
        // The SmartFox error code is read from the event as a Short and wrapped together with the
        // message into an SDK Error.
        smarty.getErrorHandler().handleError(Error.createSmartFoxError((Short) smartFoxEvent.getArguments().get("errorCode"), errorMessage));
    }


    // ****************************************************************
    // * SMARTFOX EVENT LISTENER
    // ****************************************************************

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent smartFoxEvent) throws SFSException {
                // SmartFox types that are not mapped, such as room or message events, give null
                // and are dropped here.
                EventType eventType = toEventType(smartFoxEvent.getType());
                if (eventType != null) {
                    // This object is the event source and the raw SmartFox event is the data; the
                    // handler branches cast it back to BaseEvent.
                    stateMachine.handleEvent(Event.createEvent(eventType, BuddyManager.this, smartFoxEvent));
                }
            }
        };
    }

    private static EventType toEventType(String smartFoxEventType) {
        // Exact, case-sensitive matches against SmartFox's event type strings.
        if (smartFoxEventType.equals("login")) {
            return EventType.LOGIN;
        } else if (smartFoxEventType.equals("logout") || smartFoxEventType.equals("connectionLost")) {
            return EventType.LOGOUT;
        } else if (smartFoxEventType.equals("buddyListInit")) {
            return EventType.BUDDY_LIST_INIT;
        } else if (smartFoxEventType.equals("buddyAdd")) {
            return EventType.BUDDY_ADD;
        } else if (smartFoxEventType.equals("buddyRemove")) {
            return EventType.BUDDY_REMOVE;
        } else if (smartFoxEventType.equals("buddyBlock")) {
            return EventType.BUDDY_BLOCK;
        } else if (smartFoxEventType.equals("buddyOnlineStateChange")) {
            return EventType.BUDDY_ONLINE_STATE_CHANGE;
        } else if (smartFoxEventType.equals("buddyVariablesUpdate")) {
            return EventType.BUDDY_VARIABLES_UPDATE;
        } else if (smartFoxEventType.equals("buddyError")) {
            return EventType.BUDDY_ERROR;
        } else {
            return null;
        }
    }


    // ****************************************************************
    // * LISTENERS MANAGEMENT
    // ****************************************************************

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addBuddyListener(BuddyListener listener) {
        buddyListeners.addListener(listener);
    }

    public void removeBuddyListener(BuddyListener listener) {
        buddyListeners.removeListener(listener);
    }

    public boolean containsBuddyListener(BuddyListener listener) {
        return buddyListeners.containsListener(listener);
    }

    private void notifyStateEnter(final State state) {
        // Called with the state just entered, after that state's enter work has run.
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(BuddyManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        // Called with the state being left, before that state's exit work runs.
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(BuddyManager.this, state);
            }
        });
    }


    // ****************************************************************
    // * INTERFACES
    // ****************************************************************

    public interface StateListener {
        void onStateEnter(BuddyManager manager, State state);

        void onStateExit(BuddyManager manager, State state);
    }

    public interface BuddyListener {
        void onBuddyAdd(BuddyManager manager, Buddy buddy);

        void onBuddyRemove(BuddyManager manager, Buddy buddy);
    }
}
