package com.brasavo.smarty.sdk.internal.sm;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state machine whose states are handled by one EventHandler. Events handed in while an event
 * is being processed (e.g. from a listener called by the handler) are queued and processed after
 * it, so the handler never runs inside itself.
 */
public class StateMachine<S, E> {
    private static final Logger logger = LoggerFactory.getLogger(StateMachine.class);

    public interface EventHandler<S, E> {
        Command<S, E> processEvent(S state, Event<E> event);
    }

    private final Object owner;
    private final EventHandler<S, E> eventHandler;

    private S state;
    private final Queue<Event<E>> events;
    private boolean processing;

    public StateMachine(Object owner, EventHandler<S, E> eventHandler) {
        this.owner = owner;
        this.eventHandler = eventHandler;
        this.events = new LinkedList<>();
    }

    /**
     * Enters the initial state with an enter event carrying no data.
     */
    public void start(S initialState) {
        logger.trace("Start. owner: {}, state: {}", owner, initialState);
        state = initialState;
        handleEvent(Event.<E>createEnterEvent(owner, null));
    }

    public void handleEvent(Event<E> event) {
        events.add(event);
        if (processing) {
            return;
        }

        processing = true;
        try {
            while (!events.isEmpty()) {
                processEvent(events.remove());
            }
        } finally {
            processing = false;
        }
    }

    public S getState() {
        return state;
    }

    private void processEvent(Event<E> event) {
        logger.trace("Process event. owner: {}, state: {}, event: {}", owner, state, event);
        Command<S, E> command = eventHandler.processEvent(state, event);

        switch (command.kind) {
            case NOOP:
                break;

            case SWITCH_STATE:
                processEvent(Event.<E>createExitEvent(owner));
                logger.debug("Switch state. owner: {}, from: {}, to: {}", owner, state, command.state);
                state = command.state;
                processEvent(Event.<E>createEnterEvent(owner, command.data));
                break;

            case UNEXPECTED_EVENT:
                logger.error("Unexpected event. owner: {}, state: {}, event: {}", owner, command.state, command.event);
                break;

            case UNEXPECTED_STATE:
                logger.error("Unexpected state. owner: {}, state: {}", owner, command.state);
                break;
        }
    }
}
