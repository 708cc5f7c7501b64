/*
 * Sends a named SmartFox extension request and turns the reply into a success or failure callback.
 * A SmartFoxSyncRequest, set up to hear logout, connectionLost and extensionResponse events,
 * carries the request, and this class serves as both its Sender and its EventHandler. sendRequest
 * sends only while connected and logged in, and handleEvent maps each event to the listener.
 * Replies are matched by the command names requestName + "Success" and requestName + "Failed".
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

class ExtensionRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(ExtensionRequest.class);

    private SmartFoxSyncRequest smartFoxRequest;
    private String requestName;
    /**
     * Only changes the trace log line in send; the request itself is the same either way.
     */
    private boolean hideParamsInLogs;

    public ExtensionRequest(Smarty smarty, String requestName) {
        this.requestName = requestName;

        List<String> events = new ArrayList<>();
        events.add("logout");
        events.add("connectionLost");
        events.add("extensionResponse");

        smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    @SuppressWarnings({"Anonymous2MethodRef", "UnnecessaryInterfaceModifier"})
    public void send(ISFSObject params, final OnRequestListener listener) {
        // The params dump is built only when trace logging is on.
        if (logger.isTraceEnabled()) {
            if (hideParamsInLogs)
                logger.trace("Send request. requestName: {}, params: (hidden)", requestName);
            else
                logger.trace("Send request. requestName: {}, params: {}", requestName, params.getDump());
        }

        // Wraps the caller's listener in the SmartFoxSyncRequest listener type, forwarding success
        // data and errors unchanged.
        smartFoxRequest.send(new sfs2x.client.requests.ExtensionRequest(requestName, params), new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject data) {
                if (listener != null)
                    listener.onRequestSuccess(data);
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null)
                    listener.onRequestFailed(error);
            }
        });
    }

    @Override
    public void sendRequest(SmartFox sfs, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        // Sends only when connected and logged in (getMySelf non-null); otherwise the listener
        // gets an internal error at once and nothing is sent.
        if (sfs.isConnected()) {
            if (sfs.getMySelf() != null) {
                sfs.send(request);
            } else {
                logger.warn("Trying to send '{}' while not logged in.", requestName);
                if (listener != null)
                    listener.onRequestFailed(Error.createInternalError());
            }
        } else {
            logger.warn("Trying to send '{}' while disconnected.", requestName);
            if (listener != null)
                listener.onRequestFailed(Error.createInternalError());
        }
    }

    @Override
    public void handleEvent(String type, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        // Both logout and a lost connection fail the pending request with an internal error.
        if (type.equals("logout")) {
            if (listener != null)
                listener.onRequestFailed(Error.createInternalError());
        } else if (type.equals("connectionLost")) {
            if (listener != null)
                listener.onRequestFailed(Error.createInternalError());
        } else if (type.equals("extensionResponse")) {
            String cmd = (String) arguments.get("cmd");
            ISFSObject dataObj = (ISFSObject) arguments.get("params");

            // For example, requestName "getScores" is matched by "getScoresSuccess" or
            // "getScoresFailed"; other cmd values do not call the listener.
            if (cmd.equals(requestName + "Success")) {
                if (listener != null)
                    listener.onRequestSuccess(dataObj);
            } else if (cmd.equals(requestName + "Failed")) {
                // The "error" sub-object is wrapped as is; if it is missing or malformed, the
                // Error is invalid and its getId reports INTERNAL_ERROR.
                ISFSObject errorObject = dataObj.getSFSObject("error");
                if (listener != null)
                    listener.onRequestFailed(new Error(errorObject));
            }
        }
    }

    public boolean isHideParamsInLogs() {
        return hideParamsInLogs;
    }

    public void setHideParamsInLogs(boolean hideParamsInLogs) {
        this.hideParamsInLogs = hideParamsInLogs;
    }

    /**
     * The public callback type for callers of send; exactly one of its methods is called for each
     * reply that matches.
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnRequestListener {

        void onRequestSuccess(ISFSObject responseData);

        void onRequestFailed(Error error);
    }
}
