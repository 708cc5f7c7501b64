package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

/**
 * Logs in to the zone, or registers a new account and logs in with it. Logins go out one at a
 * time; each ends with the login or loginError event, or fails when the connection is lost.
 */
class LoginRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    interface OnLoginListener {
        /**
         * @param login The user name, also the one the server chose at registration.
         */
        void onLoginSuccess(String login);

        void onLoginFailed(Error error);
    }

    private static final Logger logger = LoggerFactory.getLogger(LoginRequest.class);

    private Smarty smarty;
    private SmartFoxSyncRequest smartFoxRequest;

    LoginRequest(Smarty smarty) {
        this.smarty = smarty;

        List<String> events = new ArrayList<>();
        events.add("login");
        events.add("loginError");
        events.add("connectionLost");

        smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * A null facebookToken is left out of the login parameters.
     */
    void login(String userName, String password, String facebookToken, OnLoginListener listener) {
        ISFSObject params = smarty.createLoginParams();
        if (facebookToken != null) {
            params.putUtfString("facebookToken", facebookToken);
        }

        send(userName, password, params, listener);
    }

    /**
     * The server creates the account with a name of its own and logs in with the given password.
     */
    void register(String password, UserAccountType accountType, OnLoginListener listener) {
        ISFSObject params = smarty.createLoginParams();
        params.putBool("register", true);
        params.putUtfString("accountType", accountType.name());

        send("", password, params, listener);
    }

    private void send(String userName, String password, ISFSObject params, final OnLoginListener listener) {
        logger.debug("Send login. userName: {}", userName);

        smartFoxRequest.send(new sfs2x.client.requests.LoginRequest(userName, password, smarty.getZoneName(), params), new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                // Smarty handles the login event before this request does, so it already knows me.
                listener.onLoginSuccess(smarty.getMySelf().getName());
            }

            @Override
            public void onRequestFailed(Error error) {
                listener.onLoginFailed(error);
            }
        });
    }

    @Override
    public void sendRequest(SmartFox sfs, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        if (smarty.isConnected()) {
            sfs.send(request);
        } else {
            logger.warn("Trying to log in while disconnected.");
            listener.onRequestFailed(Error.createConnectionError());
        }
    }

    @Override
    public void handleEvent(String type, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        if (type.equals("login")) {
            listener.onRequestSuccess((ISFSObject) arguments.get("data"));
        } else if (type.equals("loginError")) {
            listener.onRequestFailed(Error.createAuthenticationError((Short) arguments.get("errorCode")));
        } else if (type.equals("connectionLost")) {
            listener.onRequestFailed(Error.createConnectionError());
        }
    }
}
