package com.brasavo.smarty.sdk.internal.sm;

/**
 * What a state machine does after its event handler processed an event.
 */
public class Command<S, E> {

    enum Kind {
        NOOP,
        SWITCH_STATE,
        UNEXPECTED_EVENT,
        UNEXPECTED_STATE
    }

    final Kind kind;
    final S state;
    final Event<E> event;
    final Object data;

    private Command(Kind kind, S state, Event<E> event, Object data) {
        this.kind = kind;
        this.state = state;
        this.event = event;
        this.data = data;
    }

    public static <S, E> Command<S, E> noop() {
        return new Command<>(Kind.NOOP, null, null, null);
    }

    /**
     * The current state gets its exit event, then nextState its enter event carrying data.
     */
    public static <S, E> Command<S, E> switchState(S nextState, Object data) {
        return new Command<>(Kind.SWITCH_STATE, nextState, null, data);
    }

    /**
     * Logs an error and changes nothing.
     */
    public static <S, E> Command<S, E> unexpectedEvent(S state, Event<E> event) {
        return new Command<>(Kind.UNEXPECTED_EVENT, state, event, null);
    }

    /**
     * Logs an error and changes nothing.
     */
    public static <S, E> Command<S, E> unexpectedState(S state) {
        return new Command<>(Kind.UNEXPECTED_STATE, state, null, null);
    }
}
