/*
 * Serialises SmartFox requests behind a FIFO queue, with onRequestListener as the single in-flight
 * slot. send enqueues and starts sendNext when idle, and sendRequest wraps the caller's listener
 * and hands the request to the Sender; once called, the wrapper clears the slot and starts the
 * next entry. The default Sender only calls sfs.send and never touches the listener, so completion
 * must come from an EventHandler, which the SmartFox listener registered in the constructor feeds
 * with each matching event and the current wrapper. For example, send(A) then send(B) sends A at
 * once, holds B in the queue, and sends B only after A's wrapper reports.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;

/**
 * Sends SmartFox requests one at a time; further requests are queued
 * until the current one has received its response.
 */
@SuppressWarnings("unused")
class SmartFoxSyncRequest {
    @SuppressWarnings("StaticVariableOfConcreteClass")
    private static final Logger logger = LoggerFactory.getLogger(SmartFoxSyncRequest.class);

    public interface Sender {
        void sendRequest(
                final SmartFox sfs,
                final IRequest request,
                final OnRequestListener onRequestListener
        );
    }

    public interface EventHandler {
        void handleEvent(
                final String eventType,
                final Map<String, Object> arguments,
                final OnRequestListener onRequestListener
        );
    }

    public interface OnRequestListener {
        void onRequestSuccess(
                final ISFSObject response
        );

        void onRequestFailed(
                final Error error
        );
    }

    private Smarty smarty;
    private Sender sender;
    private EventHandler eventHandler;
    /**
     * Requests waiting behind the in-flight one, in arrival order; the caller's listener in each
     * pair may be null.
     */
    private Queue<Pair<IRequest, OnRequestListener>> queue;
    /**
     * Non-null exactly while a request is in flight; it holds the wrapper built in sendRequest,
     * not the caller's listener.
     */
    private OnRequestListener onRequestListener;

    public SmartFoxSyncRequest(
            final Smarty smarty,
            final List<String> events
    ) {
        this.smarty = smarty;

        queue = new LinkedList<>();

        sender = new Sender() {
            @Override
            public void sendRequest(
                    final SmartFox sfs,
                    final IRequest request,
                    final OnRequestListener onRequestListener
            ) {
                sfs.send(request);
            }
        };

        // Registered once per instance; the events list is captured by the listener, so only event
        // types in it can complete a request.
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxListener(events));
    }

    public void send(
            final IRequest request,
            final OnRequestListener onRequestListener
    ) {
        queue.add(new Pair<IRequest, OnRequestListener>(request, onRequestListener));

        if (!isSending()) {
            sendNext();
        }
    }

    private boolean isSending() {
        return onRequestListener != null;
    }

    private void sendNext() {
        // Guards the LinkedList remove below, which would throw on an empty queue, and keeps a
        // second request from starting while one is out.
        if (queue.size() == 0 || isSending()) {
            return;
        }

        final Pair<IRequest, OnRequestListener> pair = queue.remove();

        sendRequest(pair.first, pair.second);
    }

    private void sendRequest(
            final IRequest request,
            final OnRequestListener listener
    ) {

        // Assigned before the Sender runs, so a Sender or handler that completes synchronously
        // already finds isSending true and this wrapper in place.
        onRequestListener = new OnRequestListener() {
            @Override
            public void onRequestSuccess(
                    final ISFSObject response
            ) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received success response. request: {}, response: {}", request.toString(), response.getDump(true));
                }
                // The slot is freed and the next queued request sent even if the caller's
                // callback throws.
                try {
                    if (listener != null) {
                        listener.onRequestSuccess(response);
                    }
                } finally {
                    onSendFinished();
                }
            }

            @Override
            public void onRequestFailed(
                    final Error error
            ) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received error response. request: {}, error: {}", request.toString(), error);
                }
                try {
                    if (listener != null) {
                        listener.onRequestFailed(error);
                    }
                } finally {
                    onSendFinished();
                }
            }
        };

        if (logger.isTraceEnabled()) {
            logger.trace("Send request. dump: {}", request.toString());
        }

        if (sender != null) {
            sender.sendRequest(smarty.getSmartFox(), request, onRequestListener);
        } else {
            logger.error("Sender is null.");

            // Fails the request at once; the wrapper's finally frees the slot and sends the next
            // entry, so with no Sender the whole queue drains through nested calls, each failing
            // the same way.
            onRequestListener.onRequestFailed(Error.createInternalError());
        }
    }

    private void onSendFinished() {
        onRequestListener = null;

        sendNext();
    }

    private IEventListener createSmartFoxListener(final List<String> events) {
        return new IEventListener() {
            @Override
            public void dispatch(
                    final BaseEvent event
            ) throws SFSException {
                // Events are ignored while idle, without a handler, or when their type is not
                // listed; a null events list therefore blocks every event.
                if (
                        isSending()
                        && eventHandler != null
                        && (events != null && events.contains(event.getType()))
                ) {
                    eventHandler.handleEvent(event.getType(), event.getArguments(), onRequestListener);
                }
            }
        };
    }

    public Sender getSender() {
        return sender;
    }

    /**
     * Replaces the default that only calls sfs.send; a custom Sender may call the listener itself
     * to complete the request.
     */
    public void setSender(final Sender sender) {
        this.sender = sender;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(final EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
}
