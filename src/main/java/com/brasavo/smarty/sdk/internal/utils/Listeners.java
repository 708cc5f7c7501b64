package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listeners of one kind held by an owner. Listeners are compared by equals, so a wrapper equal to
 * an added one counts as the same listener.
 */
public class Listeners<T> {
    private static final Logger logger = LoggerFactory.getLogger(Listeners.class);

    public interface Notifier<T> extends ThrowingNotifier<T, RuntimeException> {
    }

    public interface ThrowingNotifier<T, E extends Throwable> {
        void notify(T listener) throws E;
    }

    private final Object owner;
    private final List<T> listeners;

    public Listeners(Object owner) {
        this.owner = owner;
        this.listeners = new ArrayList<>();
    }

    /**
     * A listener that is already contained is not added a second time.
     */
    public void addListener(T listener) {
        if (listeners.contains(listener)) {
            logger.warn("Listener already added. owner: {}, listener: {}", owner, listener);
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    public boolean containsListener(T listener) {
        return listeners.contains(listener);
    }

    /**
     * Notifies the listeners present when the call starts, so a listener may add or remove
     * listeners while it is notified. The first exception a listener throws stops the
     * notification and reaches the caller.
     */
    public <E extends Throwable> void notifyListeners(ThrowingNotifier<T, E> notifier) throws E {
        for (T listener : new ArrayList<>(listeners)) {
            notifier.notify(listener);
        }
    }
}
