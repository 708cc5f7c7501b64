package com.brasavo.smarty.sdk.internal.sm;

/**
 * An event handed to a state machine: a typed event, or the enter or exit event the machine
 * itself sends to a state (these have no type).
 */
public class Event<E> {

    private enum Kind {
        ENTER,
        EXIT,
        TYPED
    }

    private final Kind kind;
    private final E type;
    private final Object source;
    private final Object data;

    private Event(Kind kind, E type, Object source, Object data) {
        this.kind = kind;
        this.type = type;
        this.source = source;
        this.data = data;
    }

    public static <E> Event<E> createEvent(E type, Object source, Object data) {
        return new Event<>(Kind.TYPED, type, source, data);
    }

    static <E> Event<E> createEnterEvent(Object source, Object data) {
        return new Event<>(Kind.ENTER, null, source, data);
    }

    static <E> Event<E> createExitEvent(Object source) {
        return new Event<>(Kind.EXIT, null, source, null);
    }

    public boolean isEnter() {
        return kind == Kind.ENTER;
    }

    public boolean isExit() {
        return kind == Kind.EXIT;
    }

    /**
     * Null for enter and exit events.
     */
    public E getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{Event kind: " + kind + ", type: " + type + ", source: " + source + "}";
    }
}
