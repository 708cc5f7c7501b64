/*
 * Forwards SmartFox client events to a set of listeners so that listener notification runs on the
 * event loop thread of the given handler. If dispatch is called on that thread, the listeners are
 * notified directly. From any other thread, the notification is posted to the handler and the
 * caller blocks until it finishes. An SFSException raised by a listener during a posted
 * notification is kept in a field and rethrown by dispatch on the calling thread. Listeners may be
 * added or removed only on the event loop thread.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.ExceptionPrinter;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

class SmartFoxSyncedEventDispatcher implements IEventListener {

    private Logger logger = LoggerFactory.getLogger(SmartFoxSyncedEventDispatcher.class);

    private EventLoop.Handler handler;

    private final Object lock;
    /**
     * Sequence number used only in trace logs. Each dispatch takes the current value and then
     * increments it, so the first event logs 0 and the second logs 1.
     */
    private int eventCounter;

    private Listeners<IEventListener> listeners;

    /**
     * Set by the posted task when a listener throws, and read by the waiting dispatcher once the
     * task's done flag is true.
     */
    private SFSException sfsException;

    public SmartFoxSyncedEventDispatcher(EventLoop.Handler handler) {
        this.handler = handler;

        this.lock = new Object();
        this.eventCounter = 0;

        this.listeners = new Listeners<IEventListener>(this);
    }

    /**
     * Throws IllegalStateException on any thread other than the event loop thread, so the listener
     * set only changes on the thread that notifies it.
     */
    public void addListener(IEventListener listener) {
        Thread currentThread = Thread.currentThread();
        Thread handlerThread = handler.getEventLoopThread();
        if (!Objects.equal(currentThread, handlerThread)) {
            throw new IllegalStateException("Failed to add listener on thread: " + currentThread + ". Can be added only on thread: " + handlerThread);
        }

        listeners.addListener(listener);
    }

    /**
     * Uses the same thread rule as addListener.
     */
    public void removeListener(IEventListener listener) {
        Thread currentThread = Thread.currentThread();
        Thread handlerThread = handler.getEventLoopThread();
        if (!Objects.equal(currentThread, handlerThread)) {
            throw new IllegalStateException("Failed to remove listener on thread: " + currentThread + ". Can be removed only on thread: " + handlerThread);
        }

        listeners.removeListener(listener);
    }

    @Override
    public void dispatch(final BaseEvent baseEvent) throws SFSException {
        // The local copy shadows the field, so the posted task logs this event's number even if
        // later dispatches increment the field.
        final int eventCounter = this.eventCounter++;
        final long startTimeMs = System.currentTimeMillis();

        // Cleared before dispatching so a failure from an earlier cross-thread dispatch is not
        // rethrown for this event, on either path.
        sfsException = null;

        // On the direct path, an SFSException from a listener propagates straight out of
        // notifyListeners and skips the completion log.
        if (Thread.currentThread().equals(handler.getEventLoopThread())) {
            logger.trace("Dispatch on current thread. currentThread: {}, baseEvent: {}, eventCounter: {}", Thread.currentThread(), baseEvent, eventCounter);
            listeners.notifyListeners(new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
                @Override
                public void notify(IEventListener listener) throws SFSException {
                    listener.dispatch(baseEvent);
                }
            });

            logger.trace("Dispatch on current thread completed. currentThread: {}, baseEvent: {}, eventCounter: {}, dispatchTimeMs: {}", Thread.currentThread(), baseEvent, eventCounter, (System.currentTimeMillis() - startTimeMs));
        } else {
            logger.trace("Dispatch on other thread via handler.postEvent(). currentThread: {}, baseEvent: {}, eventCounter: {}", Thread.currentThread(), baseEvent, eventCounter);

            // The lock is held while posting, so the posted task cannot enter its own synchronized
            // block until wait() below releases the lock; this keeps notifyAll() from firing
            // before this thread waits. The lock is shared by all dispatching threads, so each waits
            // for its own task's done flag.
            final boolean[] done = {false};
            synchronized (lock) {
                handler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the event loop thread. Taking the lock is needed before calling
                        // notifyAll, and it makes the writes to done and sfsException visible to
                        // the waiting thread.
                        synchronized (lock) {
                            try {
                                logger.trace("Dispatch on handler. currentThread: {}, baseEvent: {}, eventCounter: {}, dispatchTimeMs: {}", Thread.currentThread(), baseEvent, eventCounter, (System.currentTimeMillis() - startTimeMs));
                                listeners.notifyListeners(new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
                                    @Override
                                    public void notify(IEventListener listener) throws SFSException {
                                        listener.dispatch(baseEvent);
                                    }
                                });

                                logger.trace("Dispatch on handler completed. currentThread: {}, baseEvent: {}, eventCounter: {}, dispatchTimeMs: {}", Thread.currentThread(), baseEvent, eventCounter, (System.currentTimeMillis() - startTimeMs));
                            } catch (SFSException e) {
                                logger.error("Dispatch on handler failed. currentThread: {}, baseEvent: {}, eventCounter: {}, dispatchTimeMs: {}, exception: {}", Thread.currentThread(), baseEvent, eventCounter, (System.currentTimeMillis() - startTimeMs), new ExceptionPrinter(e));

                                // Stored rather than thrown because Runnable.run cannot throw a
                                // checked exception; the waiting thread rethrows it.
                                sfsException = e;
                            } finally {
                                // Done in finally so the waiter wakes even if notification fails
                                // with an unchecked exception.
                                done[0] = true;
                                lock.notifyAll();
                            }
                        }
                    }
                });

                try {
                    // Loops because notifyAll from another dispatcher's task on the shared lock,
                    // or a spurious wakeup, can end wait() before this task is done.
                    while (!done[0]) {
                        lock.wait();
                    }

                    logger.trace("Dispatch on other thread completed. currentThread: {}, baseEvent: {}, eventCounter: {}, dispatchTimeMs: {}", Thread.currentThread(), baseEvent, eventCounter, (System.currentTimeMillis() - startTimeMs));
                } catch (InterruptedException e) {
                    // On interrupt, the flag is restored and dispatch returns without waiting for
                    // the posted task, which may still run later.
                    logger.warn("Dispatch on other thread interrupted during waiting for handler.postEvent() to complete. currentThread: {}, baseEvent: {}, eventCounter: {}, dispatchTimeMs: {}, exception: {}", Thread.currentThread(), baseEvent, eventCounter, (System.currentTimeMillis() - startTimeMs), new ExceptionPrinter(e));
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Surfaces a listener failure from the posted task to the caller.
        if (sfsException != null) {
            throw sfsException;
        }
    }
}
