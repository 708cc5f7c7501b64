/*
 * Logs the user out through a SmartFoxSyncRequest that takes this object as both sender and event
 * handler: logout() passes it the SmartFox logout request, sendRequest decides whether the request
 * goes to the server, and handleEvent maps the events it listens for onto the logout listener.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

/**
 * Logs the user out of the zone and keeps the connection. Succeeds at once when nobody is logged
 * in, and fails when disconnected.
 */
class LogoutRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    interface OnLogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed();
    }

    private static final Logger logger = LoggerFactory.getLogger(LogoutRequest.class);

    private Smarty smarty;
    private SmartFoxSyncRequest smartFoxRequest;

    LogoutRequest(Smarty smarty) {
        this.smarty = smarty;

        // handleEvent expects these two event types: "logout" ends in success and "connectionLost"
        // in failure.
        List<String> events = new ArrayList<>();
        events.add("logout");
        events.add("connectionLost");

        // The sender and handler must be set before logout() is called, since the sync request
        // calls back into sendRequest and handleEvent.
        smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    void logout(final OnLogoutListener listener) {
        smartFoxRequest.send(new sfs2x.client.requests.LogoutRequest(), new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                listener.onLogoutSuccess();
            }

            @Override
            public void onRequestFailed(Error error) {
                // The Error is dropped here, so a caller learns only that logging out failed, not
                // why.
                listener.onLogoutFailed();
            }
        });
    }

    @Override
    public void sendRequest(SmartFox sfs, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        // The connection is checked first, so a lost connection fails the request even when the
        // user still counts as authenticated.
        if (!smarty.isConnected()) {
            logger.warn("Trying to log out while disconnected.");
            listener.onRequestFailed(Error.createConnectionError());
        } else if (!smarty.isAuthenticated()) {
            // Nobody to log out: done already.
            listener.onRequestSuccess(new SFSObject());
        } else {
            sfs.send(request);
        }
    }

    @Override
    public void handleEvent(String type, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        // The logout event carries nothing the caller needs, so an empty object stands in as the
        // response.
        if (type.equals("logout")) {
            listener.onRequestSuccess(new SFSObject());
        } else if (type.equals("connectionLost")) {
            listener.onRequestFailed(Error.createConnectionError());
        }
    }
}
